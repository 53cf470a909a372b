/*
 * Shows a searchable list of members and lets the user tick them, filtering a source list by name
 * substring or mobile-number prefix. onCreateView must run before bindDatas, because bindDatas
 * installs the adapter on the RecyclerView found there. A query that arrives before the data is
 * stored and applied once bindDatas runs. Row check state is read from the shared
 * ContactChooserData store, keyed by mobile. Taps do not change that store: they post message 3003
 * (select) or 3004 (deselect) with the member to the public handler, so the handler must be set
 * before any tap.
 */
package com.ralreno.onloc.locqry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;
import java.util.List;

public class WSearchContactFragment extends Fragment {
    /**
     * Assigned from outside; each row tap sends to it with no null check, so it must be set before
     * the list is used.
     */
    public Handler handler;
    private RecyclerView mRecyclerView;
    private TextView mTvNoResult;
    /**
     * Full source list that every filter pass scans; the adapter's items hold only the rows
     * currently shown.
     */
    private List<MemberData> mDatas;//搜索源数据
    private SearchAdapter mAdapter;
    /**
     * Holds a lowercased query only while no data is bound, so that bindDatas can apply it later.
     */
    private String mQueryText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_contact, container, false);
        mTvNoResult = (TextView) view
                .findViewById(R.id.tv_no_result);
        mRecyclerView = (RecyclerView) view
                .findViewById(R.id.recy);
        return view;
    }

    /**
     * Each call builds a new adapter seeded with all of datas, so every member is shown until a
     * filter runs. If a query came earlier, it is applied at once.
     */
    public void bindDatas(List<MemberData> datas) {

        this.mDatas = datas;
        mAdapter = new SearchAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        if (mQueryText != null) {
            mAdapter.getFilter().filter(mQueryText);
        }
    }

    public void bindQueryText(String query) {
        // Before data exists the query is only stored. After that it is filtered right away, but
        // an empty query is skipped, so the list keeps its last result.
        if (mDatas == null) {
            mQueryText = query.toLowerCase();
        } else {
            if (!TextUtils.isEmpty(query)) {
                mAdapter.getFilter().filter(query.toLowerCase());
            }
        }
    }

    /**
     * Uses the adapter, so bindDatas must have run first.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 清除选中标记
     */
    public void clearCurrSelect() {
        // Only the rows in the current filtered result are cleared. Each select(false) also
        // removes the member from ContactChooserData and lowers the parent department counts. Rows
        // are not redrawn here.
        if (mAdapter.items != null) {
            for (MemberData memberData : mAdapter.items) {
                memberData.select(false);
            }
        }
    }

    class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ContactViewHolder> implements
            Filterable {
        public List<MemberData> items = new ArrayList<MemberData>();

        /**
         * Copies mDatas, so mDatas must be assigned before construction, as bindDatas does.
         */
        public SearchAdapter() {
            this.items.clear();
            this.items.addAll(mDatas);
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.w_locqry_contactlist_item, parent,
                    false);
            return new ContactViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final ContactViewHolder holder, int position) {
            final MemberData member = items.get(position);
            holder.headPic.setText(member.getShowName());
            holder.memberName.setText(member.name);

            // Check state comes from the shared store, not from member.isSelected, so a row
            // follows whatever the handler's receiver has recorded.
            if (ContactChooserData.getInstance().isSelected(member.mobile)) {
                holder.checkBox.setChecked(true);
                holder.headPic.setSelected(true);
            } else {
                holder.checkBox.setChecked(false);
                holder.headPic.setSelected(false);
            }

            //列表项点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's look flips at once, while the store change is left to the handler:
                    // 3004 when the member is already selected, otherwise 3003.
                    if (ContactChooserData.getInstance().isSelected(member.mobile)) {

                        holder.checkBox.setChecked(false);
                        holder.headPic.setSelected(false);

                        Message msg = new Message();
                        msg.what = 3004;
                        msg.obj = member;
                        handler.sendMessage(msg);

                    } else {

                        holder.checkBox.setChecked(true);
                        holder.headPic.setSelected(true);

                        Message msg = new Message();
                        msg.what = 3003;
                        msg.obj = member;
                        handler.sendMessage(msg);

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {

            // Standard Filter: performFiltering runs on a worker thread and publishResults on the
            // UI thread.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<MemberData> efd_datas = new ArrayList<MemberData>();
                    // A member matches when its name contains the constraint or its mobile starts
                    // with it. For example, "138" matches mobile "13812345678". The name test is
                    // case-sensitive against the lowercased query.
                    for (MemberData md : mDatas) {
                        if (md.name.contains(constraint)
                                || md.mobile.startsWith(constraint.toString())) {
                            efd_datas.add(md);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.count = efd_datas.size();
                    results.values = efd_datas;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Replaces the shown rows in place. A count of 0 shows the no-result text;
                    // otherwise INVISIBLE hides it but keeps its space.
                    List<MemberData> efd_datas = (ArrayList<MemberData>) results.values;
                    items.clear();
                    items.addAll(efd_datas);

                    if (results.count == 0) {
                        mTvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        mTvNoResult.setVisibility(View.INVISIBLE);
                    }

                    // Resolves to the adapter's own method, since this anonymous Filter sits
                    // inside SearchAdapter.
                    notifyDataSetChanged();

                }
            };
        }

        /**
         * Caches a row's head text, name and checkbox so binding does no view lookups.
         */
        class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView headPic;
            TextView memberName;
            CheckBox checkBox;

            public ContactViewHolder(View view) {
                super(view);
                headPic = (TextView) view.findViewById(R.id.member_head);
                memberName = (TextView) view.findViewById(R.id.member_name);
                checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            }
        }
    }

}
