/*
 * Shows the user's own card: the avatar from a per-user cached PNG, the bound mobile number and
 * the user's tags, with actions to change the avatar, edit the nickname and open a detail web
 * page. onCreate builds the views and shows any cached avatar. It then starts two threads: one
 * stores the server's nickname in the local nickname table, and the other syncs account info and
 * then posts an avatar reload back to the main thread. Tags are rebuilt from AccountData on every
 * onResume, so tags added in AddTagActivity appear when the user returns.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.widget.AddTagTextView;
import com.ralreno.oncon.widget.AutoWrapViewGroup;
import com.ralreno.oncon.widget.CancleableTextView;

import java.io.File;
import java.io.IOException;

import unnamed.AppCenterBase;
import unnamed.AppConfig2;
import unnamed.UserAccountManager;
import unnamed.BitmapLoader;
import unnamed.ImageCropHelper;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.StringUtils;

/**
 * 我的名片Activity
 */
public class MngSelfInfoActivity extends BaseActivity {
    ImageView headImage;
    TextView mobileText;
    AutoWrapViewGroup tagLayout;
    AddTagTextView addTagView;
    RelativeLayout modifyNickLayout;
    /**
     * Used only by the sync thread in loadProfile, while profileManager handles tag deletion; both
     * are UserAccountManager instances.
     */
    private UserAccountManager profileService;
    /**
     * Avatar currently on screen; it is recycled in onDestroy.
     */
    private Bitmap headBitmap;
    public AppCenterBase profileManager;
    /**
     * Replaced on each onCreate and written from the nickname thread.
     */
    private static NickNameHelper nickNameHelper;

    /**
     * Created on the main thread, so refreshTask posted to it runs on the UI thread.
     */
    Handler handler = new Handler();
    RelativeLayout showDetailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setListeners and refreshTags, because the tag delete callback casts
        // profileManager to UserAccountManager.
        initManager();
        initLayout();
        initViews();
        initHeadImage();
        setListeners();

        profileService = new UserAccountManager(this);
        nickNameHelper = new NickNameHelper(AccountData.getInstance().getUsername());
        syncNickName();
        loadProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTags();
    }

    public void initLayout() {
        setContentView(R.layout.mng_selfinfo);
    }

    public void initManager() {
        profileManager = new UserAccountManager(this);
    }

    public void initViews() {
        headImage = (ImageView) findViewById(R.id.mng_selfinfo_IV_headpic);
        mobileText = (TextView) findViewById(R.id.mng_selfinfo_TV_mobile_value);

        tagLayout = (AutoWrapViewGroup) findViewById(R.id.mng_selfinfo_AWVG_tag_value);
        // Built in code, not from the layout; refreshTags appends it as the last child after every
        // rebuild.
        addTagView = new AddTagTextView(this);

        modifyNickLayout = (RelativeLayout) findViewById(R.id.mng_selfinfo_TV_modifynick);

        // The row is only ever made visible here; when the flag is off it keeps the visibility set
        // in the layout.
        if (AppConfig2.showModifyNick) {
            modifyNickLayout.setVisibility(View.VISIBLE);
        }

        showDetailLayout = (RelativeLayout) findViewById(R.id.mng_selfinfo_TV_show_detail);
        if (TextUtils.isEmpty(OnconServiceClient.accessToken)) {
            showDetailLayout.setVisibility(View.GONE);
        } else {
            showDetailLayout.setVisibility(View.VISIBLE);
        }

    }

    public void setListeners() {
        addTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MngSelfInfoActivity.this, AddTagActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initHeadImage() {
        loadHeadImage();
    }

    private void loadHeadImage() {
        // 开始显示头像相关处理
        File cacheFile = UserAccountManager.getCacheFile(AccountData.getInstance().getUsername(), ".png");

        // With no cached file nothing is set and the image keeps its layout default. A file that
        // fails to decode falls back to the qmen drawable, and an IOException is only logged.
        if (cacheFile.exists()) {
            try {
                headBitmap = BitmapLoader.getInstance().loadBitmap(
                        cacheFile.getAbsolutePath());
                if (headBitmap == null) {
                    headImage.setImageResource(R.drawable.qmen);
                } else {

                    headImage.setImageBitmap(headBitmap);

                }
            } catch (IOException e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
        }
    }

    // 刷新手机号和标签的显示
    public void refreshTags() {
        mobileText.setText(StringUtils.formatMobile(AccountData.getInstance().getBindphonenumber()));

        // Cleared first because this runs on every resume and would otherwise duplicate the tags.
        tagLayout.removeAllViews();
        if (!StringUtils.isEmpty(AccountData.getInstance().getTag())) {
            // Tags are stored newline-separated: "work\nfamily\n" yields two views, because split
            // drops trailing empty strings.
            String[] tags = AccountData.getInstance().getTag().split("\n");
            if (tags != null && tags.length > 0) {
                for (String tagText : tags) {
                    final CancleableTextView tagView = new CancleableTextView(this);
                    tagView.setValue(tagText);
                    // Deletion passes the tag's displayed text to profileManager.
                    tagView.setOnDispearListener(new CancleableTextView.OnDispearListener() {
                        @Override
                        public void onDispear() {
                            ((UserAccountManager) profileManager).deleteTag(tagView.getCancleable_textview_TV().getText().toString());
                        }
                    });

                    tagView.setAfterTVClickListener(new CancleableTextView.AfterTVClickListener() {
                        @Override
                        public void onAfterTVClick() {
                            // 通知所有其他已经显示出来的删除按钮消失，只剩下这个点击了的按钮
                            for (int i = 0; i < tagLayout.getChildCount(); i++) {
                                // Only CancleableTextView children are touched, so the trailing
                                // addTagView is skipped.
                                if (tagLayout.getChildAt(i) instanceof CancleableTextView) {
                                    CancleableTextView ctv = (CancleableTextView) tagLayout.getChildAt(i);
                                    if (ctv != tagView) {
                                        ctv.getCancleable_textview_IV().setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    });
                    tagLayout.addView(tagView);
                }
            }
        }

        // Kept last so the add button always follows the tags.
        tagLayout.addView(addTagView);
    }

    // 进入名片界面时，向服务器请求自己的昵称，数据存入本地昵称表
    private void syncNickName() {
        // Runs only when the nickname feature is on. A null result, a non-"0" code or an empty
        // name leaves the table unchanged; the key is the formatted bound mobile, the same key
        // ModifyNickActivity writes.
        if (AppConfig2.nickNameEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServiceResult serviceResult = new OnconServiceClient(MyApplication.getInstance()).queryNickname(StringUtils
                            .formatMobile(AccountData.getInstance().getBindphonenumber()));
                    if (serviceResult != null) {
                        String myNickName;
                        if ("0".equalsIgnoreCase(serviceResult.getCode())) {
                            myNickName = (String) serviceResult.getData();
                            if (myNickName != null && !"".equals(myNickName)) {
                                nickNameHelper.add(StringUtils.formatMobile(AccountData.getInstance().getBindphonenumber()), myNickName);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    private void loadProfile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sync blocks this worker thread; the avatar reload is posted only after it
                // returns, so a freshly synced cache file can be shown.
                profileService.syncAccountInfo(AccountData.getInstance(), "0");
                handler.post(refreshTask);
            }
        }).start();
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadHeadImage();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1001, 1002 and 2002 fall through into the 200100 case, so all four reach
        // ImageCropHelper with the same arguments, and any exception is only logged.
        switch (requestCode) {
            case 1001:
            case 1002:
            case 2002:

            case 200100: // 选择照片
                try {
                    ImageCropHelper.getInstance(MngSelfInfoActivity.this).onActivityResult(
                            requestCode,
                            pendingBitmap,
                            data, headImage);
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
                break;
            default:
        }

    }

    private Bitmap pendingBitmap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking isRecycled keeps recycle from being called twice on the same bitmap.
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
        }

        if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
            pendingBitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.mng_selfinfo_IV_headpic) {//								头像点击
            Intent intent7 = new Intent(this, FriendCicleSelectImageActivity.class);
            intent7.putExtra("channel", "mng_self_head");
            intent7.putExtra("need_select", 1);
            intent7.putExtra("showVideo", false);
            // The request code 200100 matches the case handled in onActivityResult.
            startActivityForResult(intent7, 200100);
        } else if (id == R.id.common_title_TV_left) {
            this.finish();
        } else if (id == R.id.mng_selfinfo_TV_modifynick) {
            //修改昵称
            Intent intent = new Intent(MngSelfInfoActivity.this, ModifyNickActivity.class);
            startActivity(intent);
        } else if (id == R.id.mng_selfinfo_TV_show_detail) {
            Intent intent = new Intent(MngSelfInfoActivity.this, WebViewActivity.class);
            // The WebView receives OnconServiceClient.accessToken as its "url" extra; this row is
            // only visible when that value is non-empty (see initViews).
            intent.putExtra("url", OnconServiceClient.accessToken);
            startActivity(intent);
        }
    }

}
