/*
 * Binds trial account entries to pop-up list rows, each showing a head image, a title and a name,
 * and reuses recycled rows through a holder stored in the view tag.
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
import com.ralreno.oncon.data.ExperienceAccountData;

import java.util.ArrayList;

/**
 * 体验账号的适配器
 */
public class ExperienceAccountAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ExperienceAccountData> accounts;

    /**
     * The list is kept by reference and must be non-null, because getCount and getItem read it
     * without a check.
     */
    public ExperienceAccountAdapter(Context context, ArrayList<ExperienceAccountData> accounts) {
        super();
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int arg0) {
        return accounts.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are simply positions, so they change if the list order changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ExperienceAccountHolder holder;
        if (null == rowView) {
            rowView = LayoutInflater.from(context).inflate(R.layout.experience_menu_pop_window_list_item, null);
            holder = new ExperienceAccountHolder();
            holder.headView = (ImageView) rowView.findViewById(R.id.EM_headIV);
            holder.titleView = (TextView) rowView.findViewById(R.id.EM_titleTV);
            holder.nameView = (TextView) rowView.findViewById(R.id.EM_nameTV);
            rowView.setTag(holder);
        } else {
            holder = (ExperienceAccountHolder) rowView.getTag();
        }
        // headImage is used as a drawable resource id; title and name are set as text.
        holder.headView.setImageResource(accounts.get(position).headImage);
        holder.titleView.setText(accounts.get(position).title);
        holder.nameView.setText(accounts.get(position).name);
        return rowView;
    }

    /**
     * Caches the three child views found once at inflation so later binds skip findViewById.
     */
    static class ExperienceAccountHolder {
        ImageView headView;
        TextView titleView;
        TextView nameView;
    }
}
