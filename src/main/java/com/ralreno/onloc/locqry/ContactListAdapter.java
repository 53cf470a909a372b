/*
 * Feeds a ListView that shows one level of a department tree, with DepartmentData rows and
 * MemberData rows mixed in one untyped list. Clicking a row toggles the item's selection and
 * reports the change to the ContactChooserData singleton. Tapping a department's sub icon drills
 * down: the list contents are replaced in place with that department's sub-departments followed by
 * its members, and OnDeptChangeListener is told which department is now shown.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.DepartmentData;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
    /**
     * Rows in display order. The constructor replaces this default with the caller's list, so the
     * adapter and the caller edit the same object.
     */
    ArrayList datas = new ArrayList();
    Context context = null;
    /**
     * Assigned directly by the owner. It may be null, in which case drilling into a department
     * only refreshes the rows.
     */
    OnDeptChangeListener onDeptChangeListener;

    public ContactListAdapter(Context context, ArrayList datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after the list is refilled the same id refers to whatever
        // item now sits at that position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the ListView only hands back a
        // recycled view that was inflated for the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a DepartmentData counts as a member row (type 1), and getView casts
        // it to MemberData on that basis.
        Object data = datas.get(position);
        if (data instanceof DepartmentData) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object data = datas.get(position);
        Holder holder = null;
        View view = null;
        // Only a fresh view needs inflating. A recycled convertView already carries its Holder as
        // the tag and, because of the view types, comes from a row of the same kind. Holder fields
        // the layout lacks stay null: sub for member rows, head for department rows.
        if(convertView==null){
            holder = new Holder();
            if(data instanceof DepartmentData){

                view = LayoutInflater.from(context).inflate(R.layout.w_locqry_contactlist_dept_item,null);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.sub = (ImageView) view.findViewById(R.id.sub);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.w_locqry_contactlist_item,null);
                holder.name = (TextView) view.findViewById(R.id.member_name);
                holder.head = (TextView) view.findViewById(R.id.member_head);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            }
            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }
        if(data instanceof DepartmentData){
            final DepartmentData dept = (DepartmentData)data;
            holder.name.setText(dept.deptab);
            // The checkbox is set from the model on every bind, because a recycled view still
            // shows the previous row's check state.
            if(dept.isSelected()){
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // A new listener is set on each bind so that it captures this row's department rather
            // than the one the recycled view showed before.
            holder.sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DepartmentData deptData = (DepartmentData)data;
                    // Clearing and refilling in place keeps the shared list reference valid.
                    // Sub-departments come first, then members, the same order ContactListView
                    // uses for every level.
                    datas.clear();
                    datas.addAll(deptData.depts);
                    datas.addAll(deptData.members);

                    // This must run after the list is refilled, so the ListView re-reads the new
                    // count and rows.
                    notifyDataSetChanged();

                    if(onDeptChangeListener!=null) {
                        onDeptChangeListener.onDeptChange(deptData);
                    }
                }
            });
        } else {
            MemberData member = (MemberData)data;
            holder.name.setText(member.name);
            // The head label shows MemberData.getShowName of the name rather than the full name.
            holder.head.setText(MemberData.getShowName(member.name));
            if (member.isSelected){
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        // A final copy of the holder, so the anonymous listener can reach this row's checkbox.
        final Holder clickHolder = holder;
        // For a department, only the model changes via selecT; its checkbox is updated from
        // isSelected() the next time the row is bound. For a member, the checkbox is flipped here
        // together with member.select, so the row shows the change without a rebind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data instanceof DepartmentData){
                    DepartmentData dept = (DepartmentData)data;
                    if (dept.isSelected()){//已经选择了，取消选择
                        dept.selecT(false);
                    } else {//还没有选择，选择
                        dept.selecT(true);
                    }
                    // Department changes are reported with no argument; member changes pass the
                    // member itself.
                    ContactChooserData.getInstance().afterSelectedMembersChange();
                } else {
                    MemberData member = (MemberData)data;
                    if (member.isSelected){
                        clickHolder.checkBox.setChecked(false);
                        member.select(false);
                    } else {
                        clickHolder.checkBox.setChecked(true);
                        member.select(true);
                    }
                    ContactChooserData.getInstance().afterSelectedMembersChange(member);
                }
            }
        });
        return view;
    }

    /**
     * Cached child views for one row, stored as the row view's tag.
     */
    static class Holder {
        TextView name;
        TextView head;
        ImageView sub;
        CheckBox checkBox;
    }

    /**
     * Called after a drill-down with the department whose children now fill the list.
     */
    public interface OnDeptChangeListener{
        void onDeptChange(DepartmentData deptData);
    }
}
