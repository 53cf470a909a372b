package com.ralreno.onloc.locqry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.List;

/**
 * The people of a location query that have no position: their short names (or mobile numbers
 * when the contacts do not know them), in a horizontal list.
 */
public class NoLocListAdapter extends RecyclerView.Adapter<NoLocListAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<String> mobiles;

    public NoLocListAdapter(Context context, List<String> mobiles) {
        this.inflater = LayoutInflater.from(context);
        this.mobiles = mobiles;
    }

    @Override
    public int getItemCount() {
        return mobiles.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.w_locqry_tomobiles_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.name = (TextView) view.findViewById(R.id.member_head);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String mobile = mobiles.get(position);
        MemberData member = LocQryActivity.org == null ? null : LocQryActivity.org.getMemberFromAllMembers(mobile);
        holder.name.setText(member == null ? mobile : member.getShowName());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
