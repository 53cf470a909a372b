/*
 * Shows one merchant's detail page: header images, name, ratings, address and distance,
 * description and a row of menu buttons, with links to comments, description, an ad gallery,
 * sharing and dialing. initData reads the merchant code and starts a location request. If the code
 * is non-empty it shows a progress dialog and starts two worker threads, one for the details and
 * one for the menus. Both threads report through numbered messages to EnterHandler, which runs on
 * the main thread and fills the views. Pull-to-refresh starts the same two loaders again, and the
 * enterData field holds the latest non-null details that the click handlers read.
 */
package com.ralreno.business.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.data.MenuData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.NoScrollGridView;
import com.ralreno.oncon.widget.TitleView;

import unnamed.LogTags;
import unnamed.Logger;
import unnamed.ShareMenuManager;
import unnamed.StringUtils;
import unnamed.MenuAdapter;
import unnamed.AsyncDrawableLoader;
import unnamed.PublicAccountManager;
import unnamed.MapLocator;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.ConnectionsBusinessApi;
import unnamed.ApiResult;
import unnamed.LoadingDialog;

public class MerchantDetailsActivity extends BaseActivity implements View.OnClickListener, MapLocationListener {

    private TitleView titleView;

    private RelativeLayout headLayout;

    private PullToRefreshScrollView refreshScrollView;
    private ImageView logoImage;
    private TextView nameText;
    private TextView simpleNameText;
    private RatingBar ratingBar;
    private ImageView adImage;
    private LinearLayout adCountLayout;
    private TextView adCountText;
    private FrameLayout adLayout;

    private TextView addressText;
    private TextView distanceText;

    private TextView descText;

    private RatingBar scoreRatingBar;
    private TextView scoreText;

    private RelativeLayout buttonLayout;
    private NoScrollGridView menuGrid;

    private LoadingDialog progressDialog;

    private MenuAdapter menuAdapter;

    private String enterCode = "";

    // 坐标类型
    private String coordType = "bd09ll";

    /**
     * Empty until locFinish stores a fix; the detail request sends whatever value is here at call
     * time.
     */
    private String latitude = "";
    private String longitude = "";

    /**
     * Starts as an empty EnterData, so the click handlers can read its fields before any data
     * arrives.
     */
    private EnterData enterData = new EnterData();
    /**
     * Created on the main thread while the activity is constructed. Code 0 dismisses the progress
     * dialog, 1 carries details, 2 a detail error message, 3 menus and 4 a menu failure.
     */
    private EnterHandler handler = new EnterHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();

        initViews();

        initRefresh();

        initData();

    }

    public void setLayout() {
        setContentView(R.layout.activity_merchantdetail);
    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.head_title_rl);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        headLayout = (RelativeLayout) findViewById(R.id.head_rl);
        logoImage = (ImageView) findViewById(R.id.company_logo);
        nameText = (TextView) findViewById(R.id.company_name);
        simpleNameText = (TextView) findViewById(R.id.company_simple_tv);
        ratingBar = (RatingBar) findViewById(R.id.company_rating);
        adImage = (ImageView) findViewById(R.id.company_ad_image);
        adLayout = (FrameLayout) findViewById(R.id.ad_fl);
        adCountLayout = (LinearLayout) findViewById(R.id.ad_count_ll);
        adCountText = (TextView) findViewById(R.id.ad_count_tv);

        addressText = (TextView) findViewById(R.id.address_tv);
        distanceText = (TextView) findViewById(R.id.distance_tv);

        descText = (TextView) findViewById(R.id.enter_des);

        scoreRatingBar = (RatingBar) findViewById(R.id.enter_score_rating);
        scoreText = (TextView) findViewById(R.id.score_tv);

        buttonLayout = (RelativeLayout) findViewById(R.id.button_rl);
        menuGrid = (NoScrollGridView) findViewById(R.id.menu_gv);

    }

    public void initRefresh() {
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Each pull starts a new RefreshTask.
                new RefreshTask().execute();
            }
        });
    }

    public void initData() {
        enterCode = getIntent().getStringExtra("enter_code");

        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.moreapp_downloading));

        // The location request runs on its own thread, and its result comes back through
        // locFinish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MapLocator.getInstance().startLocation(coordType, MerchantDetailsActivity.this);
            }
        }).start();

        // With an empty code no request is made and no progress dialog is shown.
        if (!StringUtils.isEmpty(enterCode)) {
            progressDialog.show();

            // These coordinates are whatever locFinish has stored so far, which is empty strings
            // if no fix has arrived yet.
            loadEnterInfo(enterCode, longitude, latitude);
            loadMenus(enterCode);
        }
    }

    /**
     * A "0" result posts code 1, even when the data is null, which the handler then skips. A null
     * result or any other code posts code 2 with the server message, or an empty string when there
     * is no result.
     */
    private void loadEnterInfo(final String enterCode, final String longitude, final String latitude) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                ConnectionsBusinessApi api = new ConnectionsBusinessApi(MyApplication.getInstance());
                ApiResult apiResult = api.getCompanyDetail(MerchantDetailsActivity.this
                        .enterCode, "0", longitude, latitude);

                if (apiResult != null && "0".equals(apiResult.getCode())) {
                    // The field is kept when getData returns null, since the click handlers
                    // below dereference it without a null check.
                    EnterData data = (EnterData) apiResult.getData();
                    if (data != null) {
                        enterData = data;
                    }
                    handler.obtainMessage(1, data).sendToTarget();
                } else {

                    String msg = apiResult != null ? apiResult.getMessage() : "";
                    handler.obtainMessage(2, msg).sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Fetches the menu set: a "0" result posts code 3 with the data, which may be null, and
     * anything else posts code 4.
     */
    private void loadMenus(final String enterCode) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                ConnectionsBusinessApi api = new ConnectionsBusinessApi(MyApplication.getInstance());
                ApiResult apiResult = api.getCompanyMenus(enterCode);

                if (apiResult != null && "0".equals(apiResult.getCode())) {
                    EnterData info = (EnterData) apiResult.getData();
                    handler.obtainMessage(3, info).sendToTarget();
                } else {
                    handler.obtainMessage(4).sendToTarget();
                }

            }
        }).start();
    }


    @Override
    public void locFinish(MapLocation location) {
        // A zero latitude or longitude counts as no fix. The listener stays registered until a
        // non-zero fix arrives and is then removed, so later fixes do not change the stored
        // coordinates.
        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            // The stored strings come from bdLng and bdLat, not from the getters checked above.
            longitude = location.bdLng + "";
            latitude = location.bdLat + "";

            MapLocator.getInstance().removeListener(this);
        }
    }

    /**
     * Configures the ShareMenuManager returned for this activity, with its last item hidden and
     * the menu anchored on topLayout, then shows it.
     */
    public void showShareDialog(String title, String content, String des, String webPath, String thumbPath) {
        ShareMenuManager.getInstance(this).setShowLastItem(false);
        ShareMenuManager.getInstance(this).setShareContent(findViewById(R.id.topLayout),
                "",
                title,
                content,
                des,
                "",
                webPath,
                thumbPath, false, 18);
        ShareMenuManager.getInstance(this).show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) { // 点击右上角图标分享
            // Sharing needs a known share_url. The title resource is formatted with the short name
            // and the body resource with the full name.
            if (enterData != null && enterData.share_url != null) {

                String shareName = String.format(getResources().getString(R.string.share_business_title),
                        enterData.enter_simple_name);
                String shareContent = String.format(getResources().getString(R.string.share_business_des),
                        enterData.enter_name);

                showShareDialog(shareName, shareContent, "", enterData.share_url, "");
            }
        } else if (id == R.id.location_ll || id == R.id.address_ll) {
            // 位置和地址点击不做处理
        }
        /**
         * 商家广告
         */
        else if (id == R.id.company_ad_image) {
            // Opens the batch image viewer at the first image, with the whole ad list passed as
            // serializable.
            if (enterData.enter_advertise_imglist != null && enterData.enter_advertise_imglist
                    .size() > 0) {
                Intent intent = new Intent(MerchantDetailsActivity.this, Fc_ImageBatchShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putSerializable("photo_list", enterData.enter_advertise_imglist);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        /**
         * 商家点评
         */
        else if (id == R.id.enter_score_ll) {
            // The comments page is keyed by the same merchant code.
            Intent commentIntent = new Intent(MerchantDetailsActivity.this,
                    MerchantCommentActivity.class);
            commentIntent.putExtra("enter_code", enterCode);
            startActivity(commentIntent);
        }
        /**
         * 商家介绍
         */
        else if (id == R.id.enter_ll) {
            // The description page opens only when there is a description; the enter_ll and
            // enter_des taps behave the same way.
            if (!StringUtils.isEmpty(enterData.enter_description)) {
                Intent desIntent = new Intent(MerchantDetailsActivity.this, MerchantDesActivity.class);
                desIntent.putExtra("des", enterData.enter_description);
                startActivity(desIntent);
            }
        }
        /**
         * 商家介绍
         */
        else if (id == R.id.enter_des) {
            if (!StringUtils.isEmpty(enterData.enter_description)) {
                Intent desIntent = new Intent(MerchantDetailsActivity.this, MerchantDesActivity.class);
                desIntent.putExtra("des", enterData.enter_description);
                startActivity(desIntent);
            }
        }
        /**
         * 客服电话
         */
        else if (id == R.id.loc_tel) {
            try {
                if (!StringUtils.isEmpty(enterData.enter_phone)) {
                    // ACTION_DIAL opens the dialer with the number filled in, and the user places
                    // the call; a SecurityException shows the no-permission toast.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + enterData.enter_phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } catch (SecurityException se) {
                toastToMessage(R.string.no_right_tel);
            } catch (Exception e) {
                Logger.error(LogTags.logTag, e.getMessage(), e);
            }
        }
    }

    /**
     * Runs a pull-to-refresh and ends the refresh indicator once its background step returns.
     */
    class RefreshTask extends AsyncTask<Void, Void, String[]> {

        // 通过Task变量来接刷新数据并更新UI
        protected String[] refreshData(Void... params) {
            try {

                // Only starts the loader threads and returns null. onPostExecute therefore runs as
                // soon as the threads have started, and their results reach EnterHandler
                // separately.
                if (!StringUtils.isEmpty(enterCode)) {

                    // 刷新内容
                    loadEnterInfo(enterCode, longitude, latitude);
                    // 刷新菜单
                    loadMenus(enterCode);
                }

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            onRefreshDone(result);

            super.onPostExecute(result);
        }

        protected void onRefreshDone(String[] result) {
            // Stops the pull-to-refresh indicator; the result is not read.
            refreshScrollView.onRefreshComplete();
        }

        @Override
        protected String[] doInBackground(Void... params) {

            // Runs on the AsyncTask worker thread.
            return refreshData(params);
        }

    }

    public class EnterHandler extends Handler {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                break;

                case 1: {
                    // Dismisses the progress dialog first, then fills the views if data came back.
                    handler.sendEmptyMessage(0);
                    // This local shadows the field; msg.obj is null when the server sent no data.
                    EnterData enterData = (EnterData) msg.obj;
                    if (enterData != null) {

                        AsyncDrawableLoader imageLoader = AsyncDrawableLoader.getInstance();
                        String path = "";
                        if (!TextUtils.isEmpty(enterData.enter_backgroud_img)) {
                            // The cache file name is the part after the last "/", so "a/b/c.png"
                            // becomes "c.png" under LogTags.PIC_DIR. A URL with no "/" loads no
                            // background at all.
                            if (enterData.enter_backgroud_img.lastIndexOf("/") != -1) {
                                String img = enterData.enter_backgroud_img.substring(enterData.enter_backgroud_img
                                        .lastIndexOf("/") + "/".length());
                                path = LogTags.PIC_DIR.concat(img);
                                final String imgUrl = enterData.enter_backgroud_img;
                                if (!StringUtils.isEmpty(imgUrl)) {
                                    imageLoader.loadDrawable(imgUrl, path, new AsyncDrawableLoader.ImageCallback() {
                                        @Override
                                        public void onImageLoaded(Drawable d, String type) {
                                            // A null drawable falls back to the default
                                            // merchant_bg resource.
                                            if (d != null) {
                                                headLayout.setBackground(d);
                                            } else {
                                                headLayout.setBackgroundResource(
                                                        R.drawable.merchant_bg);
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(enterData.enter_logo)) {
                            RequestOptions options = new RequestOptions().placeholder(R.drawable.default_image);
                            Glide.with(MerchantDetailsActivity.this).load(enterData.enter_logo).apply(options).into(logoImage);
                        }

                        nameText.setText(StringUtils.nullToEmpty(enterData.enter_name));
                        simpleNameText.setText(StringUtils.nullToEmpty(enterData.enter_simple_name));

                        if (!TextUtils.isEmpty(enterData.enter_score)) {
                            // enter_score must be numeric, because parseFloat throws on any other
                            // text.
                            ratingBar.setRating(Float.parseFloat(enterData.enter_score));
                        }

                        // The ad block is shown only when the list is non-empty and its first
                        // image has a source. The badge shows the list size, so 3 images show "3".
                        if (enterData.enter_advertise_imglist != null && enterData
                                .enter_advertise_imglist.size() > 0
                                && !TextUtils.isEmpty(enterData.enter_advertise_imglist.get(0).source)) {
                            FaceHelper.loadPicByGlide(MerchantDetailsActivity.this, enterData.enter_advertise_imglist.get(0).source, "", R.drawable.default_image, adImage);
                            adLayout.setVisibility(View.VISIBLE);
                            adCountLayout.setVisibility(View.VISIBLE);

                            adCountText.setText(String.valueOf(enterData.enter_advertise_imglist.size()));
                        } else {
                            adLayout.setVisibility(View.GONE);
                            adCountLayout.setVisibility(View.GONE);
                        }
                        addressText.setText(StringUtils.nullToEmpty(enterData.enter_address));
                        distanceText.setText(StringUtils.nullToEmpty(enterData.enter_location_distance));

                        descText.setText(StringUtils.nullToEmpty(enterData.enter_description));

                        if (!TextUtils.isEmpty(enterData.enter_score)) {
                            scoreRatingBar.setRating(Float.parseFloat(enterData.enter_score));
                        }

                        // The score_size resource is formatted with the count string as given.
                        if (!StringUtils.isEmpty(enterData.enter_score_count)) {
                            scoreText.setText(String
                                    .format(getResources().getString(R.string.score_size),
                                            enterData.enter_score_count));
                        }

                    }
                }
                break;

                case 2: {

                    // The text comes from loadEnterInfo, and it is empty when there was no result.
                    String errorMsg = (String) msg.obj;

                    if (!StringUtils.isEmpty(errorMsg)) {
                        toastToMessage(errorMsg);
                    }
                    handler.sendEmptyMessage(0);
                }
                break;

                case 3: {

                    // Final so that the item listener below can read the menus.
                    final EnterData enterData = (EnterData) msg.obj;

                    if (enterData != null) {

                        // The adapter is rebuilt on every menu result, refreshes included.
                        menuAdapter = new MenuAdapter(MerchantDetailsActivity.this,
                                enterData.menus);

                        // One column per menu puts all the buttons in a single row, so 3 menus
                        // give 3 columns. With zero menus the bar's visibility is left as it is,
                        // and this case does not queue code 0.
                        if (enterData.menus.size() > 0) {
                            buttonLayout.setVisibility(View.VISIBLE);
                            menuGrid.setNumColumns(enterData.menus.size());
                        }
                        menuGrid.setAdapter(menuAdapter);

                        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                    long arg3) {
                                // arg2 is the tapped position; showMenu also gets the grid, the
                                // menu count and the tapped view.
                                MenuData info = enterData.menus.get(arg2);
                                new PublicAccountManager(MerchantDetailsActivity.this)
                                        .showMenu(menuGrid, enterData.menus.size(),arg1, info, null);

                            }
                        });
                    } else {
                        // With no menu data the button bar is hidden.
                        buttonLayout.setVisibility(View.GONE);
                    }

                }
                break;

                case 4: {
                    // A failed menu load only dismisses the progress dialog.
                    handler.sendEmptyMessage(0);
                }
                break;

            }

        }
    }

}
