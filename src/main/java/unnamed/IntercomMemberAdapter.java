package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

/**
 * Grid of intercom avatars keyed by mobile number.
 */
public class IntercomMemberAdapter extends BaseAdapter {

    private ArrayList<String> mobiles;
    private LayoutInflater inflater;

    public IntercomMemberAdapter(Context context,ArrayList<String> mobiles) {
        super();
        inflater = LayoutInflater.from(context);
        this.mobiles=mobiles;
    }


    @Override
    public int getCount() {
        return (mobiles == null) ? 0 : mobiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null, not an exception.
        if(mobiles!=null && position < mobiles.size()) return mobiles.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        IntercomHolder holder;
        
        if (convertView == null) {
            holder = new IntercomHolder();
            view = inflater.inflate(R.layout.app_im_intercom_item, null);
            holder.avatar=(HeadImageView)view.findViewById(R.id.intercom_item_ImageView_head);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (IntercomHolder) view.getTag();
        }
        // Positions past the list get a placeholder background instead of an avatar. getCount
        // never reports such positions, so this only matters if the count is changed elsewhere.
        if(position<mobiles.size()) {
            holder.avatar.setMobile(mobiles.get(position));
        } else {
            holder.avatar.setImageResource(R.drawable.bg_intercom_mem_item);
        }
        return view;
    }

    static class  IntercomHolder {
        public HeadImageView avatar;
    }
}
