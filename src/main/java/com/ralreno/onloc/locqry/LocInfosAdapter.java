/*
 * Binds a list of LocInfo entries to a horizontal RecyclerView of short-name labels, one of which
 * is highlighted by selectedIdx. Tapping an item moves the highlight, redraws all items and passes
 * the tap to an optional listener. The list is held by reference, so the owner refills it and
 * calls notifyDataSetChanged itself.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * adapter
 */
public class LocInfosAdapter extends RecyclerView.Adapter<LocInfosAdapter.ViewHolder> {
    /**
     * Public so that the owning menu can reset or move it. It is not range-checked here; a value
     * past the end simply highlights nothing.
     */
    public int selectedIdx = 0;
    private List<LocInfo> mDatas;
    private LayoutInflater mInflater;
    private LocInfosItemClickListener locInfosItemClickListener;

    public interface LocInfosItemClickListener{
        void onItemClick(View view,int position);
    }

    public LocInfosAdapter(Context context, List<LocInfo> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    public void setLocInfosItemClickListener(LocInfosItemClickListener locInfosItemClickListener) {
        this.locInfosItemClickListener = locInfosItemClickListener;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        View view = mInflater.inflate(R.layout.w_locqry_tomobiles_item,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder's views are looked up once per created view rather than on every bind.
        viewHolder.mImg = (TextView) view
                .findViewById(R.id.member_head);
        viewHolder.divider = view
                .findViewById(R.id.divider);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        TextView mImg;
        View divider;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.mImg.setText(mDatas.get(position).getShowName());
        // With a single entry, both the label and the divider are hidden, so one person shows no
        // strip. The highlight is applied only when there are two or more entries.
        if(mDatas.size() == 1){
            viewHolder.mImg.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.mImg.setVisibility(View.VISIBLE);
            // Dividers appear only between items: with 3 entries, positions 0 and 1 show one and
            // position 2 hides it.
            if(position == mDatas.size() -1){
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            if(position == selectedIdx){
                viewHolder.mImg.setSelected(true);
            } else {
                viewHolder.mImg.setSelected(false);
            }
        }
        // The listener keeps the position from bind time. It stays correct because every selection
        // change here and every refill by the owner calls notifyDataSetChanged, which rebinds all
        // items.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIdx = position;
                notifyDataSetChanged();
                if(locInfosItemClickListener!=null) {
                    locInfosItemClickListener.onItemClick(viewHolder.itemView,position);
                }
            }
        });
    }

}
