package com.ralreno.oncon.module.service.widget.DragGridView;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.module.service.ServiceGridmenuItemView;

import java.util.HashMap;
import java.util.List;

/**
 * The cells of the user's apps on the edit screen: the app with a remove mark in its corner.
 * The first two apps are fixed and carry no mark. params holds the screen's pending edits.
 */
public class DragAdapter extends RecyclerView.Adapter<DragAdapter.ViewHolder> {

    private static final int FIXED = 2;

    private final List<PersonAppData> apps;
    private final Context context;
    private final HashMap<String, String> params;

    public DragAdapter(List<PersonAppData> apps, Context context, HashMap<String, String> params) {
        this.apps = apps;
        this.context = context;
        this.params = params;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public PersonAppData appData;
        public final ServiceGridmenuItemView cell;
        public final TextView removeView;

        ViewHolder(FrameLayout root, ServiceGridmenuItemView cell, TextView removeView) {
            super(root);
            this.cell = cell;
            this.removeView = removeView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ServiceGridmenuItemView cell = new ServiceGridmenuItemView(context);
        root.addView(cell);
        TextView remove = new TextView(context);
        remove.setText("×");
        remove.setTextColor(Color.WHITE);
        remove.setBackgroundColor(0xFFE53935);
        remove.setGravity(Gravity.CENTER);
        int size = (int) (18 * context.getResources().getDisplayMetrics().density);
        root.addView(remove, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        return new ViewHolder(root, cell, remove);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.appData = apps.get(position);
        holder.cell.setData(holder.appData);
        // The cell's own click does nothing here: taps are read by the grid's touch listener.
        holder.cell.setClickable(false);
        holder.removeView.setVisibility(position < FIXED ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
