/*
 * Lists friends under first-letter headers, each with a check icon, and reports check toggles to a
 * Handler supplied by the owner. buildIndex records the first position of each index letter for
 * jumping. getView shows a header where the letter changes and draws the check from
 * SelectionManager. The shared click listener posts 3003 with the FriendData to select, or 3004
 * with the mobile to deselect. The listener changes only the icon and never updates
 * SelectionManager itself; that is left to whatever handles the messages.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.HashMap;
import java.util.List;

public class FriendPickerAdapter extends BaseAdapter {
    public static interface SelectionListener {

    }

    private LayoutInflater inflater;

    private List<FriendData> friends;

    private View.OnClickListener itemClickListener;

    /**
     * Maps the first character of each friend's index to the position of the first friend with it,
     * e.g. indexes "A", "Al", "B" give {A:0, B:2}; keys keep their case.
     */
    private HashMap<String, Integer> indexMap;

    /**
     * Holds the key at each letter's first position and null at the others.
     */
    private String[] indexTitles;

    private Handler handler;

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    public List<FriendData> getFriends() {
        return friends;
    }

    public void setFriends(List<FriendData> friends) {
        // Only swaps the list; indexMap and indexTitles still reflect the list passed to the
        // constructor.
        this.friends = friends;
    }

    private void buildIndex() {
        indexMap = new HashMap<String, Integer>();
        indexTitles = new String[friends.size()];
        for (int i = 0; i < friends.size(); i++) {
            FriendData friend = friends.get(i);
            String indexChar;
            // Longer indexes contribute only their first character; an index of length 0 or 1 is
            // used as it is.
            if (friend.index.length() > 1) {
                indexChar = friend.index.substring(0, 1);
            } else {
                indexChar = friend.index;
            }

            if (!indexMap.containsKey(indexChar)) {
                indexMap.put(indexChar, i);
                indexTitles[i] = indexChar;
            }
        }
    }

    private void initListener() {
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag is its ViewHolder, whose position getView refreshed at
                // the last bind.
                ViewHolder holder = (ViewHolder) v.getTag();
                final FriendData friend = friends.get(holder.position);
                Message msg = Message.obtain();
                // Membership is checked by mobile number, so the mobile identifies a friend's
                // selection.
                if (!SelectionManager.getInstance().contains(friend.mobile)) {
                    // 3003 asks to select and carries the whole FriendData; 3004 asks to deselect
                    // and carries only the mobile.
                    msg.what = 3003;
                    // The icon flips immediately, before the handler runs.
                    holder.checkIcon.setImageResource(R.drawable.btn_check_on_normal);
                    msg.obj = friend;
                } else {
                    msg.what = 3004;
                    holder.checkIcon.setImageResource(R.drawable.btn_check_off_normal);
                    msg.obj = friend.mobile;

                }
                handler.sendMessage(msg);
            }
        };
    }

    public FriendPickerAdapter(Context context, List<FriendData> friends, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.friends = friends;
        this.handler = handler;
        // buildIndex needs the list assigned first; the listener is created once and shared by all
        // rows.
        buildIndex();
        initListener();
    }

    @Override
    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendData friend = friends.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choose_list_item, null);
            holder = new ViewHolder();
            holder.indexLayout = (RelativeLayout) convertView.findViewById(R.id.indexLayout);
            holder.firstCharHint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.addgroup_chooser);
            holder.iconView = (HeadImageView) convertView.findViewById(R.id.addgroup_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stored on every bind so the shared listener reads the row's current position, not the
        // one it was inflated for.
        holder.position = position;

        int lastPosition = position - 1;
        // Row 0 compares against a space, so it shows a header unless its own letter is a space.
        char lastFirstChar = ' ';

        if (lastPosition >= 0) {
            FriendData lastFriend = friends.get(lastPosition);
            lastFirstChar = lastFriend.index.charAt(0);
        }
        char firstChar = friend.index.charAt(0);
        lastFirstChar = Character.toUpperCase(lastFirstChar);
        // The comparison ignores case, so "a" and "A" fall under one header even though indexMap
        // keeps them apart.
        firstChar = Character.toUpperCase(firstChar);

        if (firstChar != lastFirstChar) {
            holder.indexLayout.setVisibility(View.VISIBLE);
            holder.firstCharHint.setText(String.valueOf(firstChar));
        } else {
            holder.indexLayout.setVisibility(View.GONE);
        }

        holder.contentView.setText(friend.contactName);
        holder.iconView.setMobile(friend.mobile);
        // The check is redrawn from SelectionManager on each bind, replacing any icon left on a
        // recycled row.
        if (SelectionManager.getInstance().contains(friend.mobile)) {
            holder.checkIcon.setImageResource(R.drawable.btn_check_on_normal);
        } else {
            holder.checkIcon.setImageResource(R.drawable.btn_check_off_normal);
        }

        // Set on the whole row, so tapping anywhere on it toggles the check.
        convertView.setOnClickListener(itemClickListener);

        return convertView;
    }

    public static class ViewHolder {
        RelativeLayout indexLayout;

        public TextView firstCharHint;

        public TextView contentView;

        public ImageView checkIcon;

        public HeadImageView iconView;

        public int position;
    }
}
