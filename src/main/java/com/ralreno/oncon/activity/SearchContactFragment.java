/*
 * Shows a group's members in a list, narrows the list by a keyword, and returns the tapped member
 * to the host activity as an @-mention. showMembers must be called after onCreateView because it
 * uses recyclerView. A keyword that arrives before the members is kept in pendingKeyword and
 * applied once showMembers runs. The fragment's members list stays the full source that every
 * filter scans. The adapter keeps its own copy, which each filter result replaces and which is
 * what the list shows.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupMemberListActivity;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchContactFragment extends Fragment {

    private RecyclerView recyclerView;
    private SearchContactAdapter adapter;
    private TextView noResultView;
    private Context context;

    /**
     * Full, unfiltered member list, set by showMembers. While it is null, filterMembers defers the
     * keyword instead of filtering.
     */
    private List<GroupMemberData> members;
    /**
     * Lowercased keyword saved by filterMembers before any members exist. Only the last such call
     * is kept.
     */
    private String pendingKeyword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewgroup, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_contact, viewgroup, false);
        noResultView = (TextView) view.findViewById(R.id.tv_no_result);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The click handler casts this context to IMGroupMemberListActivity, so the fragment must
        // be hosted by that activity.
        context = activity;
    }

    /**
     * 调用时必须滞后于onCreateView的状态
     */
    public void showMembers(List<GroupMemberData> members){
        // This must be set before the adapter is built, because the adapter's constructor copies
        // this list.
        this.members = members;

        adapter = new SearchContactAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Applies a keyword that came in before the members did, so the first list shown is
        // already filtered.
        if (pendingKeyword != null) {
            adapter.getFilter().filter(pendingKeyword);
        }
    }

    public void filterMembers(String content){
        if (members == null) {
            // There is no list to filter yet, so the keyword is kept for showMembers to apply.
            pendingKeyword = content.toLowerCase();
            return;
        }
        // An empty keyword leaves the current filtered list as it is; it does not bring back all
        // members.
        if (!TextUtils.isEmpty(content)) {
            adapter.getFilter().filter(content.toLowerCase());
        }
    }


    class SearchContactAdapter extends RecyclerView.Adapter implements Filterable {

        class ContactViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private HeadImageView headView;
            public ContactViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.member_name);
                headView = (HeadImageView) itemView.findViewById(R.id.member_head);
            }
        }

        /**
         * The list the adapter displays. It starts as a copy of the fragment's full list and is
         * overwritten by each filter result.
         */
        private List<GroupMemberData> members = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // This cast holds because createItemHolder only ever creates a ContactViewHolder.
            bindItemHolder((ContactViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
            return createItemHolder(viewGroup, viewtype);
        }

        public SearchContactAdapter(){
            members.clear();
            members.addAll(SearchContactFragment.this.members);
        }
        public ContactViewHolder createItemHolder(ViewGroup viewGroup, int viewtype) {
            final ContactViewHolder holder = new ContactViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.group_member_list_item, viewGroup, false));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //返回所选成员，用于添加@人
                    int position = holder.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the holder is not bound to a
                    // current item, for example during a pending data change. Such a click is
                    // ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Uses the filtered copy, so the position matches what is shown.
                    String mobile = members.get(position).getMobile();

                    // The name is read from the row's own view, which bindItemHolder filled with
                    // the same member's nick.
                    String name = ((TextView) v.findViewById(R.id.member_name)).getText().toString();
                    AtData data = new AtData();
                    data.membermobile = mobile;
                    // For a nick of "Lee", memberName becomes "@Lee " with a trailing space, ready
                    // to insert into a message.
                    data.memberName = "@"+name + " ";

                    Intent intent = new Intent();
                    intent.putExtra("atData", data);
                    ((IMGroupMemberListActivity)context).setResult(10001, intent);
                    ((IMGroupMemberListActivity)context).finish();
                }
            });

            return holder;
        }

        @Override
        public int getItemCount() {
            // The count comes from the filtered copy, so positions in the click handler and in
            // bindItemHolder index the same list.
            return members.size();
        }

        public void bindItemHolder(ContactViewHolder holder, int position){
            holder.nameView.setText(members.get(position).getNick());
            holder.headView.setMobile(members.get(position).getMobile());
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    List<GroupMemberData> result = new ArrayList<GroupMemberData>();
                    // Android runs performFiltering on a worker thread. It scans the fragment's
                    // full list, not the adapter's copy, so each keyword filters from all members
                    // rather than from the previous result.
                    for (GroupMemberData member : SearchContactFragment.this.members) {
                        // A member matches if its pinyin begins with the keyword or its nick
                        // contains it anywhere. For example, the keyword "zh" matches pinyin
                        // "zhangsan".
                        if (member.getPinyin().startsWith(charSequence.toString()) || member.getNick().contains(charSequence)) {
                            result.add(member);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = result.size();
                    filterResults.values = result;

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    List<GroupMemberData> result = (ArrayList<GroupMemberData>)filterResults.values;
                    // publishResults runs on the UI thread. The displayed list is replaced in
                    // place, then the adapter is notified.
                    members.clear();
                    members.addAll(result);

                    // The no-result view is made INVISIBLE rather than GONE, so it keeps its space
                    // in the layout.
                    if(filterResults.count ==0){
                        noResultView.setVisibility(View.VISIBLE);
                    }else{
                        noResultView.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }
}
