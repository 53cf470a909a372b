/*
 * Lists public accounts, each row showing a round head image keyed by the account id, the account
 * name, and an icon when is_auth equals "1". The inflater is created once in the constructor and
 * reused for every new row. The list is set only at construction; a null list is shown as empty.
 * Rows keep their views in a holder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;

public class PublicAccountSearchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PublicAccountData> accounts;

    /**
     * Obtained once from the constructor's context so getView does not look it up for every row.
     */
    private LayoutInflater inflater;


    public PublicAccountSearchAdapter(Context context, ArrayList<PublicAccountData> accounts) {
        this.context = context;
        this.accounts = accounts;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A single row layout serves every entry.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the Adapter constant for an ignored view type, so the list view does not keep
        // these rows for recycling and convertView will usually be null.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PublicAccountViewHolder holder;
        if (convertView == null) {
            holder = new PublicAccountViewHolder();

            convertView = inflater.inflate(R.layout.search_result_list_item, null);
            holder.headPic = (RoundHeadImageView) convertView.findViewById(R.id.headpic);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_TV);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.VIP_IV);

            convertView.setTag(holder);
        } else {
            holder = (PublicAccountViewHolder) convertView.getTag();

        }
        // The account id, not a phone number, is handed to the head image.
        holder.headPic.setMobile(accounts.get(position).id);
        holder.nameView.setText(accounts.get(position).name);

        // Only an is_auth of exactly "1" makes the icon visible; a null value does not throw
        // because equals is called on the literal.
        if ("1".equals(accounts.get(position).is_auth)) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public static class PublicAccountViewHolder {
        RoundHeadImageView headPic;
        ImageView vipIcon;
        TextView nameView;
    }

}
