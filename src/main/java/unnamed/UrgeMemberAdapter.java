/*
 * Shows group members as rows with head image, display name and an urge button whose text and
 * background reflect each member's state. A member counts as arrived if in the arrived list, urged
 * if in the urged list, and unurged otherwise. Views are recycled through a ViewHolder, and names
 * come from the contact helper fetched once in the constructor.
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

public class UrgeMemberAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private ArrayList<String> mobiles;
    private ArrayList<String> urgedList;
    private ArrayList<String> urgeArrivedList;
    private ContactNameResolver contactNames;

    public UrgeMemberAdapter(Context context, ArrayList<String> mobiles, ArrayList<String> urged, ArrayList<String> arrived){
        inflater = LayoutInflater.from(context);
        this.mobiles = mobiles;
        this.urgedList = urged;
        this.urgeArrivedList = arrived;

        this.contactNames = ChatSessionManager.getInstance().getContactHelper();
    }

    @Override
    public int getCount() {
        return mobiles == null ? 0 : mobiles.size();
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
            view = inflater.inflate(R.layout.app_im_groupsetting_item, null);

            holder.head = (HeadImageView) view.findViewById(R.id.groupsetting_item_ImageView_head);
            holder.name = (TextView) view.findViewById(R.id.groupsetting_item_TextView_name);
            holder.urgeButton = (TextView) view.findViewById(R.id.urge);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        String mobile = mobiles.get(position);
        holder.head.setMobile(mobile);
        String name = contactNames.getDisplayName(mobile);
        holder.name.setText(name);
        view.setTag(R.id.tag_onconid, mobile);


        // The arrived list is checked first, so a number in both lists shows as arrived. Both
        // lists must be non-null. Every branch sets visibility, text and background, so a recycled
        // row never keeps another member's state.
        if(this.urgeArrivedList.contains(mobile)){
            holder.urgeButton.setVisibility(View.VISIBLE);
            holder.urgeButton.setText(R.string.urge_arrived);
            holder.urgeButton.setBackgroundResource(R.drawable.bg_urge_arrived);
        }else if(this.urgedList.contains(mobile)){
            holder.urgeButton.setVisibility(View.VISIBLE);
            holder.urgeButton.setText(R.string.urged);
            holder.urgeButton.setBackgroundResource(R.drawable.bg_urged);
        }else{
            holder.urgeButton.setVisibility(View.VISIBLE);
            holder.urgeButton.setText(R.string.urge2);
            holder.urgeButton.setBackgroundResource(R.drawable.bg_unurge);
        }



        return view;
    }

    static class ViewHolder{
        public HeadImageView head;
        public TextView name;
        TextView urgeButton;
    }

}
