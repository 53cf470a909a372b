/*
 * Lets the user choose which organization they work under from a list and switch to it.
 * loadCompanies uses the list cached in CompanyListHelper when it was updated less than a day ago.
 * Otherwise it fetches the list through AsyncRequester, whose reply is posted as what 1004 so the
 * handler stores it in the database and builds the list. Tapping a row only moves selectedIndex.
 * The right title button sends queryEnterInfo for the chosen enter code; on code "0" the
 * preferences take the new code, and the handler resets the account data and closes. Notifications
 * accepted by finishNoti reload the list through what 1002.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.db.CompanyListHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unnamed.AccountFetchContract;
import unnamed.AppInfoTask;
import unnamed.AppUtil;
import unnamed.AsyncRequester;
import unnamed.OrgAdapter;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class ChooseOrganizationActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,OnNotiReceiver.NotiListener {

    // 服务器返回数据
    private ArrayList<CompanyData> companies;
    /**
     * The current organization's row, or the row last tapped. It starts at 0 and is set to the row
     * matching the stored enter code while loading, so with an empty list the guard in onClick
     * sees 0 >= 0 and rejects it.
     */
    private int selectedIndex;
    private OrgAdapter adapter;

    /**
     * Created on first use in loadCompanies for the logged-in username. The 1004 handler case uses
     * it, so loadCompanies must run before a fetch reply arrives.
     */
    private CompanyListHelper companyListHelper;
    private LinearLayout applyLayout;
    private ChooseOrganizationHandler handler = new ChooseOrganizationHandler(this);

    /**
     * Registered in registerNotiReceiver and unregistered in onDestroy.
     */
    OnNotiReceiver notiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initContentView(R.layout.activity_choose_orgnization);
        initViews();
        // registerNotiReceiver also sets the item listener, so it must run after initViews has
        // found listView.
        registerNotiReceiver();
        loadCompanies();
    }

    @Override
    protected void onDestroy() {
        AppUtil.unregisterLocalReceiver(this, notiReceiver);
        super.onDestroy();
    }

    private ListView listView;

    public void initViews() {
        listView = (ListView) findViewById(R.id.org_listview);
        listView.setCacheColorHint(0);
        applyLayout = (LinearLayout) findViewById(R.id.applyfor_reg_ll);
    }

    public void loadCompanies() {
        try {
            if (companyListHelper == null) {
                companyListHelper = new CompanyListHelper(AccountData
                        .getInstance().getUsername());
            }
            // The update time is looked up by the current enter code; an empty result means there
            // is no cached list.
            String ft = companyListHelper
                    .findUpdateTime(MyApplication.getInstance().appPreferences
                            .getEnterCode());
            if (StringUtils.isEmpty(ft)) {
                // 本地没有更新时间，从服务器获取列表
                fetchCompanyList();
            } else {
                // A cached list older than one day (86,400,000 ms) is fetched again. A time one
                // hour old gives 3,600,000 ms, so the cache is used. A date that fails to parse
                // throws, is caught below and leaves the list as it was.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date d = formatter.parse(ft);

                long millis = System.currentTimeMillis() - d.getTime();
                if (millis > (24 * 60 * 60 * 1000)) {
                    // 超过一天，重新获取列表
                    fetchCompanyList();
                } else {
                    ArrayList<CompanyData> temp = companyListHelper
                            .findAll();// 新的公司列表
                    // The list is refilled in place, so an existing adapter keeps pointing at it
                    // and only needs notifyDataSetChanged.
                    if (companies == null) {
                        companies = new ArrayList<CompanyData>();
                    } else {
                        this.companies.clear();
                    }

                    for (int i = 0; i < temp.size(); i++) {
                        CompanyData d1 = temp.get(i);
                        // The row whose enter code equals the current one becomes the selection. A
                        // role of "2" for it shows the apply layout, which nothing here hides
                        // again.
                        if (d1.enterCode
                                .equals(MyApplication.getInstance().appPreferences
                                        .getEnterCode())) {
                            selectedIndex = i;
                            String r = companyListHelper
                                    .findRole(d1.enterCode);// 角色
                            if ("2".equals(r)) {
                                applyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        companies.add(d1);
                    }
                    if (adapter == null) {
                        adapter = new OrgAdapter(this, companies, selectedIndex);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The filter holds only "ONCON_NOTI_DIALOG".
     */
    public void registerNotiReceiver(){
        listView.setOnItemClickListener(this);
        IntentFilter notiFilter = new IntentFilter();
        notiFilter.addAction("ONCON_NOTI_DIALOG");
        notiReceiver = new OnNotiReceiver();
        notiReceiver.setListener("ONCON_NOTI_DIALOG", this);
        AppUtil.registerLocalReceiver(this, notiReceiver, notiFilter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only marks the row; nothing is saved until the right title button is pressed.
        selectedIndex = position;
        adapter.setSelectedIndex(selectedIndex);
    }

    @Override
    public void finishNoti(String noti) {
        super.finishNoti(noti);
        // Each of these three names posts what 1002, and each post reloads the list once.
        if ("ONCON_NOTI_DIALOG".equals(noti) || "ONCON_FRIEND_CHANGED".equals(noti) || "ONCON_MYATTENTION_CHANGEED".equals(noti)) {
            handler.sendEmptyMessage(1002);
        }
    }

    /**
     * Fetches the organization list through AsyncRequester; the reply's data is assigned to
     * companies, and only code "0" posts what 1004, whose handler stores and shows the list.
     */
    public void fetchCompanyList() {
        try {
            AsyncRequester asyncRequester = new AsyncRequester(this, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult result) {
                    String r1 = result.getCode();
                    companies = (ArrayList<CompanyData>) result.getData();
                    if ("0".equals(r1)) {
                        // 显示获取到的数据
                        Message msg = Message.obtain();
                        msg.what = 1004;
                        handler.sendMessage(msg);
                    }
                }
            });
            asyncRequester.refreshIfEnabled(true, AccountData.getInstance()
                    .getBindphonenumber());
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_right) {
            // Nothing is sent when companies is not loaded or selectedIndex is out of range. The
            // same organization is rejected without a request.
            if (companies == null || selectedIndex >= companies.size()) {
                toastToMessage(R.string.inexistent_company);
                return;
            }
            final String newEntercode = companies.get(selectedIndex).enterCode;

            // The check ignores case, so an enter code that differs only in letter case counts as
            // the same organization.
            if (newEntercode
                    .equalsIgnoreCase(MyApplication.getInstance().appPreferences
                            .getEnterCode())) {
                toastToMessage(R.string.organization_no_update);
                return;
            }
            // On code "0" the new enter code and the name of the selected row are written to the
            // preferences. The result then goes to the handler as what 1003 in every case.
            new AppInfoTask(ChooseOrganizationActivity.this, new AccountFetchContract.AccountFetchCallback() {
                @Override
                public void onResult(ServiceResult result) {
                    if ("0".equals(result.getCode())) {
                        MyApplication.getInstance().appPreferences.setEnterCode(newEntercode);
                        MyApplication.getInstance().appPreferences.setEnterName(companies.get(selectedIndex).enterName);
                    }
                    handler.obtainMessage(1003, result).sendToTarget();
                }
            }).queryEnterInfo(newEntercode);
        } else if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.applyfor_reg_btn) {
            // 自注册申请入驻
            HashMap<String, String> map = new HashMap<String, String>();
            // Logs an analytics event with the username and the bound phone number, then opens
            // SecretActivity.
            map.put("用户名", AccountData.getInstance().getUsername());
            map.put("用户电话号码", AccountData.getInstance()
                    .getBindphonenumber());
            MobclickAgent.onEvent(this, "enter_register_now", map);
            Intent i = new Intent(ChooseOrganizationActivity.this, SecretActivity.class);
            startActivity(i);

        }
    }

    /**
     * Keeps the activity only weakly; each case works on the activity taken from the reference.
     */
    static class ChooseOrganizationHandler extends Handler {

        WeakReference<ChooseOrganizationActivity> activityRef;

        ChooseOrganizationHandler(ChooseOrganizationActivity activity) {
            activityRef = new WeakReference<ChooseOrganizationActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ChooseOrganizationActivity activity = activityRef.get();
            switch (msg.what) {
                case 1002:
                    // 收到通知后重新刷新列表
                    activity.loadCompanies();
                    break;
                case 1003:
                    final ServiceResult result = (ServiceResult) msg.obj;
                    // Success resets the account data and closes the screen; failure shows the
                    // set-organization-failed text.
                    if ("0".equals(result.getCode())) {
                        activity.toastToMessage(R.string.set_organization_success);
                        AppUtil.resetAccountData();
                        activity.finish();
                    } else {
                        if (TextUtils.isEmpty(result.getMessage())) {
                            activity.toastToMessage(R.string.set_organization_fail);
                        } else {
                            activity.toastToMessage(activity.getString(R.string.set_organization_fail));
                        }
                    }
                    break;
                case 1004:
                    // 保存服务器返回的公司列表并刷新
                    if (activity.companies != null) {
                        activity.companyListHelper.delAll();
                        for (int i = 0; i < activity.companies.size(); i++) {
                            final CompanyData d1 = activity.companies.get(i);
                            activity.companyListHelper.insertCompany(d1);

                            if (d1.enterCode
                                    .equals(MyApplication.getInstance().appPreferences
                                            .getEnterCode())) {
                                activity.selectedIndex = i;
                                String r = activity.companyListHelper
                                        .findRole(d1.enterCode);// 角色
                                if ("2".equals(r)) {
                                    activity.applyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // The adapter is created on the first load; later loads only notify it.
                        if (activity.adapter == null) {
                            activity.adapter = new OrgAdapter(activity, activity.companies,
                                    activity.selectedIndex);
                            activity.listView.setAdapter(activity.adapter);
                        } else {
                            activity.adapter.notifyDataSetChanged();
                        }
                    } else {
                        activity.toastToMessage(R.string.inexistent_company);
                    }
                    break;
            }
        }
    }

}
