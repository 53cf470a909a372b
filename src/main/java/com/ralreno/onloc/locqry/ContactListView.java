/*
 * Composite view for browsing an organisation's department tree and selecting departments or
 * members. A ContactDeptGuideView is given each department entered and reports the current one.
 * The shared datas list shows that department's children through ContactListAdapter. Drilling in
 * through the adapter adds the department to the guide, and choosing a department in the guide
 * refills the list. Both paths then sync the select-all checkbox with the guide's current
 * department. setOrg loads the data under a synthetic root department that init adds to the guide
 * first.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.DepartmentData;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;

import java.util.ArrayList;

public class ContactListView extends LinearLayout {
    /**
     * The same list instance the adapter holds. This view and the adapter both clear and refill it
     * in place; reassigning it would detach it from the adapter.
     */
    ArrayList datas = new ArrayList();
    ContactListAdapter adapter;
    ListView listView;
    ContactDeptGuideView guideView;
    LinearLayout selectAllLayout;
    CheckBox selectAllCheckBox;

    /**
     * Synthetic top-level department with an empty deptid that holds the whole organisation. It is
     * created once in init and refilled by setOrg.
     */
    private DepartmentData rootDept;


    public ContactListView(Context context) {
        super(context);
        init();
    }

    public ContactListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi
    public ContactListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Order matters here. The root must be added to the guide before updSelectAllStatus runs,
     * because that method reads guideView.getCurrDept(). selectAllCheckBox only has to be found
     * before that final call, since the select-all listener reads it only on click.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.w_locqry_contactlist,this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new ContactListAdapter(getContext(),datas);
        adapter.onDeptChangeListener = new ContactListAdapter.OnDeptChangeListener() {
            @Override
            public void onDeptChange(DepartmentData newDept) {
                // Records the department entered through the adapter's sub icon; the adapter has
                // already refilled datas by this point.
                guideView.addDept(newDept);
                updSelectAllStatus();
            }
        };
        listView.setAdapter(adapter);

        guideView = (ContactDeptGuideView) findViewById(R.id.guide);
        guideView.onDeptChangeListener = new ContactDeptGuideView.OnDeptChangeListener() {
            @Override
            public void onDeptChange(DepartmentData newDept) {
                // Refills in the same order the adapter uses: sub-departments first, then members.
                datas.clear();
                datas.addAll(newDept.depts);
                datas.addAll(newDept.members);

                adapter.notifyDataSetChanged();

                updSelectAllStatus();
            }
        };

        rootDept = new DepartmentData();
        rootDept.deptid = "";
        rootDept.deptab = getResources().getString(R.string.contact);
        guideView.addDept(rootDept);
        //全选
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the opposite of what the checkbox currently shows, and it is
                // applied to the current department through selecT. The checkbox itself changes
                // only when updSelectAllStatus runs.
                boolean select = !selectAllCheckBox.isChecked();
                DepartmentData currDept = guideView.getCurrDept();
                currDept.selecT(select);
                ContactChooserData.getInstance().afterSelectedMembersChange();
            }
        });
        selectAllCheckBox = (CheckBox)findViewById(R.id.select_all_checkbox);
        updSelectAllStatus();
    }

    /**
     * Replaces the root's children with those of org and rebuilds the top level of the list. Each
     * child's parentDept is pointed at rootDept.
     */
    public void setOrg(Orgnization org){
        rootDept.depts.clear();
        rootDept.depts.addAll(org.depts);
        rootDept.members.clear();
        rootDept.members.addAll(org.members);
        for(MemberData member:rootDept.members){
            member.parentDept = rootDept;
        }
        for(DepartmentData dept:rootDept.depts){
            dept.parentDept = rootDept;
        }

        rootDept.computeMemNum();

        rootDept.updSelectedMemCount();

        // The root is marked selected only when newCount is non-zero and equals selectedMemCount.
        // The zero check stops 0 == 0 from marking an empty organisation as selected.
        if(rootDept.newCount != 0 && rootDept.newCount == rootDept.selectedMemCount){
            rootDept.isSelected = true;
        }
        // The top level shows the root's departments before its members, like every other level.
        datas.clear();
        datas.addAll(rootDept.depts);
        datas.addAll(rootDept.members);
        adapter.notifyDataSetChanged();
        updSelectAllStatus();
    }

    /**
     * Mirrors the current department's isSelected() into the select-all checkbox. It runs after
     * each navigation, after setOrg and at the end of init.
     */
    public void updSelectAllStatus() {
        final DepartmentData currDept =  guideView.getCurrDept();
        if(currDept.isSelected()){
            selectAllCheckBox.setChecked(true);
        } else{
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Deselects only the department the guide is currently on; clearRoot deselects starting from
     * the root.
     */
    public void clearCurrSelect() {
        DepartmentData currDept =  guideView.getCurrDept();
        currDept.selecT(false);
    }

    public void clearRoot() {
        rootDept.selecT(false);
    }
}
