/*
 * Shows the details of one app passed in as a PersonAppData under the "data" extra: a header with
 * icon, name and rating, and a two-tab pager holding a detail page and a comment page. onCreate
 * runs initViews before fillData, so the header views and appData exist when they are filled. The
 * pager adapter hands the same appData, plus three of those header views, to its fragments.
 * Leaving by the title's left button or the back key returns RESULT_OK with the data and the
 * install status captured when the screen opened.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;

import unnamed.AppCommentFragment;
import unnamed.AppDetailFragment;
import unnamed.AppCenterManager;

public class MoreAppDetailActivity extends FragmentBaseActivity implements View.OnClickListener{
    /**
     * Creates each tab's fragment once and keeps it in the fragments map by position, so repeated
     * getItem calls for a position return the same instance.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        
        private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Position 0 yields an AppDetailFragment wired to this activity's region text, rating bar
         * and download progress bar, which initViews must already have found; any other position
         * yields an AppCommentFragment. Both receive appData as the "data" argument.
         */
        public Fragment getItem(int i) {
            Fragment fragment = fragments.get(i);
            if (null == fragment) {
                if (i == 0) {
                    fragment = new AppDetailFragment();
                    AppDetailFragment df = (AppDetailFragment)fragment;
                    df.developerNameView = regionView;
                    df.ratingBar = ratingBar;
                    df.progressBar = downloadProgress;
                    
                } else {
                    fragment = new AppCommentFragment();
                }
                
                Bundle b = new Bundle();
                b.putSerializable("data", appData);
                fragment.setArguments(b);
                
                fragments.put(i, fragment);
            }
            
            return fragment;
        }

        /**
         * Positions wrap by modulo, so position 2 with two titles shows the first title again;
         * titles are upper-cased for the tab indicator.
         */
        public CharSequence getPageTitle(int position) {
            return tabTitles[position % tabTitles.length].toUpperCase();
        }

        public int getCount() {
            return tabTitles.length;
        }

    }

    private ViewPager viewPager;

    private ImageView iconView;
    private TextView nameView;
    private TextView regionView;

    private RatingBar ratingBar;

    private AppCenterManager iconLoader;
    private PersonAppData appData;

    private DetailPagerAdapter pagerAdapter;

    private ProgressBar downloadProgress;
    
    /**
     * Resolved through the application singleton while the activity object is constructed, so the
     * application instance must exist by then; its two entries fix the tab count at two.
     */
    private String[] tabTitles = {
            MyApplication.getInstance().getResources().getString(R.string.brief),
            MyApplication.getInstance().getResources().getString(R.string.merchant_comment) };
    
    /**
     * Copy of appData.install_status taken when the screen opens and sent back as
     * "oldInstallStatus", so the caller gets the status from before this screen.
     */
    private String installStatus;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iconLoader = new AppCenterManager(this);

        initLayout();
        initViews();
        fillData();
    }

    public void initLayout() {
        setContentView(R.layout.activity_more_app_detail);
    }

    public void initViews() {
        // Assumes the starting intent carries extras with a PersonAppData under "data"; without
        // them this line throws.
        appData = (PersonAppData) getIntent().getExtras().get("data");
        installStatus = appData.install_status;
        
        ratingBar = (RatingBar) findViewById(R.id.appcenter_more_app_rating);
        iconView = (ImageView) findViewById(R.id.appcenter_more_app_detail_icon);
        nameView = (TextView) findViewById(R.id.appcenter_more_app_detail_name);
        regionView = (TextView) findViewById(R.id.appcenter_detail_region);
        downloadProgress = (ProgressBar) findViewById(R.id.downloadPB);
        

        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 covers both tabs, so neither fragment is destroyed while the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageSelected(int arg0) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    public void fillData() {
        // A null bitmap from the loader falls back to the bundled default icon.
        Bitmap bmp = iconLoader.getLogoBitmap(appData);
        if (null == bmp) {
            iconView.setImageResource(R.drawable.app_default);
        } else {
            iconView.setImageBitmap(bmp);
        }

        nameView.setText(appData.app_name);

        String countString = null;
        if (!TextUtils.isEmpty(appData.download_times)) {
            countString = appData.download_times;
        }

        String sizeString = null;
        if (!TextUtils.isEmpty(appData.app_size)) {
            sizeString = appData.app_size;
        }

        // The grade arrives as text; when present it must parse as a float, e.g. "4.5" sets the
        // bar to 4.5, while an empty or null grade keeps the layout's default rating.
        if (!TextUtils.isEmpty(appData.grade)) {
            ratingBar.setRating(Float.parseFloat(appData.grade));
        }
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.common_title_TV_left_ll) {
            finishWithResult();
        }
    }

    /**
     * Back is consumed and routed through finishWithResult, so the caller gets a result instead of
     * a plain finish; other keys are reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Shared exit for the back key and the title button: returns RESULT_OK with the status
     * captured at open and the current appData.
     */
    private void finishWithResult() {
        Bundle b = new Bundle();
        b.putString("oldInstallStatus", installStatus);
        b.putSerializable("data", appData);
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }
}
