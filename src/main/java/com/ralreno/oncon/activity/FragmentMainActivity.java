package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.ralreno.oncon.R;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.AppCentreFragment;
import unnamed.AppConfig2;
import unnamed.DataBinder;
import unnamed.ExtMessage;
import unnamed.IMThreadListFragment;
import unnamed.Logger;
import unnamed.MoreFragment;
import unnamed.OrganizationFragment;
import unnamed.ScanResultSender;
import unnamed.TabItem;
import unnamed.TabProvider;

/**
 * 主界面：底部标签切换 通讯录、消息、应用、我 四个页面。
 * Also opens what a tapped notification carries ("ext49Msg", "noti_url", "noti_session").
 */
public class FragmentMainActivity extends FragmentBaseActivity {

    /** Binds skin attributes of the tabs and title bars, so a skin change restyles them. */
    public DataBinder dataBinder = new DataBinder();

    private static final int TAB_MESSAGE = 1;

    private NoScrollViewPager viewPager;
    private TabMainPageIndicator indicator;
    private final ArrayList<TabItem> tabs = new ArrayList<TabItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main);
        viewPager = (NoScrollViewPager) findViewById(R.id.vPager);
        indicator = (TabMainPageIndicator) findViewById(R.id.indicator);
        initTabs();
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(tabs.size());
        indicator.setViewPager(viewPager);
        handleIntent(getIntent());
    }

    private void initTabs() {
        TabItem organization = new TabItem();
        organization.setOrganizationTab();
        organization.label = "organization";
        TabItem message = new TabItem();
        message.setMessageTab();
        message.label = "message";
        TabItem appStore = new TabItem();
        appStore.setAppStoreTab();
        appStore.label = "appstore";
        TabItem me = new TabItem();
        me.setMeTab();
        me.label = "me";
        tabs.add(organization);
        tabs.add(message);
        tabs.add(appStore);
        tabs.add(me);
        for (TabItem tab : tabs) {
            tab.title = getString(tab.titleRes);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Serializable ext = intent.getSerializableExtra("ext49Msg");
            if (ext instanceof ExtMessage) {
                ExtMessage msg = (ExtMessage) ext;
                new ScanResultSender(this).openUrl(msg.getUrl(), msg.getTitle(), true, "", "");
                intent.removeExtra("ext49Msg");
                return;
            }
            String url = intent.getStringExtra("noti_url");
            if (!TextUtils.isEmpty(url)) {
                new ScanResultSender(this).openUrl(url, "", true, "", "");
                intent.removeExtra("noti_url");
                return;
            }
            if (intent.hasExtra("noti_session")) {
                indicator.setCurrentItem(TAB_MESSAGE);
                intent.removeExtra("noti_session");
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    class MainPagerAdapter extends FragmentPagerAdapter implements TabProvider {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new OrganizationFragment();
                case TAB_MESSAGE:
                    return new IMThreadListFragment();
                case 2:
                    return new AppCentreFragment();
                default:
                    return new MoreFragment();
            }
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public TabItem getTab(int position) {
            return tabs.get(position);
        }
    }
}
