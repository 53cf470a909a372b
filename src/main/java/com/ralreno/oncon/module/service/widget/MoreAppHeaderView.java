package com.ralreno.oncon.module.service.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.module.service.ServiceGridmenuItemView;
import com.ralreno.oncon.widget.GridViewInScrollView;

import java.util.ArrayList;
import java.util.List;

import unnamed.RecommendAppAdapter;

/**
 * The head of the "more apps" list: the user's apps, the recently used apps and the recommended
 * apps, each a titled grid of four columns. A section without apps is hidden.
 */
public class MoreAppHeaderView extends LinearLayout {

    private final Section mySection;
    private final Section recentSection;
    private final Section recommendSection;

    public MoreAppHeaderView(Context context) {
        this(context, null);
    }

    public MoreAppHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mySection = new Section("我的应用");
        recentSection = new Section("最近使用");
        recommendSection = new Section("推荐应用");
    }

    public void setMyApp(List<PersonAppData> apps) {
        mySection.show(apps, new AppGridAdapter(apps));
    }

    public void setRecentApp(List<PersonAppData> apps) {
        recentSection.show(apps, new AppGridAdapter(apps));
    }

    public void setRecommendApp(List<AppsRecommendData> apps) {
        recommendSection.show(apps, new RecommendAppAdapter(getContext(), apps));
    }

    private class Section {
        final TextView title;
        final GridViewInScrollView grid;

        Section(String text) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            title = new TextView(getContext());
            title.setText(text);
            title.setTextColor(Color.DKGRAY);
            title.setPadding(pad, pad, pad, pad / 2);
            grid = new GridViewInScrollView(getContext());
            grid.setNumColumns(4);
            addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setVisibility(GONE);
            grid.setVisibility(GONE);
        }

        void show(List<?> apps, BaseAdapter adapter) {
            boolean any = apps != null && !apps.isEmpty();
            title.setVisibility(any ? VISIBLE : GONE);
            grid.setVisibility(any ? VISIBLE : GONE);
            grid.setAdapter(adapter);
        }
    }

    /** One ServiceGridmenuItemView cell per app. */
    private class AppGridAdapter extends BaseAdapter {
        private final List<PersonAppData> apps;

        AppGridAdapter(List<PersonAppData> apps) {
            this.apps = apps == null ? new ArrayList<PersonAppData>() : apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceGridmenuItemView cell = convertView instanceof ServiceGridmenuItemView
                    ? (ServiceGridmenuItemView) convertView : new ServiceGridmenuItemView(getContext());
            cell.setData(apps.get(position));
            return cell;
        }
    }
}
