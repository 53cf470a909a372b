/*
 * Builds a breadcrumb row of department names, one TextView per level, and lets the user jump back
 * to an earlier level. addDept appends a crumb and restyles the crumb that was last as an
 * underlined coloured link. A click on any crumb but the last rebuilds the row up to that crumb by
 * replaying addDept, then reports the new current department through onDeptChangeListener. depts
 * and the child views stay in step, so child i shows depts entry i.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.DepartmentData;

import java.util.ArrayList;

public class ContactDeptGuideView extends LinearLayout {
    private ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();

    public ContactDeptGuideView(Context context) {
        super(context);
        init();

    }

    public ContactDeptGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ContactDeptGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    @RequiresApi
    public ContactDeptGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    private void init() {

    }

    /**
     * The first crumb has no separator and later ones start with " > ". Each crumb is tagged with
     * its position, so the click handler knows how far to cut back.
     */
    public void addDept(DepartmentData data) {
        String text = "";
        if(depts.size() == 0) {
            text = data.deptab;
        } else {
            text = " > " + data.deptab;
        }

        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        tv.setTag(R.id.idx, depts.size());

        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int idx = (int)view.getTag(R.id.idx);
                // Clicking the last crumb does nothing. For crumbs A, B, C, clicking A (idx 0)
                // copies the list, clears both the list and the views, and re-adds only A, which
                // becomes the current department.
                if(idx < depts.size() - 1) {
                    ArrayList<DepartmentData> ds = new ArrayList<>();
                    ds.addAll(depts);
                    depts.clear();
                    removeAllViews();
                    for(int i = 0; i <= idx; ++i) {
                        addDept(ds.get(i));
                    }
                    if(onDeptChangeListener != null) {
                        onDeptChangeListener.onDeptChange(getCurrDept());
                    }
                }
            }
        });

        // 处理是否可点
        if(depts.size() > 0) {
            // The crumb that was last until now is child currIdx. It is rewritten as HTML so it
            // looks like a link, and it keeps the " > " prefix unless it is the first crumb.
            int currIdx = depts.size() - 1;
            String s = "<font color='#18b4ed'><u>" + depts.get(currIdx).deptab + "</u></font>";
            if(currIdx != 0) {
                s = " > " + s;
            }
            TextView dtv = (TextView) getChildAt(currIdx);
            dtv.setText(Html.fromHtml(s));
        }

        // The list is appended only after the restyle, so depts.size() - 1 above still points at
        // the old last crumb.
        depts.add(data);
        addView(tv);

    }

    /**
     * Throws IndexOutOfBoundsException when no department has been added.
     */
    public DepartmentData getCurrDept() {
        return depts.get(depts.size()-1);
    }

    public OnDeptChangeListener onDeptChangeListener;

    public interface OnDeptChangeListener {
        void onDeptChange(DepartmentData currData);
    }
}
