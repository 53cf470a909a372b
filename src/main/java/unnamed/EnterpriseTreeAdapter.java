/*
 * Shows a flattened enterprise tree in which each EnterpriseBranch row is either a department or
 * an employee, indented according to its level. Both layouts live in one row view, and each bind
 * makes exactly one of them visible. A department row shows an expand or collapse icon and
 * "name(count)", and its arrow opens EnterpriseEditActivity. An employee row shows name, mobile
 * number, head image and a creator badge, and opens EmployeeDetailActivity. The two tree icons are
 * decoded once in the constructor and shared by all rows. The adapter reads its own branches
 * field, which is the same list passed to the ArrayAdapter constructor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.enterprise.EmployeeDetailActivity;
import com.ralreno.oncon.activity.enterprise.EnterpriseEditActivity;
import com.ralreno.oncon.activity.enterprise.EnterpriseEditTreeActivity;
import com.ralreno.oncon.data.EnterpriseBranch;
import com.ralreno.oncon.data.EnterpriseEmployee;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.RoundAngleImageView;

import java.util.ArrayList;

public class EnterpriseTreeAdapter extends ArrayAdapter {
	
	Context context;
	/**
	 * The constructor replaces this empty list with the caller's list. Because the reference is
	 * shared, the caller's later edits to that list appear after notifyDataSetChanged.
	 */
	ArrayList<EnterpriseBranch> branches = new ArrayList<EnterpriseBranch>();
	private LayoutInflater inflater;
	private Bitmap expandBitmap;
	private Bitmap collapseBitmap;
	
	public EnterpriseTreeAdapter(Context context, int resource, ArrayList<EnterpriseBranch> objects) {
		super(context, resource, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.branches = objects;
		collapseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tree_collapse);
		expandBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tree_expand);
	}
	
	@Override
	public int getCount() {
		return branches.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer rather than the branch, so callers must
		// index the list to get the row's data.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EnterpriseBranch branch = this.branches.get(position);
		EnterpriseTreeViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.enter_edit_item, null);
			holder = new EnterpriseTreeViewHolder();
			holder.deptLayout = (RelativeLayout)convertView.findViewById(R.id.departmentLayout);
			holder.employeeLayout = (RelativeLayout)convertView.findViewById(R.id.employeeLayout);
			holder.textView = (TextView)convertView.findViewById(R.id.text);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.mobileView = (TextView)convertView.findViewById(R.id.mobile);
			holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
			holder.deptArrowLayout = (RelativeLayout)convertView.findViewById(R.id.deptArrow);
			holder.iconMoreView = (ImageView)convertView.findViewById(R.id.icon_more);
			holder.employeeIconView = (RoundAngleImageView)convertView.findViewById(R.id.icon_employee);
			holder.authorityIcon = (ImageView)convertView.findViewById(R.id.authroityTV);
			convertView.setTag(holder);
		} else {
			holder = (EnterpriseTreeViewHolder)convertView.getTag();
		}
		
		int level = branch.level;
		// The left padding grows with depth as 15 + 25 × level pixels: level 0 gives 15 and level
		// 2 gives 65. Top and bottom padding are kept as they are.
		holder.iconView.setPadding(15 + 25*level, holder.iconView.getPaddingTop(),
				0, holder.iconView.getPaddingBottom());
		holder.textView.setText(branch.name + "(" + branch.empNumber + ")");
		if (branch.isDept) {
			holder.deptLayout.setVisibility(View.VISIBLE);
			holder.employeeLayout.setVisibility(View.GONE);
			// A collapsed department gets collapseBitmap and an expanded one gets expandBitmap.
			// The two checks cover every boolean value, so a recycled row always has its icon
			// reset.
			if (!branch.expanded) {
				holder.iconView.setImageBitmap(collapseBitmap);
			}else if (branch.expanded) {
				holder.iconView.setImageBitmap(expandBitmap);
			}
			// The listener captures this row's branch, so a recycled view opens the department it
			// now shows.
			holder.deptArrowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,EnterpriseEditActivity.class); 
					i.putExtra("key_dept",branch);
					context.startActivity(i);
				}
			});
		}else {
			holder.deptLayout.setVisibility(View.GONE);
			holder.employeeLayout.setVisibility(View.VISIBLE);
			// The employee layout uses the same indent formula, but its top and bottom padding are
			// copied from the department icon view.
			holder.employeeLayout.setPadding(15 + 25*level, holder.iconView.getPaddingTop(),
					0, holder.iconView.getPaddingBottom());
			// Every branch that is not a department must be an EnterpriseEmployee, or this cast
			// throws ClassCastException.
			final EnterpriseEmployee employee = (EnterpriseEmployee)branch;
			holder.nameView.setText(employee.name);
			holder.mobileView.setText(employee.mobile);
			// The cached head image is looked up by mobile number. When it is null, the default
			// drawable is set so a recycled row does not keep someone else's picture.
			Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(employee.mobile);
			if (headBitmap != null) {
				holder.employeeIconView.setImageBitmap(headBitmap);
			}else {
				holder.employeeIconView.setImageResource(R.drawable.reg_employeeicon_big);
			}
			
			// The badge appears only when the employee's mobile number equals the creator of the
			// enterprise held in the static EnterpriseEditTreeActivity.currentEnterprise. That
			// field and its creator must be set before any employee row binds.
			if (EnterpriseEditTreeActivity.currentEnterprise.creator.equals(employee.mobile)) {
				holder.authorityIcon.setVisibility(View.VISIBLE);
			}else {
				holder.authorityIcon.setVisibility(View.GONE);
			}
			
			holder.employeeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,EmployeeDetailActivity.class); 
					// branch and employee are the same object, so the detail screen receives the
					// employee.
					i.putExtra("employee_key",branch);
					context.startActivity(i);
				}
			});
		}

		return convertView;
	}
	
	class EnterpriseTreeViewHolder {
		RelativeLayout deptLayout;
		RelativeLayout employeeLayout;
		TextView textView;
		TextView nameView;
		TextView mobileView;
		ImageView iconView;
		ImageView iconMoreView;
		RoundAngleImageView employeeIconView;
		RelativeLayout deptArrowLayout;
		ImageView authorityIcon;
	}

}
