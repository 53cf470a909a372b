/*
 * Shows a batch of images full screen, one per ViewPager page, with the title showing the page as
 * "n/total". setupPages reads the launching Intent's extras and builds one Fc_NetImageView per
 * page. Each page view is bound to a local cache path and a remote URL, and only the starting page
 * is loaded up front. onPageSelected loads each page as the user moves to it and updates the
 * title. onDestroy sets result code 20 and calls release on every page view.
 */
package com.ralreno.oncon.activity.friendcircle.image;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdvertiseImage;
import unnamed.AppConfig2;
import unnamed.CachePaths;
import unnamed.PageAdapter;
import unnamed.LogTags;
import unnamed.StringUtils;

public class Fc_ImageBatchShowActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    private String filePath;
    private String fileId;
    private String webImageUrl;

    private PageAdapter pagerAdapter;
    private ViewPager viewPager;
    private List<View> views;
    int initialPosition;
    private int pageCount;
    private int currentPosition;

    private TitleView titleView;

    private String[] imageStrings;

    private AlertDialog.Builder dialogBuilder;

    private ArrayList<AdvertiseImage> photoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHideStatusBar = true;
        setContentView(R.layout.activity_image_batch_show);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleView = (TitleView) findViewById(R.id.title);
        viewPager = (ViewPager) findViewById(R.id.content);
        setupPages();
        viewPager.setOnPageChangeListener(this);
    }

    private void setupPages() {
        titleView.setBG(R.color.transparent);
        titleView.setTitleShadow(1f, 0f, 3f, R.color.title_center_text_color);
        dialogBuilder = new AlertDialog.Builder(this);
        imageStrings = getResources().getStringArray(R.array.batcheshow_image);
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            // The position must be a valid page index, because views.get(currentPosition) is read
            // at the end of setupPages.
            initialPosition = bundle.getInt("position");
            this.photoList = (ArrayList<AdvertiseImage>) bundle.getSerializable("photo_list");
            currentPosition = initialPosition;
            filePath = this.getIntent().getStringExtra("filepath");
            fileId = this.getIntent().getStringExtra("fileid");
            webImageUrl = bundle.getString("webImage");
        } else {
            this.currentPosition = 0;
        }
        views = new ArrayList<View>();
        // The source is chosen in this order: a non-empty "webImage" URL, then a non-empty photo
        // list, then the single "fileid"/"filepath" pair.
        if (TextUtils.isEmpty(webImageUrl)) {
            if (photoList != null && photoList.size() > 0) {
                pageCount = photoList.size();
                for (int i = 0; i < pageCount; i++) {
                    View imageLayout = new Fc_NetImageView(this);
                    AdvertiseImage photoItem = photoList.get(i);
                    if (!StringUtils.isEmpty(photoItem.source)) {
                        if (photoItem.source.indexOf("http://") == -1 && photoItem.source.indexOf("https://") == -1) {
                            // A name with a ".." segment is not bound, and neither is an empty
                            // source. The page is still added, so its imagePath stays null and
                            // loadImage reports the load error.
                            if (!hasParentSegment(photoItem.source)) {
                                ((Fc_NetImageView) imageLayout).bindData(LogTags.imageBaseUrl + photoItem.source, AppConfig2.circleMediaUrl + photoItem.source, photoItem);
                            }
                        } else {
                            // For a full URL, the cache file takes the last path segment:
                            // ".../x/p.jpg" gives "p.jpg" under LogTags.imageDir. A URL ending in
                            // "/" gives an empty name and leaves the page unbound.
                            String picName = "";
                            if (photoItem.source.lastIndexOf("/") != -1) {
                                picName = photoItem.source.substring(photoItem.source.lastIndexOf("/") + "/".length());
                            }
                            if (!StringUtils.isEmpty(picName)) {
                                ((Fc_NetImageView) imageLayout).bindData(LogTags.imageDir + picName, photoItem.source, photoItem);
                            }
                        }
                    }
                    views.add(imageLayout);
                }
            } else {
                View imageLayout = new Fc_NetImageView(this);
                pageCount = 1;
                // Drops the first 11 characters of fileId, so fileId must be non-null and at least
                // that long or this throws.
                String webUrl = FastdfsHttp.DOWNLOAD_URL + fileId.substring(11);
                ((Fc_NetImageView) imageLayout).bindPaths(filePath, webUrl);
                views.add(imageLayout);
            }
        } else {
            View imageLayout = new Fc_NetImageView(this);
            pageCount = 1;
            // With no "/" the index is -1 + 1 = 0, so the whole string is the file name.
            String imageName = webImageUrl.substring(webImageUrl.lastIndexOf("/") + "/".length());
            String imagePath = CachePaths.picDir.concat(imageName);
            String imageUrl = webImageUrl;
            ((Fc_NetImageView) imageLayout).bindPaths(imagePath, imageUrl);
            views.add(imageLayout);
        }

        // The title is 1-based: currentPosition 2 with 5 pages shows "3/5".
        titleView.setTitle((currentPosition + 1) + "/" + pageCount);

        pagerAdapter = new PageAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // The page-change listener is registered only after setupPages returns, so the starting
        // page is loaded explicitly on the next line.
        viewPager.setCurrentItem(currentPosition);
        ((Fc_NetImageView) views.get(currentPosition)).loadImage();
    }

    /**
     * Splits on "/" or "\" and matches whole segments only: "a/../b" gives true, while "a..b"
     * gives false.
     */
    private static boolean hasParentSegment(String name) {
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // Ignores indices outside 0..pageCount-1.
        if (index < 0 || index > pageCount - 1) {
            return;
        }

        // loadImage runs on every change of page, including a return to a page seen before. If the
        // file is already cached, it is simply shown again.
        if (currentPosition != index) {
            ((Fc_NetImageView) views.get(index)).loadImage();
            currentPosition = index;
            titleView.setTitle((currentPosition + 1) + "/" + pageCount);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Result code 20 is set with an empty Intent, and any exception here is ignored.
        try {
            Intent intent1 = new Intent();
            setResult(20, intent1);
        } catch (Exception e) {
        }
        try {
            // Casts each page to Fc_NetImageView; a failure stops the loop and is ignored.
            if (views != null) {
                for (View view : views) {
                    ((Fc_NetImageView) view).release();
                }
            }
        } catch (Exception e) {
        }
    }
}
