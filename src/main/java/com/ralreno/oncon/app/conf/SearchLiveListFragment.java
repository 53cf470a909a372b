/*
 * Searches a list of live members, matching a prefix of searchKey or a substring of name, and
 * shows the matches in a RecyclerView with a no-result label. A query that arrives before
 * setMembers is kept lowercased in pendingQuery and applied once the members arrive. Tapping a
 * result builds an AtData holding the member's mobile and an "@name " mention. It returns that to
 * the host, which must be an IMGroupMemberListActivity, with result code 10001 and then finishes
 * the host.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.List;

import com.ralreno.oncon.data.AtData;
import unnamed.LiveMember;

public class SearchLiveListFragment extends Fragment {

    private SearchAdapter adapter;
    private RecyclerView resultList;
    private TextView emptyView;

    private Context hostActivity;

    private String pendingQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_contact, container, false);

        emptyView = (TextView) v.findViewById(R.id.tv_no_result);
        resultList = (RecyclerView) v.findViewById(R.id.recy);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        hostActivity = context;
    }

    private List<LiveMember> members;


    /**
     * Must run after onCreateView, because resultList is used here. A new adapter is created on
     * every call, seeded with the full list so that every member shows before any filter runs.
     */
    public void setMembers(List<LiveMember> members) {

        this.members = members;


        adapter = new SearchAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultList.setLayoutManager(layoutManager);
        resultList.setHasFixedSize(true);
        resultList.setAdapter(adapter);

        // Replays a query that arrived before the members did.
        if(pendingQuery !=null)
            adapter.getFilter().filter(pendingQuery);
    }

    /**
     * Before members exist, only the latest query is kept. After that, an empty or null query is
     * ignored, so the rows from the previous filter stay on screen.
     */
    public void search(String query) {
        if(members==null) {
            pendingQuery = query.toLowerCase();
            return;
        }
        if(!TextUtils.isEmpty(query)) {
            adapter.getFilter().filter(query.toLowerCase());
        }
    }

    class SearchAdapter extends RecyclerView.Adapter implements Filterable {

        /**
         * The rows currently shown. It starts as the full member list and is replaced by each
         * filter result.
         */
        private List<LiveMember> items = new ArrayList<LiveMember>();
        public SearchAdapter(){
            items.clear();
            items.addAll(SearchLiveListFragment.this.members);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMemberHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMember((SearchMemberViewHolder) holder,position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public SearchMemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {

            final SearchMemberViewHolder holder = new SearchMemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.group_member_list_item, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder that is being removed has no adapter position, so the tap is
                    // ignored instead of indexing into the list.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String data = items.get(position).mobile;
                    TextView nameView = (TextView) view.findViewById(R.id.member_name);
                    // The name is read from the row's text, which bindMember set from the member's
                    // name.
                    String name = nameView.getText().toString();
                    AtData atData = new AtData();
                    atData.membermobile = data;
                    // For example, a row showing X produces the mention "@X " with a trailing
                    // space.
                    atData.memberName = "@"+name+" ";
                    Intent intent = new Intent();
                    intent.putExtra("atData", atData);
                    ((IMGroupMemberListActivity)hostActivity).setResult(10001,intent);
                    ((IMGroupMemberListActivity)hostActivity).finish();
                }
            });
            return holder;
        }

        public void bindMember(SearchMemberViewHolder holder, int position) {
            holder.nameView.setText(items.get(position).name);
            holder.headView.setMobile(items.get(position).mobile);
        }

        class SearchMemberViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private HeadImageView headView;

            public SearchMemberViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.member_name);
                headView = (HeadImageView) itemView.findViewById(R.id.member_head);
            }
        }

        private Filter filter;

        /**
         * The filter is built on the first call and reused afterwards.
         */
        @Override
        public Filter getFilter() {
            if (filter != null) {
                return filter;
            }
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    // Runs on Filter's worker thread and scans the fragment's full member list
                    // rather than items, so each query starts from all members. The query arrives
                    // lowercased from search, and both checks compare the text exactly as stored.
                    ArrayList<LiveMember> filtered = new ArrayList<LiveMember>();
                    for (LiveMember member : SearchLiveListFragment.this.members) {
                        if (member.searchKey.startsWith(charSequence.toString()) || member.name.contains(charSequence)) {
                            filtered.add(member);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.count = filtered.size();
                    results.values = filtered;
                    return results;
                }
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                    ArrayList<LiveMember> filtered = (ArrayList) filterResults.values;
                    items.clear();
                    items.addAll(filtered);

                    if (filterResults.count == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }

                    notifyDataSetChanged();
                }
            };
            return filter;
        }
    }



}
