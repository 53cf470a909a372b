package com.ralreno.oncon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.home.HomeFragment;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.module.service.ServiceFragment;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.AppCentreFragment;
import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.WeexPageFragment;
import unnamed.DataBinder;
import unnamed.ExtMessage;
import unnamed.IMThreadListFragment;
import unnamed.TabSpecListener;
import unnamed.Logger;
import unnamed.MessageNotifier;
import unnamed.MoreFragment;
import unnamed.OrganizationFragment;
import unnamed.PageActionTypes;
import unnamed.ScanResultSender;
import unnamed.SerializableFileStore;
import unnamed.SkinButtonBean;
import unnamed.SkinConfig;
import unnamed.SkinLoader;
import unnamed.TabItem;
import unnamed.TabProvider;
import unnamed.WebTabFragment;
import unnamed.Worksheet;

/**
 * 主界面：底部标签切换各页面：皮肤主页面（MAIN_PAGE）的按钮，没有皮肤时为 通讯录、消息、应用、我 四个页面。
 * Also opens what a tapped notification carries ("ext49Msg", "noti_url", "noti_session").
 */
public class FragmentMainActivity extends FragmentBaseActivity {

    /** Binds skin attributes of the tabs and title bars, so a skin change restyles them. */
    public DataBinder dataBinder = new DataBinder();

    private NoScrollViewPager viewPager;
    private TabMainPageIndicator indicator;
    private final ArrayList<TabItem> tabs = new ArrayList<TabItem>();

    /** The skin's main page now, and the keys of its buttons that the tabs are built from. */
    private Worksheet skinPage;
    private String skinTabs;
    /** The saved state is of other tabs (a new skin, recreate()): the screen starts afresh. */
    private boolean tabsChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SkinConfig skin = (SkinConfig) SerializableFileStore.loadObject(SkinLoader.SKIN_DIR, this);
        skinPage = skin == null ? null : skin.worksheets.get(MAIN_PAGE);
        skinTabs = skinPage == null ? "" : String.valueOf(skinPage.buttons.keySet());
        // the old tabs' pages and page index would stand under the new tabs of the same positions
        tabsChanged = savedInstanceState != null && !skinTabs.equals(savedInstanceState.getString("skin_tabs"));
        super.onCreate(tabsChanged ? null : savedInstanceState);
        setContentView(R.layout.activity_fragment_main);
        viewPager = (NoScrollViewPager) findViewById(R.id.vPager);
        indicator = (TabMainPageIndicator) findViewById(R.id.indicator);
        initTabs();
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(tabs.size());
        indicator.setViewPager(viewPager);
        handleIntent(getIntent());
        MyApplication.getInstance().addListener("LISTENER_CHANGE_TABSPEC", tabSpecListener);
        AppUtil.registerLocalReceiver(this, unreadReceiver, new IntentFilter("ONCON_IM_RECVNEWMSG"));
        showUnreadCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("skin_tabs", skinTabs);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (!tabsChanged) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /** New or read messages (ONCON_IM_RECVNEWMSG): the message tab shows the unread count. */
    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUnreadCount();
        }
    };

    private void showUnreadCount() {
        View tab = tabIndex("message") < 0 ? null : indicator.tabContainer.getChildAt(tabIndex("message"));
        TextView badge = tab == null ? null : (TextView) tab.findViewById(R.id.tab_unread);
        if (badge != null) {
            int count = MessageNotifier.getInstance().getTotalUnreadCount();
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        AppUtil.unregisterLocalReceiver(this, unreadReceiver);
        MyApplication.getInstance().removeListener("LISTENER_CHANGE_TABSPEC", tabSpecListener);
        super.onDestroy();
    }

    /** The skin page whose buttons are the main screen's tabs (skin.json's "worksheets"). */
    public static final String MAIN_PAGE = "main";

    /** The skin button of each tab; null for the tabs of the app's own (no skin). */
    private final ArrayList<SkinButtonBean> tabButtons = new ArrayList<SkinButtonBean>();

    /** A new skin (SkinUpdater, LISTENER_CHANGE_TABSPEC): the screen is built again with its tabs. */
    private final TabSpecListener tabSpecListener = new TabSpecListener() {
        @Override
        public void onTabSpecChanged() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }
    };

    private void initTabs() {
        if (skinPage != null) {
            for (SkinButtonBean button : skinPage.buttons.values()) {
                TabItem tab = new TabItem();
                indicator.handleTabAction(button, tab);
                // a kind of page the app has no screen for gets no tab
                tab.label = kindOf(button);
                if (tab.label == null || tab.layoutRes == 0) {
                    continue;
                }
                tab.title = TextUtils.isEmpty(button.title) ? getString(tab.titleRes) : button.title;
                tabs.add(tab);
                tabButtons.add(button);
            }
        }
        if (tabs.isEmpty()) {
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
                tabButtons.add(null);
            }
        }
    }

    /** The page a skin button opens as a tab: the fragment kind the app has for it, or null. */
    private static String kindOf(SkinButtonBean button) {
        if (PageActionTypes.WEB_ACTION.equals(button.actionType) || PageActionTypes.WEB_ACTION_2.equals(button.actionType)
                || PageActionTypes.WEB_ACTION_3.equals(button.actionType) || PageActionTypes.WEB_ACTION_4.equals(button.actionType)) {
            return PageActionTypes.WEEX_LINK_TYPE.equals(button.type) || PageActionTypes.WEEX_APP_TYPE.equals(button.type)
                    ? "weex" : "web";
        }
        String type = button.pageType == null ? "" : button.pageType;
        switch (type) {
            case PageActionTypes.PAGE_TYPE_1:
                return "organization";
            case PageActionTypes.PAGE_TYPE_2:
                return "message";
            case PageActionTypes.PAGE_TYPE_3:
                return "appstore";
            case PageActionTypes.PAGE_TYPE_4:
            case PageActionTypes.PAGE_TYPE_8:
                return "me";
            case PageActionTypes.PAGE_TYPE_5:
                return "service";
            case PageActionTypes.PAGE_TYPE_14:
                return "home";
            default:
                return null;
        }
    }

    /** The index of the tab of a kind ("message", ...), or -1. */
    public int tabIndex(String kind) {
        for (int i = 0; i < tabs.size(); i++) {
            if (kind.equals(tabs.get(i).label)) {
                return i;
            }
        }
        return -1;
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
            if (intent.hasExtra("noti_session") && tabIndex("message") >= 0) {
                indicator.setCurrentItem(tabIndex("message"));
                intent.removeExtra("noti_session");
            }
            // what the login passes on: the tab to show (a skin button's key or a tab kind), a page to open
            String menuTag = intent.getStringExtra("menu_tag");
            for (int i = 0; menuTag != null && i < tabs.size(); i++) {
                SkinButtonBean button = tabButtons.get(i);
                if (menuTag.equals(tabs.get(i).label) || (button != null && menuTag.equals(button.key))) {
                    indicator.setCurrentItem(i);
                    break;
                }
            }
            // a screen that sends the user back to the main screen names the tab (AppConfig2.HomeItem)
            Serializable willSwitch = intent.getSerializableExtra("ActivityWillSwitch");
            if (willSwitch instanceof AppConfig2.HomeItem) {
                String[] kinds = {"message", "organization", "appstore", "me"};
                int tab = tabIndex(kinds[((AppConfig2.HomeItem) willSwitch).ordinal()]);
                if (tab >= 0) {
                    indicator.setCurrentItem(tab);
                }
                intent.removeExtra("ActivityWillSwitch");
            }
            String currUrl = intent.getStringExtra("currUrl");
            if (!TextUtils.isEmpty(currUrl)) {
                new ScanResultSender(this).openUrl(currUrl, "", true, "", "");
                intent.removeExtra("currUrl");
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
            SkinButtonBean button = tabButtons.get(position);
            Fragment fragment;
            switch (tabs.get(position).label) {
                case "organization":
                    fragment = new OrganizationFragment();
                    break;
                case "message":
                    fragment = new IMThreadListFragment();
                    break;
                case "appstore":
                    fragment = new AppCentreFragment();
                    break;
                case "service":
                    fragment = new ServiceFragment();
                    break;
                case "home":
                    fragment = new HomeFragment();
                    break;
                case "web":
                    fragment = new WebTabFragment();
                    break;
                case "weex":
                    fragment = new WeexPageFragment();
                    break;
                default:
                    fragment = new MoreFragment();
                    break;
            }
            if (button != null) {
                Bundle args = new Bundle();
                args.putSerializable("skinparserbuttonbean", button);
                args.putBoolean("inViewPager", true);
                fragment.setArguments(args);
            }
            return fragment;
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
