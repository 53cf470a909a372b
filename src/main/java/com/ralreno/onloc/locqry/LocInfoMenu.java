/*
 * Panel that shows details of one chosen location: the person's name and short name, place name,
 * address and a description line. Above these sits a horizontal strip of LocInfo entries drawn by
 * LocInfosAdapter. setLocInfos fills the strip and resets its selection to the first entry.
 * setLocInfo fills the text fields and moves the strip's highlight when the person shown differs
 * from the selected entry. The question icon opens LocTypeActivity, and setType shows or hides the
 * trace section.
 */
package com.ralreno.onloc.locqry;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

public class LocInfoMenu extends LinearLayout {

    TextView head;
    TextView name;
    View divider;

    View loctype_q;

    LinearLayout headLL;
    View editPerson;
    View go2list;
    View tracePlay;

    TextView infoa;
    TextView infob;
    TextView infoc;

    LinearLayout traceLL;
    private RecyclerView toMobilesV;
    private LocInfosAdapter mAdapter;
    /**
     * Passed by reference to the adapter; setLocInfos refills it in place so the adapter sees the
     * new entries.
     */
    private List<LocInfo> locInfos = new ArrayList<>();
    private LocInfo locInfo;
    private int type = 0;

    public LocInfoMenu(Context context) {
        super(context);
        init();
    }

    public LocInfoMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LocInfoMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LocInfoMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(LocInfoMenu.this.getContext()).inflate(R.layout.w_locqry_menu, this);
        headLL = (LinearLayout) findViewById(R.id.head_ll);
        head = (TextView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        divider = findViewById(R.id.divider);

        loctype_q = findViewById(R.id.loctype_q);
        loctype_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LocInfoMenu.this.getContext(), LocTypeActivity.class);
                LocInfoMenu.this.getContext().startActivity(intent);
            }
        });

        editPerson = findViewById(R.id.edit_person);
        go2list = findViewById(R.id.go2list);
        tracePlay = findViewById(R.id.trace_play);
        infoa = (TextView) findViewById(R.id.loc_info_a);
        infob = (TextView) findViewById(R.id.loc_info_b);
        // Lets the address scroll inside its TextView when the text is longer than the view.
        infob.setMovementMethod(new ScrollingMovementMethod());
        infoc = (TextView) findViewById(R.id.loc_info_c);

        toMobilesV = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toMobilesV.setLayoutManager(linearLayoutManager);
        // The adapter keeps this same list object, so locInfos must be edited in place rather than
        // replaced.
        mAdapter = new LocInfosAdapter(this.getContext(), locInfos);
        toMobilesV.setAdapter(mAdapter);

        traceLL = (LinearLayout) findViewById(R.id.traceLL);
    }

    public void setLocInfos(List<LocInfo> infos){
        locInfos.clear();
        locInfos.addAll(infos);
        // Selection returns to the first entry on every new list; the notify call afterwards
        // redraws the highlight.
        mAdapter.selectedIdx = 0;
        mAdapter.notifyDataSetChanged();
    }

    public void setLocInfosItemClickListener(LocInfosAdapter.LocInfosItemClickListener locInfosItemClickListener) {
        mAdapter.setLocInfosItemClickListener(locInfosItemClickListener);
    }



    public LocInfo getLocInfo() {
        return locInfo;
    }

    /**
     * idx is the strip position to highlight. It is used only when locInfo has a non-empty empId
     * that differs from the empId of the currently selected entry, so showing the already selected
     * person again leaves the highlight alone. A null locInfo clears the names and shows the
     * no-data strings.
     */
    public void setLocInfo(LocInfo locInfo, int idx) {
        this.locInfo = locInfo;
        if(locInfo == null){
            head.setText("");
            name.setText("");
            infoa.setText(R.string.just_no_dataa);
            infob.setText(R.string.just_no_datab);
            infoc.setText(R.string.just_no_datac);
        } else {
            // The size check guards the get on selectedIdx; for example, an empty strip skips the
            // whole sync.
            if(locInfos != null && locInfos.size() >mAdapter.selectedIdx
                    && !TextUtils.isEmpty(locInfo.empId) && !locInfo.empId.equals(
                            locInfos.get(mAdapter.selectedIdx).empId)){
                mAdapter.selectedIdx = idx;
                mAdapter.notifyDataSetChanged();
            }
            name.setText(locInfo.empName);
            head.setText(locInfo.getShowName());
            // Both the place name and the address fall back to just_no_dataa when empty.
            infoa.setText(TextUtils.isEmpty(locInfo.poiName) ? getResources().getString(R.string.just_no_dataa) : locInfo.poiName);
            infob.setText(TextUtils.isEmpty(locInfo.formattedAddress) ? getResources().getString(R.string.just_no_dataa) : locInfo.formattedAddress);
            infoc.setText(locInfo.getLocDesc());
        }
    }

    public void setType(int type) {
        // Only 0 and 1 change visibility; any other value leaves traceLL as it is.
        if (type == 0) {
            traceLL.setVisibility(View.GONE);
        } else if (type == 1) {
            traceLL.setVisibility(View.VISIBLE);
        }
    }

}
