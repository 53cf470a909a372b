package com.ralreno.oncon.module.service.widget.SmoothListView.Filter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The strip of app classes that heads the app list: a horizontal RecyclerView in a header row of
 * the list. The screen sets its adapter and shows it while the list is near its top.
 */
public class HeaderCategoryView {

    private final Activity activity;
    private final RecyclerView classView;
    private final LinearLayout root;

    public HeaderCategoryView(Activity activity) {
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        classView = new RecyclerView(activity);
        classView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        root.addView(classView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds the strip to list as a header row; data is the row's tag. */
    public void fillView(Object data, ListView list) {
        root.setTag(data);
        list.addHeaderView(root);
    }

    public void attachTo(Object data, ListView list) {
        fillView(data, list);
    }

    public RecyclerView getClassView() {
        return classView;
    }

    public RecyclerView getCategoryView() {
        return classView;
    }
}
