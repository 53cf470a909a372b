/*
 * Lists enterprises, each row showing the enterprise name, a colored validation status and an edit
 * icon. getView recycles rows through an EnterpriseViewHolder kept in the view's tag. On each bind
 * it sets the icon's visibility from the enterprise's authority field and attaches a new click
 * listener. Tapping the icon opens EnterpriseEditTreeActivity with the enterprise as an extra when
 * a network is connected; otherwise it shows an alert with a single confirm button. The four
 * static codes are compared with validateStatus to pick the status text and color.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.enterprise.EnterpriseEditTreeActivity;
import com.ralreno.oncon.data.Enterprise;

import java.util.ArrayList;

public class EnterpriseListAdapter extends BaseAdapter {
	
    /**
     * These validateStatus codes are public, static and not final, so whatever values they hold at
     * bind time decide which status branch matches.
     */
    public static String VALIDATE_NO = "0";
    public static String VALIDATING = "1";
    public static String VALIDATE_PASS = "2";
    public static String VALIDATE_FAILED = "3";
    
	public Context context;
	public ArrayList<Enterprise> enterprises;
	/**
	 * Created once per adapter and queried inside the click handler, so connectivity is checked at
	 * the moment the icon is tapped, not when the row is drawn.
	 */
	NetworkInfoHelper networkChecker;
	
	public EnterpriseListAdapter(Context context, ArrayList<Enterprise> enterprises) {
		this.context = context;
		this.enterprises = enterprises;
		networkChecker = new NetworkInfoHelper(context);
	}
	
	@Override
	public int getCount() {
		return enterprises == null ? 0 : enterprises.size();
	}
	
	/**
	 * There is no bounds or null check here, so the position must fall within the current list.
	 */
	public Enterprise getEnterprise(int position){
		return enterprises.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getEnterprise(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Enterprise enterprise = enterprises.get(position);
    	EnterpriseViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.enter_validate_list_item, null);
			holder = new EnterpriseViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.enterpriseName);
			holder.statusView = (TextView)convertView.findViewById(R.id.validateStatus);
			holder.editIcon = (ImageView)convertView.findViewById(R.id.editIcon);
			convertView.setTag(holder);
		} else {
			holder = (EnterpriseViewHolder)convertView.getTag();
		}
		
		holder.nameView.setText(enterprise.enter_name);
		
		// Only an authority of "1" shows the icon. INVISIBLE, unlike GONE, keeps the icon's layout
		// space, so rows keep the same shape either way.
		if ("1".equals(enterprise.authority)) {
			holder.editIcon.setVisibility(View.VISIBLE);
		}else {
			holder.editIcon.setVisibility(View.INVISIBLE);
		}
		
		// A new listener is attached on every bind and captures this row's enterprise, so a
		// recycled row opens the enterprise it now shows, not the one it showed before.
		holder.editIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (networkChecker.isAnyNetworkConnected()) {
					Intent intent = new Intent(context, EnterpriseEditTreeActivity.class);
					// Passing the enterprise through putExtra requires the Enterprise type to be
					// Serializable or Parcelable.
					intent.putExtra("enter_info", enterprise);
					context.startActivity(intent);
				}else{
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.memo))
					.setMessage(context.getString(R.string.im_warning_network_check))
					.setPositiveButton(context.getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// The dialog's only button just cancels it; no retry is attempted.
							dialog.cancel();
						}
					}).show();
				}
			}
		});

		// A passed status uses the resource color, while failed, not-validated and validating
		// statuses are red. Any other value, including null, matches no branch and leaves the text
		// and color untouched, so a recycled row keeps the status of the enterprise it showed
		// earlier.
		if (VALIDATE_PASS.equals(enterprise.validateStatus)) {
			holder.statusView.setText(context.getString(R.string.enter_validate_pass));
			holder.statusView.setTextColor(context.getResources().getColor(R.color.reg_enterprise_status_color));
        }else if (VALIDATE_FAILED.equals(enterprise.validateStatus)) {
        	holder.statusView.setText(context.getString(R.string.enter_validate_unpass));
			holder.statusView.setTextColor(Color.RED);
        }else if (VALIDATE_NO.equals(enterprise.validateStatus)) {
        	holder.statusView.setText(context.getString(R.string.enter_validate_no));
			holder.statusView.setTextColor(Color.RED);
        }else if (VALIDATING.equals(enterprise.validateStatus)){
        	holder.statusView.setText(context.getString(R.string.enter_validateing));
			holder.statusView.setTextColor(Color.RED);
        }
		
		return convertView;
	}
    
    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class EnterpriseViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView editIcon;
    }

}
