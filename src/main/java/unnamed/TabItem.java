/*
 * Describes one bottom tab: each setter fills in the indicator layout, icon and title resource for
 * one tab kind. The text color has a shared default, while title, label and clickListener are left
 * for callers to set directly. A setter overwrites only its three fields, so calling a second
 * setter replaces the first tab kind's resources.
 */
package unnamed;

import android.view.View;

import com.ralreno.oncon.R;

public class TabItem {

    public int layoutRes;
    public int iconRes;
    /**
     * One shared text color selector for every tab kind; no setter changes it.
     */
    public int textColorRes = R.drawable.tab_main_indicator_text_color;
    public int titleRes;
    /**
     * Plain string fields that no setter touches; callers fill them as needed.
     */
    public String title;
    public String label;
    /**
     * Left null unless a caller assigns it.
     */
    public View.OnClickListener clickListener;


    public void setOrganizationTab() {
        layoutRes = R.layout.tab_main_indicator1;
        iconRes = R.drawable.home_radio_button_tab1;
        titleRes = R.string.tab_organization;
    }


    public void setMessageTab() {
        layoutRes = R.layout.tab_main_indicator2;
        iconRes = R.drawable.home_radio_button_tab2;
        titleRes = R.string.message;
    }

    public void setAppStoreTab() {
        layoutRes = R.layout.tab_main_indicator3;
        iconRes = R.drawable.home_radio_button_tab3;
        titleRes = R.string.appstore;
    }

    public void setMeTab() {
        layoutRes = R.layout.tab_main_indicator4;
        iconRes = R.drawable.home_radio_button_tab4;
        titleRes = R.string.me;
    }

    public void setWebTab() {
        layoutRes = R.layout.tab_main_indicator5;
        iconRes = R.drawable.home_radio_button_tab5;
        titleRes = R.string.web;
    }

    public void setServiceTab() {
        layoutRes = R.layout.tab_main_indicator6;
        iconRes = R.drawable.home_radio_button_tab6;
        titleRes = R.string.service;
    }

    public void setWeb2Tab() {
        layoutRes = R.layout.tab_main_indicator_web2;
        iconRes = R.drawable.home_radio_button_tab_web2;
        titleRes = R.string.web2;
    }

    public void setWeb3Tab() {
        layoutRes = R.layout.tab_main_indicator_web3;
        iconRes = R.drawable.home_radio_button_tab_web3;
        titleRes = R.string.web3;
    }

    public void setWeb4Tab() {
        layoutRes = R.layout.tab_main_indicator_web4;
        iconRes = R.drawable.home_radio_button_tab_web4;
        titleRes = R.string.web4;
    }

    public void setWeb5Tab() {
        layoutRes = R.layout.tab_main_indicator_web5;
        iconRes = R.drawable.home_radio_button_tab_web5;
        titleRes = R.string.web5;
    }

    public void setTripTab() {
        layoutRes = R.layout.tab_main_indicator_lyg_trip;
        iconRes = R.drawable.home_radio_button_lyg_trip;
        titleRes = R.string.trip;
    }

    public void setFindTab() {
        layoutRes = R.layout.tab_main_indicator_myyule_find;
        iconRes = R.drawable.home_radio_button_tabfind;
        titleRes = R.string.tab_myyule_title;
    }

    public void setPublishTab() {
        layoutRes = R.layout.tab_main_indicator_myyule_publish;
        iconRes = R.drawable.home_radio_button_tabpublish;
        titleRes = R.string.web5;
    }

    public void setActivityTab() {
        layoutRes = R.layout.tab_main_indicator_myyule_activity;
        iconRes = R.drawable.home_radio_button_tabactivity;
        titleRes = R.string.myyule_activity;
    }

    public void setIssueTab() {
        layoutRes = R.layout.tab_main_indicator_myyule_issue;
        iconRes = R.drawable.home_radio_button_tabissue;
        titleRes = R.string.myyule_issue;
    }

    /**
     * Reuses the icon of the app-store tab with its own layout and title.
     */
    public void setConfmngTab() {
        layoutRes = R.layout.tab_main_indicator_confmng;
        iconRes = R.drawable.home_radio_button_tab3;
        titleRes = R.string.confmng;
    }

    /**
     * Reuses the icon of the "me" tab with its own layout.
     */
    public void setUserCenterTab() {
        layoutRes = R.layout.tab_main_indicator_myyule_user_center;
        iconRes = R.drawable.home_radio_button_tab4;
        titleRes = R.string.web;
    }

    public void setHomeTab() {
        layoutRes = R.layout.tab_main_indicator_home;
        iconRes = R.drawable.home_radio_button_home;
        titleRes = R.string.home;
    }

}
