/*
 * Supplies the rows of a list of addresses, each row showing the name with one phone number and,
 * below that, the district and the street address. setAddresses replaces the list by reference and
 * redraws the list. getView inflates a row only when no recycled view is passed in; otherwise it
 * reuses the holder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AddressData;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AddressData> addresses;
	
	public AddressAdapter(Context context, ArrayList<AddressData> addresses) {
        this.context = context;
        this.addresses = addresses;
    }
	
	/**
	 * The list is not copied, and getCount reads its size directly, so the list passed here must
	 * not be null.
	 */
	public void setAddresses(ArrayList<AddressData> addresses) {
		this.addresses = addresses;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // two text views are cached once in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.res_goods_address_list_item, null);
            holder = new AddressViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.detailView = (TextView)convertView.findViewById(R.id.detail_address);
            convertView.setTag(holder);
        } else {
        	holder = (AddressViewHolder) convertView.getTag();
        }
        
        // The mobile number wins over the telephone number, and if both are empty the row reads as
        // the name followed by ", " and nothing after it.
        String phone = "";
        if (!TextUtils.isEmpty(addresses.get(position).mobile)) {
        	phone = addresses.get(position).mobile;
        } else if (!TextUtils.isEmpty(addresses.get(position).telephone)) {
        	phone = addresses.get(position).telephone;
        }

        holder.nameView.setText(addresses.get(position).name + ", " + phone);
        // A newline joins the district and the address, so the detail view shows them on two
        // lines.
        holder.detailView.setText(addresses.get(position).district_zh_cn + "\n" + addresses.get(position).address);
        
		return convertView;
	}
	
	static class AddressViewHolder {
		TextView nameView;
		TextView detailView;
	}

}
