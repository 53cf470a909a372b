/*
 * Shows a list of number strings as rows with a head image and the contact's display name. Row
 * views are reused through a ViewHolder kept in the view tag. The name resolver is fetched once
 * from ChatSessionManager in the constructor, and the caller's list is kept as given, so later
 * changes to it show after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class IntercomMemberNameAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private ArrayList<String> mobiles;
    private ContactNameResolver contactNames;

    public IntercomMemberNameAdapter(Context context, ArrayList<String> mobiles){
        inflater = LayoutInflater.from(context);
        this.mobiles = mobiles;

        this.contactNames = ChatSessionManager.getInstance().getContactHelper();
    }

    @Override
    public int getCount() {
        return  mobiles == null ? 0 : mobiles.size();
    }

    @Override
    public Object getItem(int position) {
        if(mobiles!=null&&position<mobiles.size()&&position>=0){
            return mobiles.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view==null){
            holder = new ViewHolder();
            // Inflating with a null parent means the layout params on the XML root are not applied
            // to the row.
            view = inflater.inflate(R.layout.app_im_groupsetting_item, null);

            holder.head = (HeadImageView) view.findViewById(R.id.groupsetting_item_ImageView_head);
            holder.name = (TextView) view.findViewById(R.id.groupsetting_item_TextView_name);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // getView assumes the list is non-null and the position is below getCount, which ListView
        // ensures.
        String mobile = mobiles.get(position);

        holder.head.setMobile(mobile);
        holder.name.setText(contactNames.getDisplayName(mobile));
        // The number is also stored under tag_onconid, separate from the holder tag, so other code
        // can read a row's number from its view.
        view.setTag(R.id.tag_onconid, mobile);

        return view;
    }

    static class ViewHolder{
        public HeadImageView head;
        public TextView name;
    }

}
