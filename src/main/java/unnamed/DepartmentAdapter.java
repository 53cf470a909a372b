/*
 * Lists department names, one text row per department, reusing recycled rows through a holder kept
 * in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.DepartmentData;

import java.util.ArrayList;

public class DepartmentAdapter extends BaseAdapter {
    Context context;
    DepartmentData currentDept;
    ArrayList<DepartmentData> departments;

    /**
     * Replaces the list reference only; it does not call notifyDataSetChanged, so shown rows
     * change only when the view next rebinds them.
     */
    public void setDepartments(ArrayList<DepartmentData> departments) {
        this.departments = departments;
    }

    public DepartmentAdapter(Context context, ArrayList<DepartmentData> workDepartments) {
        this.context = context;
        this.departments = workDepartments;
    }

    /**
     * 需要展示的部门数量
     */
    @Override
    public int getCount() {
        return departments != null ? departments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return departments != null ? departments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View rowView = view;
        DepartmentItemHolder holder;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.activity_department_item, null);
            holder = new DepartmentItemHolder();
            holder.nameView = (TextView) rowView.findViewById(R.id.dep_name);
            rowView.setTag(holder);
        } else {
            holder = (DepartmentItemHolder) rowView.getTag();
        }
        // currentDept is overwritten on every bind, so it holds the department of the row bound
        // last, not a selected one.
        currentDept = departments.get(i);
        String name = currentDept.deptname;
        // A department named exactly "zs" is shown with the department_directly_person string
        // resource instead of its raw name; any other name goes to setText as is.
        if ("zs".equals(name)) {
            holder.nameView.setText(R.string.department_directly_person);
        } else {
            holder.nameView.setText(name);
        }
        return rowView;
    }

    static class DepartmentItemHolder {
        TextView nameView;
    }
}
