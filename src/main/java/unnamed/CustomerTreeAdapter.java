/*
 * Binds a mixed list of department items and customers to a tree-style list view. Department rows
 * show a name and a right arrow. Customer rows show a head image tied to the mobile and, when the
 * customer's authority is "M" (any case), an edit button. That button starts CustomerEditActivity
 * for result with request code 100, passing the customer and the adapter's enterCode, deptId and
 * deptName, with null turned into empty text.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.contact.customer.CustomerEditActivity;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class CustomerTreeAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Raw list holding CustomerDeptItem and Customer objects; a row of any other type keeps
	 * whatever its recycled view last showed.
	 */
	ArrayList items;
	
	/**
	 * These public fields are read when the edit button is clicked, not when the row is bound, so
	 * values set after binding still reach the edit screen.
	 */
	public  String enterCode;
	public  String deptId;//部门ID
	public  String deptName;
	

	public CustomerTreeAdapter(Context context,ArrayList items){
		this.context=context;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getView and the unguarded
		// items.get below is never reached.
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return items!=null?items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if(v==null){
			v = LayoutInflater.from(context).inflate(R.layout.app_contact_customer_org_tree_item, null);
			holder =  new ViewHolder();
			holder.headImage = v.findViewById(R.id.head);
			holder.nameView = v.findViewById(R.id.name);
			holder.rightArrow = v.findViewById(R.id.right);
			holder.editButton =  v.findViewById(R.id.edit);
			v.setTag(holder);
		}else{
			holder =  (ViewHolder)v.getTag();
		}
		
		Object item = items.get(position);
		if(item instanceof CustomerDeptItem){
			holder.nameView.setText(((CustomerDeptItem) item).name);
			// Each branch sets the visibility of every view, because a recycled view may last have
			// shown the other kind of row.
			holder.headImage.setVisibility(View.GONE);
			holder.rightArrow.setVisibility(View.VISIBLE);
			holder.editButton.setVisibility(View.GONE);
		}
		else if(item instanceof Customer){
			holder.nameView.setText(((Customer) item).name);
			holder.headImage.setImageResource(R.drawable.qmen);
			holder.headImage.setVisibility(View.VISIBLE);
			holder.headImage.setMobile(((Customer) item).mobile);
			holder.rightArrow.setVisibility(View.GONE);
			// Only customers whose authority is "M" get an edit button; for any other value, or
			// null, it is hidden.
			if("M".equalsIgnoreCase(((Customer) item).authority)){
				
				holder.editButton.setVisibility(View.VISIBLE);
				// A new listener is set on every bind, replacing the one a recycled row held for
				// its previous customer.
				holder.editButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The context is cast to Activity when the button is clicked, so the
						// adapter must be built with an Activity. The result comes back to that
						// Activity with request code 100.
						Intent intent = new Intent(context, CustomerEditActivity.class);
						intent.putExtra("employee_key", (Customer)(item));
						intent.putExtra("enter_code",StringUtils.nullToEmpty(enterCode));
						intent.putExtra("dept_id", StringUtils.nullToEmpty(deptId));
						intent.putExtra("dept_name", StringUtils.nullToEmpty(deptName));
						((Activity) context).startActivityForResult(intent, 100);
					}
					
				});
				
			}
			else{
				holder.editButton.setVisibility(View.GONE);
			}
		}
		return v;
	}
	
	static class ViewHolder{
		HeadImageView headImage;
		TextView nameView;
		ImageView rightArrow;
		ImageView editButton;
	}
}
