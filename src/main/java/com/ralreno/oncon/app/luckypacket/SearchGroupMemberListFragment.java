/*
 * Shows a searchable, tickable list of group members in a RecyclerView and keeps the ticked ones
 * in selectedMembers, keyed by mobile number. setMembers must run after onCreateView, because it
 * installs a new MemberAdapter into the list view found there, and that adapter copies the full
 * member list when it is built. filterMembers either stores a lowercased keyword for setMembers to
 * apply later, or runs the adapter's Filter. The Filter scans the fragment's full list and
 * replaces the adapter's own copy with the matches. The selection lives in the fragment rather
 * than the adapter, so it survives filtering and any new adapter from a later setMembers call.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.os.Bundle;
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
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchGroupMemberListFragment extends Fragment {
    private RecyclerView memberList;
    private MemberAdapter adapter;
    /**
     * The full, unfiltered member list. It stays null until setMembers runs, and filterMembers
     * checks that to decide whether to defer the keyword.
     */
    private List<GroupMemberData> members;
    /**
     * Holds a lowercased keyword while members is still null, and setMembers applies it once the
     * list arrives. It is not cleared afterwards, so a later setMembers call filters with it
     * again.
     */
    private String pendingKeyword;
    private TextView emptyView;
    private Context context;
    /**
     * Ticked members keyed by mobile number. The click handler never adds the current account's
     * bound number, and two members with the same number share one entry.
     */
    private HashMap<String, GroupMemberData> selectedMembers = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_contact, container, false);
        emptyView = (TextView) view.findViewById(R.id.tv_no_result);
        memberList = (RecyclerView) view.findViewById(R.id.recy);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Needs memberList from onCreateView, so it cannot run before the view exists. Each call
     * builds a new adapter over a fresh copy of the list, which discards whatever filter the
     * previous adapter was showing.
     */
    public void setMembers(List<GroupMemberData> members) {
        this.members = members;
        this.adapter = new MemberAdapter();
        memberList.setLayoutManager(new LinearLayoutManager(getActivity()));
        memberList.setHasFixedSize(true);
        memberList.setAdapter(adapter);
        // A keyword that arrived before the data is applied now.
        if (pendingKeyword != null) {
            adapter.getFilter().filter(pendingKeyword);
        }
    }

    /**
     * The keyword is lowercased in both branches before it reaches the filter. Once a list is
     * present, an empty keyword is ignored, so the rows keep what the previous filter left instead
     * of going back to the full list.
     */
    public void filterMembers(String keyword) {
        if (members == null) {
            pendingKeyword = keyword.toLowerCase();
        } else {
            if (!TextUtils.isEmpty(keyword)) {
                adapter.getFilter().filter(keyword.toLowerCase());
            }
        }
    }

    /**
     * Shows its own copy of the members, and publishResults overwrites that copy with each filter
     * result. Adapter positions therefore refer to this copy, not to the fragment's list.
     */
    class MemberAdapter extends RecyclerView.Adapter implements Filterable {
        private List<GroupMemberData> members = new ArrayList<>();

        public MemberAdapter() {
            members.clear();
            members.addAll(SearchGroupMemberListFragment.this.members);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public SearchGroupMemberListFragment.MemberAdapter.ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            final ItemHolder holder = new ItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.app_luckypacket_member_list_item,
                    parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or a
                    // data change is not yet laid out. The click is dropped in that case rather
                    // than used to index the list.
                    int index = holder.getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Read from the adapter's filtered copy, so it matches the row the user
                    // actually tapped.
                    GroupMemberData data = members.get(index);
                    String mobile = data.getMobile();
                    // 去掉自己的选中动作
                    if (AccountData.getInstance().getBindphonenumber().equals(mobile)) {
                        return;
                    }
                    // Toggles the selection, so a second tap on the same member removes it.
                    // Because the key is the mobile number rather than the position, the tick
                    // stays with the member when filtering reorders the rows.
                    if (selectedMembers.containsKey(mobile)) {
                        selectedMembers.remove(mobile);
                    } else {
                        selectedMembers.put(mobile, data);
                    }
                    // Rebinds every row so that each check box re-reads selectedMembers.
                    adapter.notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        /**
         * Each check sets both states because holders are recycled. A holder that last showed a
         * hidden or ticked box must be reset for its new row. INVISIBLE keeps the account's own
         * row aligned with the others.
         */
        public void bindItemHolder(SearchGroupMemberListFragment.MemberAdapter.ItemHolder holder, int position) {
            GroupMemberData data = members.get(position);
            holder.nameText.setText(data.getNick());
            holder.headImage.setMobile(data.getMobile());
            // 去掉自己的选中操作
            if (AccountData.getInstance().getBindphonenumber().equals(data.getMobile())) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            if (selectedMembers.containsKey(data.getMobile())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                // The Filter framework runs this off the UI thread. It reads only the fragment's
                // full list, so each search starts from all members instead of narrowing the last
                // result. A member matches when its pinyin starts with the keyword or its nick
                // contains it. Since the keyword is lowercased, the prefix test only matches
                // lowercase pinyin: "li" matches the pinyin "lilei" but not "LiLei".
                @Override
                protected FilterResults performFiltering(CharSequence keyword) {
                    ArrayList<GroupMemberData> filterMembers = new ArrayList<>();
                    List<GroupMemberData> allMembers = SearchGroupMemberListFragment.this.members;
                    for (int i = 0; i < allMembers.size(); i++) {
                        GroupMemberData data = allMembers.get(i);
                        if (data.getPinyin().startsWith(keyword.toString())
                                || data.getNick().contains(keyword)) {
                            filterMembers.add(data);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = filterMembers.size();
                    filterResults.values = filterMembers;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread and swaps the adapter's rows in place. If nothing
                    // matched, the list is left empty and the no-result text becomes visible.
                    ArrayList<GroupMemberData> list = (ArrayList<GroupMemberData>) results.values;
                    members.clear();
                    members.addAll(list);
                    if (results.count == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Caches the name, head image and check box views, looked up once for each inflated row.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private HeadImageView headImage;
            private CheckBox checkBox;

            public ItemHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.member_name);
                headImage = (HeadImageView) itemView.findViewById(R.id.member_head);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
