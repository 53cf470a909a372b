/*
 * Renders a mixed list whose elements may be members, friends, groups or public accounts, all in
 * one row layout with a head image and three text views. getView picks a branch by the element's
 * runtime type and fills the name, department and position views and the head image from that
 * type's fields. Group and public account rows hide the position view, while member and friend
 * rows make it visible again. Resetting visibility matters because a row view can be recycled
 * across types.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter {
    private Context context;
    /**
     * A raw list so that elements of several data types can share it; an element matching none of
     * the four types leaves the row's views untouched.
     */
    private ArrayList items;

    public MemberAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_lv_item, null);
            holder = new SearchResultViewHolder();
            holder.head = (HeadImageView)convertView.findViewById(R.id.search_head);
            holder.nameView = (TextView)convertView.findViewById(R.id.search_name);
            holder.deptView = (TextView)convertView.findViewById(R.id.search_dep);
            holder.positionView = (TextView)convertView.findViewById(R.id.search_position);
            convertView.setTag(holder);
        } else {
        	holder = (SearchResultViewHolder) convertView.getTag();
        }

        // A position at or past the end does not throw; it logs a localized message under the
        // app's log tag and returns the row unchanged.
        if (position < items.size()) {
            if(items.get(position) instanceof MemberData) {
                MemberData memberData = (MemberData)items.get(position);
                holder.nameView.setText(memberData.name);

                // An empty department clears the view, so text left by the previous use of a
                // recycled row does not stay visible.
                if (StringUtils.isEmpty(memberData.deptname)) {
                    holder.deptView.setText("");
                } else {
                    holder.deptView.setText(memberData.deptname);
                }

                // Visibility is set again here because a recycled row may come from a group or
                // public account, whose branches hide this view.
                holder.positionView.setVisibility(View.VISIBLE);

                if (StringUtils.isEmpty(memberData.position)) {
                    holder.positionView.setText("");
                } else {
                    holder.positionView.setText(memberData.position);
                }

                holder.head.setMobile(memberData.mobile);

            } else if (items.get(position) instanceof FriendData) {
                FriendData friendData = (FriendData)items.get(position);

                holder.nameView.setText(friendData.contactName);
                holder.deptView.setText("");
                holder.positionView.setVisibility(View.VISIBLE);
                // A friend has no position, so the position slot shows the mobile number instead.
                holder.positionView.setText(friendData.mobile);

                holder.head.setMobile(friendData.mobile);
            } else if (items.get(position) instanceof SIXmppGroupInfo) {
                SIXmppGroupInfo groupInfo = (SIXmppGroupInfo)items.get(position);

                holder.nameView.setText(groupInfo.name);
                holder.deptView.setText("");
                holder.positionView.setVisibility(View.GONE);
                holder.positionView.setText("");

                // The group head is built from the group id and all member numbers rather than
                // from a single mobile number.
                holder.head.setGroupMobiles(groupInfo.groupid, groupInfo.getAllMembers());

            } else if (items.get(position) instanceof PublicAccountData) {
                PublicAccountData accountData = (PublicAccountData)items.get(position);
                holder.nameView.setText(accountData.name);
                holder.deptView.setText("");
                holder.positionView.setVisibility(View.GONE);
                holder.positionView.setText("");
                // The account id is passed where the other branches pass a mobile number.
                holder.head.setMobile(accountData.id);
            }
        } else {
            Logger.log(AppConfig2.logTag, context.getString(R.string.invalid_index));
        }

        return convertView;
    }
    
    static class SearchResultViewHolder {
    	HeadImageView head;
    	TextView nameView;
    	TextView deptView;
    	TextView positionView;
    }
    
}
