package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

/**
 * Grid adapter for group members. When editable, extra add and remove tiles are added at the end,
 * marked by the plain strings "add" and "remove", which would clash with a member id that has the
 * same value.
 */
public class GroupSettingMemberAdapter extends BaseAdapter {

    /**
     * Holds the ids that get the role icon and are treated as owners in edit mode; displayItems
     * holds every tile in order.
     */
    private ArrayList<String> members = new ArrayList<>();
    private ArrayList<String> displayItems = new ArrayList<>();
    private LayoutInflater inflater;
    private final String addToken = "add";
    private final String removeToken = "remove";
    private ContactNameResolver contactNames;
    private boolean editable=false;

    public GroupSettingMemberAdapter(Context context, ArrayList<String> displayItems, ArrayList<String> members, boolean editable) {
        super();
        inflater = LayoutInflater.from(context);
        this.displayItems.clear();
        // Both lists are copied so the caller's lists are never changed when the extra tiles are
        // appended.
        this.displayItems.addAll(displayItems);
        this.members.clear();
        this.members.addAll(members);
        this.editable=editable;
       
        if(editable){
            // With a single display item only the add tile is shown, since there is no other
            // member to remove.
            if(this.displayItems.size()==1){
                this.displayItems.add(addToken);
            }else{
                this.displayItems.add(addToken);
                this.displayItems.add(removeToken);
            }
           
        }
        contactNames = ChatSessionManager.getInstance().getContactHelper();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return this.mode;
    }

    public enum Mode {
        NORMAL,
        EDIT;
    }

    private Mode mode = Mode.NORMAL;

    public GroupSettingMemberAdapter(Context context, ArrayList<String> displayItems, ArrayList<String> members) {
        // This constructor always makes the grid editable.
        this(context, displayItems, members, true);
    }

    @Override
    public int getCount() {
        return (displayItems == null) ? 0 : displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (displayItems != null && position < displayItems.size() && position >= 0) {
            return displayItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view;
        if (convertView == null) {
            holder = new ItemHolder();
            view = inflater.inflate(R.layout.app_im_groupsetting_item, null);
            holder.avatar = (HeadImageView) view.findViewById(R.id.groupsetting_item_ImageView_head);
            holder.closeIcon = (ImageView) view.findViewById(R.id.groupsetting_item_ImageView_close);
            holder.roleIcon = (ImageView) view.findViewById(R.id.role);
            holder.nameText = (TextView) view.findViewById(R.id.groupsetting_item_TextView_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }
        String displayItem = displayItems.get(position);
        // Tile types are told apart by string equality with the marker tokens; every branch sets
        // the role icon so recycled views do not keep the old state.
        if (displayItem.equals(addToken)) {
            Glide.with(MyApplication.getInstance()).load(R.drawable.icon_add).into(holder.avatar);
            holder.nameText.setText("");
            holder.roleIcon.setVisibility(View.INVISIBLE);
        } else if (displayItem.equals(removeToken)) {
            Glide.with(MyApplication.getInstance()).load(R.drawable.icon_remove).into(holder.avatar);
            holder.nameText.setText("");
            holder.roleIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.avatar.setMobile(displayItem);
            holder.nameText.setText(contactNames.getDisplayName(displayItem));
            if (this.members.contains(displayItem)) {
                holder.roleIcon.setVisibility(View.VISIBLE);
            } else {
                holder.roleIcon.setVisibility(View.INVISIBLE);
            }
        }
        // Visibility of the close icon and avatar is set again in every mode because recycled
        // views keep whatever the last bind left.
        switch (mode) {
            case EDIT:
                holder.closeIcon.setVisibility(View.VISIBLE);
                if (displayItem.equals(addToken)) {
                    // In edit mode the add tile is hidden completely, so no member can be added
                    // while removing.
                    holder.avatar.setVisibility(View.INVISIBLE);
                    holder.closeIcon.setVisibility(View.INVISIBLE);
                } else if (displayItem.equals(removeToken)) {
                    holder.closeIcon.setVisibility(View.INVISIBLE);
                    holder.avatar.setVisibility(View.VISIBLE);
                } else if (this.members.contains(displayItem)
                        || displayItem.equals(AccountData.getInstance().getBindphonenumber())) {
                    //显示群主时不显示删除按钮,当前用户也不显示删除按钮
                    if (displayItem.equals(AccountData.getInstance().getBindphonenumber())) {
                        holder.closeIcon.setVisibility(View.INVISIBLE);
                        holder.avatar.setVisibility(View.VISIBLE);
                    } else {
                        holder.closeIcon.setVisibility(View.INVISIBLE);
                        holder.avatar.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                }
                break;
            case NORMAL:
            default:
                holder.closeIcon.setVisibility(View.INVISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);
                break;
        }
        return view;
    }

    public void refresh(ArrayList<String> displayItems, ArrayList<String> members) {
        this.displayItems.clear();
        this.displayItems.addAll(displayItems);
        this.members.clear();
        this.members.addAll(members);
        if(editable){
            // When only one item is left, edit mode is forced back to normal, since the remove
            // tile is gone and there is nothing left to delete.
            if(this.displayItems.size()==1){
                this.displayItems.add(addToken);
                mode=Mode.NORMAL;
            }else{
                this.displayItems.add(addToken);
                this.displayItems.add(removeToken);
            }
        }
        super.notifyDataSetChanged();
    }

    static class ItemHolder {
        public HeadImageView avatar;
        public ImageView closeIcon;
        public TextView nameText;
        public ImageView roleIcon;
    }
}
