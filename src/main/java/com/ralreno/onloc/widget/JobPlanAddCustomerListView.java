/*
 * A search box over a list of JobPlanInfo entries, filtered by title as the user types. A Handler
 * lets the list adapter report selection changes. Each text change clears one reusable
 * searchResultList and gives the adapter either the full list or the matches. Matching is
 * case-sensitive substring search on the trimmed input. Messages posted to the handler add entries
 * to, or remove them from, the CustomerChooserData singleton, keyed by customer telephone.
 * Selections therefore land in that shared store rather than in this view.
 */
package com.ralreno.onloc.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.onloc.adapter.JobPlanListAdapter;
import com.ralreno.onloc.entry.CustomerChooserData;
import com.ralreno.onloc.entry.JobPlanInfo;

import java.util.ArrayList;

/**
 * 包含输入框，搜索功能的ListView
 */
public class JobPlanAddCustomerListView extends RelativeLayout {

    private EditText searchEditText;
    private ImageView soundImageView;
    private EmptyViewListView dataListView;

    private JobPlanListAdapter mjobPlanListAdapter;

    private ArrayList<JobPlanInfo> entryList;
    private ArrayList<JobPlanInfo> searchResultList;
    private Context mContext;
    private String dataText;

    public String getDataText() {
        return dataText;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public JobPlanAddCustomerListView(Context context) {
        super(context);

        init( context);
    }

    public JobPlanAddCustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init( context);
    }

    public JobPlanAddCustomerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init( context);
    }

    /**
     * Keeps the passed context and builds the views. The handler is already set when this runs,
     * because field initializers execute before the rest of each constructor body.
     */
    private void init( Context context1 ) {

        mContext = context1;
        LayoutInflater.from(getContext()).inflate(R.layout.w_jobplan_list_view,this);

        searchEditText = (EditText) findViewById(R.id.ccl_et);
        soundImageView = (ImageView) findViewById(R.id.ccl_sound_iv);
        dataListView = (EmptyViewListView) findViewById(R.id.ccl_lv);

        // The adapter receives this view's handler, which lets it post the add and remove messages
        // handled below.
        mjobPlanListAdapter = new JobPlanListAdapter(getContext(),handler);
        dataListView.setAdapter(mjobPlanListAdapter);
        dataListView.setEmptyView();

        searchResultList = new ArrayList<JobPlanInfo>();

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An unset or empty entry list makes every keystroke a no-op; the list shows
                // whatever the adapter last held.
                if(entryList==null||entryList.size()<1) return;
                // Trimming means input of only spaces also restores the full list.
                String keywords = searchEditText.getText().toString().trim();
                //清除搜索结果
                searchResultList.clear();

                int totalCount = entryList.size();
                if (keywords.length() == 0) {//输入框没东西显示全部
                    mjobPlanListAdapter.setList(entryList);
                    return;
                }
                for (int index = 0; index < totalCount; index++) {//搜索
                    // Entries with a null title are skipped. Example: input "Plan" keeps "Plan A"
                    // and "Weekly Plan", but not "plan b".
                    if (entryList.get(index).getTitle() != null && entryList.get(index).getTitle().indexOf(keywords) != -1)
                        searchResultList.add(entryList.get(index));
                }
                mjobPlanListAdapter.setList(searchResultList);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    public ImageView getSoundImageView() {
        return soundImageView;
    }

    public ListView getDataListView() {
        return dataListView;
    }

    public ArrayList<JobPlanInfo> getEntryList() {
        return entryList;
    }


    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds this view.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3009:
                    //添加list
                    final JobPlanInfo  info = (JobPlanInfo) msg.obj;
                    // A what of 3009 carries a JobPlanInfo in obj, which is stored under its
                    // customer telephone. Any other object type in obj throws a ClassCastException
                    // here.
                    CustomerChooserData.getInstance().addMember(info.getCustomer_tel(), info);
                    break;
                case 3010:
                    //删除list
                    final String  s =  (String) msg.obj;
                    // A what of 3010 carries the key string in obj, and that member is removed.
                    // Other what values are ignored.
                    CustomerChooserData.getInstance().removeMember(s);
                    break;
            }
        }
    };

    /**
     * Shows the new list unfiltered, even if the search box still holds text, until the next text
     * change.
     */
    public void setEntryList(ArrayList<JobPlanInfo> entryList) {
        this.entryList = entryList;
        mjobPlanListAdapter.setList(entryList);
    }

    public void setContext(Context context){
        this.mContext = context;
    }
}
