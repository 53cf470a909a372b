/*
 * Shows a friend list ordered by an index string, with a letter header above the first row of each
 * initial letter. buildIndex maps each upper-cased first letter to the position of its first
 * friend and is rerun by the constructor and setFriends before rows are drawn. getView decides
 * header visibility by comparing a row's initial with the previous row's, so header placement
 * relies on the list being grouped by initial.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.widget.EllipsizeTextView;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 好友列表
 */
public class FriendIndexAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FriendData> friends;
    Context context;

    private HashMap<String, Integer> sectionIndex;
    private String[] sectionLabels;

    public HashMap<String, Integer> getSectionIndex() {
        return sectionIndex;
    }

    private void buildIndex() {
        int i = 0;
        sectionIndex = new HashMap<String, Integer>();
        // sectionLabels is as long as the list but only filled at the first position of each
        // letter, leaving null elsewhere.
        sectionLabels = new String[friends.size()];
        for (i = 0; i < friends.size(); i++) {
            // Every friend needs a non-empty index, since substring(0, 1) throws on an empty
            // string; for index "bob" the key is "B".
            String k = friends.get(i).index.toUpperCase().substring(0, 1);
            // Only the first occurrence is stored, so for initials A, A, B the map holds A at 0
            // and B at 2.
            if (!sectionIndex.containsKey(k)) {
                sectionIndex.put(k, i);
                sectionLabels[i] = k;
            }
        }
    }

    public FriendIndexAdapter(Context context, List<FriendData> data) {
        inflater = LayoutInflater.from(context);
        friends = data;
        this.context = context;
        buildIndex();
        initViews();
    }

    /**
     * Rebuilds the index before notifying so the map handed out by getSectionIndex matches the new
     * list.
     */
    public void setFriends(List<FriendData> data) {
        friends = data;
        buildIndex();
        notifyDataSetChanged();
    }

    private void initViews() {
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
    
    public static class FriendItemHolder {
        RelativeLayout indexLayout;
        RelativeLayout signatureLayout;
        public TextView firstCharView;
        public TextView nameView;
        public HeadImageView avatarView;
        EllipsizeTextView signatureView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendData data = friends.get(position);
        View rowView = convertView;
        FriendItemHolder holder;
        if (null == rowView) {
            rowView = inflater.inflate(R.layout.friend_list_item, null);
            holder = new FriendItemHolder();
            holder.indexLayout = (RelativeLayout) rowView.findViewById(R.id.indexLayout);
            holder.signatureLayout = (RelativeLayout) rowView.findViewById(R.id.signatureLayout);
            holder.firstCharView = (TextView) rowView.findViewById(R.id.text_first_char_hint);
            holder.nameView = (TextView) rowView.findViewById(R.id.name);
            holder.avatarView = (HeadImageView) rowView.findViewById(R.id.icon);
            holder.signatureView = (EllipsizeTextView) rowView.findViewById(R.id.signatureTV);
            holder.signatureView.setMaxLines(2);
            rowView.setTag(holder);
        } else {
            holder = (FriendItemHolder) rowView.getTag();
        }
        char previous;
        // The first row compares against a space, so it gets a header for any letter initial.
        if (position - 1 >= 0) {
            previous = friends.get(position - 1).index.charAt(0);
        } else {
            previous = ' ';
        }
        char first = data.index.charAt(0);

        char previousIndex = Character.toUpperCase(previous);
        char firstChar = Character.toUpperCase(first);
        // Example: after "anna" a row with index "Adam" hides its header, while one with "bo"
        // shows "B".
        if (firstChar != previousIndex) {
            holder.indexLayout.setVisibility(View.VISIBLE);
            holder.firstCharView.setText(String.valueOf(firstChar));
        } else {
            holder.indexLayout.setVisibility(View.GONE);
        }

        holder.nameView.setText(data.contactName);
        // The avatar is looked up by the mobile after StringUtils.formatMobile.
        String mobile = StringUtils.formatMobile(data.mobile);
        holder.avatarView.setMobile(mobile);
        return rowView;
    }
}
