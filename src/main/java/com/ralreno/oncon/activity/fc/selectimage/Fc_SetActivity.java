/*
 * Lets the user choose who can see a post: everyone (0), the user's enterprises (1) or friends
 * only (2), and, for type 1, which enterprises. The saved type from appPreferences is replayed
 * through visibilityHandler, which sets pubType and shows the check image of the chosen row.
 * Enterprise choices live in the static ImageSelection.companyDataByKey map, keyed by enterCode.
 * loadCompanies seeds that map and item clicks update it, so the choices outlast this activity.
 * Confirming saves pubType only when type 1 has at least one enterprise chosen.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.db.CompanyListHelper;

import java.util.ArrayList;

import unnamed.CompanyAdapter;
import unnamed.ImageSelection;

public class Fc_SetActivity extends BaseActivity {

    private ImageView allPubImage; // 全网
    private ImageView orgPubImage; // 所在企业
    private ImageView attentionPubImage; // 仅好友可见
    private LinearLayout orgListLayout; // 所在企业选择布局
    private ListView orgListView; // 所在企业选择

    /**
     * Stays at 1 until visibilityHandler handles the message posted by initSelection, which
     * happens after onCreate returns.
     */
    private int pubType = 1;

    private ArrayList<CompanyData> companies;
    private CompanyListHelper companyListHelper;
    private CompanyAdapter companyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
        initViews();
        initSelection();

    }

    public void initLayout() {
        setContentView(R.layout.fc_activity_set);
    }

    public void initViews() {
        allPubImage = (ImageView) findViewById(R.id.fc_set_allpub_iv);
        orgPubImage = (ImageView) findViewById(R.id.fc_set_orgpub_iv);
        attentionPubImage = (ImageView) findViewById(R.id.fc_set_attentionpub_iv);
        orgListLayout = (LinearLayout) findViewById(R.id.org_list_ll);
        orgListView = (ListView) findViewById(R.id.org_listview);

        // Multiple choice mode makes the ListView keep a checked state for each row, which
        // onItemClick reads.
        orgListView.setItemsCanFocus(false);
        orgListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple choice mode the ListView toggles the row's checked state before
                // calling this listener, so isItemChecked already returns the new state.
                boolean isSelect = orgListView.isItemChecked(position);
                companies.get(position).isSelect = isSelect;
                if (isSelect) {
                    // The map key is enterCode, so two rows with the same code share one entry,
                    // and unchecking either one removes it.
                    ImageSelection.companyDataByKey.put(companies.get(position).enterCode, companies.get(position));
                } else {
                    ImageSelection.companyDataByKey.remove(companies.get(position).enterCode);
                }
                companyAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initSelection() {
        // Any saved value other than 0 or 1 falls through to friends-only.
        int checkType = MyApplication.getInstance().appPreferences.getPubType();
        // 记录分享类型
        if (checkType == 0) {// 所有人可见
            visibilityHandler.sendEmptyMessage(0);
        } else if (checkType == 1) {// 所在企业可见
            visibilityHandler.sendEmptyMessage(1);
        } else {// 仅好友可见
            visibilityHandler.sendEmptyMessage(2);
        }
        loadCompanies();
    }

    /**
     * Reloads every company for the current username into companies, reusing the same list and
     * adapter on later calls.
     */
    private void loadCompanies() {
        try {
            if (companyListHelper == null) {
                companyListHelper = new CompanyListHelper(AccountData.getInstance().getUsername());
            }
            ArrayList<CompanyData> allCompanies = companyListHelper.findAll();
            if (companies == null) {
                companies = new ArrayList<CompanyData>();
            } else {
                companies.clear();
            }
            for (int i = 0; i < allCompanies.size(); i++) {
                CompanyData company = allCompanies.get(i);
                companies.add(company);
                // A default is seeded only when nothing is selected yet, and the map is no longer
                // empty after the first put, so only the first primary company is chosen. Example:
                // rows A (isprimary "0"), B ("1") and C ("1") with an empty map select B alone.
                if ("1".equals(company.isprimary) && ImageSelection.companyDataByKey.size() == 0) {
                    company.isSelect = true;
                    ImageSelection.companyDataByKey.put(company.enterCode, company);
                }
            }
            if (companyAdapter == null) {
                companyAdapter = new CompanyAdapter(Fc_SetActivity.this, companies);
                orgListView.setAdapter(companyAdapter);
            } else {
                companyAdapter.notifyDataSetChanged();
            }

            // Index i in allCompanies matches the row position because companies was filled in the
            // same order; this loop restores the checks for entries already in the map.
            for (int i = 0; i < allCompanies.size(); i++) {
                CompanyData company = allCompanies.get(i);
                if (ImageSelection.companyDataByKey.containsKey(company.enterCode)) {
                    orgListView.setItemChecked(i, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The back control finishes without saving pubType, but enterprise choices already made
        // remain in the static map.
        if (id == R.id.common_title_TV_left_ll) {
            finish();
        } else if (id == R.id.common_title_left_TV_right) {
            // Type 1 with an empty selection is refused with a toast and the activity stays open;
            // types 0 and 2 are saved without checking the map.
            if (pubType == 1 && ImageSelection.companyDataByKey.size() == 0) {
                toastToMessage(R.string.select_more_company);
            } else {
                MyApplication.getInstance().appPreferences.setPubType(pubType);
                finish();
            }
        } else if (id == R.id.fc_set_allpub_rl) {
            orgListView.setVisibility(View.GONE);
            visibilityHandler.sendEmptyMessage(0);
        } else if (id == R.id.fc_set_orgpub_rl) {
            orgListView.setVisibility(View.VISIBLE);
            visibilityHandler.sendEmptyMessage(1);
        } else if (id == R.id.fc_set_attentionpub_rl) {
            orgListView.setVisibility(View.GONE);
            visibilityHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Created along with the activity, so it handles messages on the main thread; every change to
     * pubType in this class goes through it.
     */
    class VisibilityHandler extends Handler {

        private VisibilityHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pubType = 0;
                    allPubImage.setVisibility(View.VISIBLE);
                    orgPubImage.setVisibility(View.INVISIBLE);
                    attentionPubImage.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    pubType = 1;
                    allPubImage.setVisibility(View.INVISIBLE);
                    orgPubImage.setVisibility(View.VISIBLE);
                    attentionPubImage.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    pubType = 2;
                    allPubImage.setVisibility(View.INVISIBLE);
                    orgPubImage.setVisibility(View.INVISIBLE);
                    attentionPubImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private VisibilityHandler visibilityHandler = new VisibilityHandler();
}
