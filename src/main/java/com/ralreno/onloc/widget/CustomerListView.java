/*
 * A search box over a list. setEntryList hands the full list to the adapter, and each text change
 * filters it by title. The watcher keeps one reusable searchResultList and clears it on every
 * change. It then gives the CommonListAdapter either the full list or the matches. Matching is
 * case-sensitive substring search on the trimmed input.
 */
package com.ralreno.onloc.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.onloc.adapter.CommonListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;

import java.util.ArrayList;

/**
 * 包含输入框，搜索功能的ListView
 */
public class CustomerListView extends RelativeLayout {

    private EditText searchEditText;
    private ImageView soundImageView;
    private EmptyViewListView dataListView;

    private CommonListAdapter mCommonListAdapter;

    private ArrayList<CommonListItemEntry> entryList;
    private ArrayList<CommonListItemEntry> searchResultList;
    private Context mContext;

    public CustomerListView(Context context) {
        super(context);

        init();
    }

    public CustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CustomerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Inflates the layout into this view and wires the adapter and the watcher. Every constructor
     * calls it, so the child views exist as soon as construction ends.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.w_cust_list_view,this);

        searchEditText = (EditText) findViewById(R.id.ccl_et);
        soundImageView = (ImageView) findViewById(R.id.ccl_sound_iv);
        dataListView = (EmptyViewListView) findViewById(R.id.ccl_lv);

        mCommonListAdapter = new CommonListAdapter(getContext());
        dataListView.setAdapter(mCommonListAdapter);
        dataListView.setEmptyView();

        searchResultList = new ArrayList<CommonListItemEntry>();

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Until an entry list with at least one item is set, typing is ignored and the
                // adapter keeps what it last showed.
                if(entryList==null||entryList.size()<1) return;

                // Reads the field rather than s and trims it, so input of only spaces counts as
                // empty and shows the full list.
                String keywords = searchEditText.getText().toString().trim();
                //清除搜索结果
                searchResultList.clear();

                int totalCount = entryList.size();
                if (keywords.length() == 0) {//输入框没东西显示全部
                    mCommonListAdapter.setList(entryList);
                    return;
                }
                // Example: with titles "Alpha", "Beta" and "alphabet", input "lph" keeps "Alpha"
                // and "alphabet". Input "Al" keeps only "Alpha", because indexOf is
                // case-sensitive.
                for (int index = 0; index < totalCount; index++) {//搜索
                    if (entryList.get(index).getTitle().indexOf(keywords) != -1)
                        searchResultList.add(entryList.get(index));
                }
                // The same searchResultList instance is passed on every search; only its contents
                // differ between calls.
                mCommonListAdapter.setList(searchResultList);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        soundImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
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

    public ArrayList<CommonListItemEntry> getEntryList() {
        return entryList;
    }

    /**
     * Replaces the source list and shows it unfiltered, even if the search box still holds text.
     * The filter is applied again only on the next text change.
     */
    public void setEntryList(ArrayList<CommonListItemEntry> entryList) {
        this.entryList = entryList;
        mCommonListAdapter.setList(entryList);
    }

    public void setContext(Context context){
        this.mContext = context;
    }
}
