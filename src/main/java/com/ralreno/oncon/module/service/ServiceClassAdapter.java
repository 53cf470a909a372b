/*
 * Shows app classes as text items. A class whose isShow flag is set gets a colored label and a
 * visible indicator, and taps report the item's index through selectListener. The adapter keeps
 * the caller's list object, so changes to that list appear after notifyDataSetChanged.
 */
package com.ralreno.oncon.module.service;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AppClassData;

import java.util.ArrayList;

public class ServiceClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<AppClassData> classes;
    public int selectedPosition = 0;
    public OnClassSelectListener selectListener;

    public ServiceClassAdapter(Context context, ArrayList<AppClassData> list) {
        this.context = context;
        this.classes = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_service_class_item, parent, false);
        return new ClassItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final AppClassData item = classes.get(position);
        ClassItemViewHolder classItemViewHolder = (ClassItemViewHolder) holder;
        classItemViewHolder.txt.setText(item.name);

        if (item.isShow) {
            classItemViewHolder.txt.setTextColor(Color.parseColor("#4563A5"));
            classItemViewHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            classItemViewHolder.txt.setTextColor(Color.BLACK);
            // INVISIBLE keeps the indicator's space, so item layout stays the same whether or not
            // the class is selected.
            classItemViewHolder.indicator.setVisibility(View.INVISIBLE);
        }

        ((ClassItemViewHolder) holder).position = position;

        // The click reads the position stored on the holder when it runs, so the tap reports the
        // position from the holder's latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until a listener is set.
                if (selectListener != null) {
                    selectListener.onClassSelected(((ClassItemViewHolder) holder).position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return classes == null ? 0 : classes.size();
    }

    static class ClassItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind and read by the click listener.
         */
        int position;

        @BindView(R.id.indicator)
        View indicator;
        @BindView(R.id.txt)
        TextView txt;

        public ClassItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public interface OnClassSelectListener {
        void onClassSelected(int position);
    }


}
