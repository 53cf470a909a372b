package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Invite list with section headers and checkboxes; rows use index 0 for the mobile and index 3 for
 * the sort key, and rows with the same key should be next to each other.
 */
public class VideoConfMemberInviteAdapter extends BaseAdapter {

    private ArrayList<String[]> items;
    private LayoutInflater inflater;
    private ContactNameResolver contactNames;
    /**
     * Shared with the caller by reference, so clicks here change the caller's selection list
     * directly.
     */
    private ArrayList<String> selectedMembers;
    private HashMap<String, Integer> indexMap;
    private String[] sortKeys;
    Context context;

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    /**
     * Maps each distinct sort key to its first row for fast scrolling; only the first row of each
     * key fills its sortKeys slot.
     */
    private void buildIndex() {
        indexMap = new HashMap<>();
        sortKeys = new String[items.size()];

        for (int i = 0; i < items.size(); i++) {
            String item = getSortKey(items.get(i));
            if (!indexMap.containsKey(item)) {
                indexMap.put(item, i);
                sortKeys[i] = item;
            }
        }
    }

    private String getSortKey(String[] item) {
        return item[3];
    }

    public VideoConfMemberInviteAdapter(Context context, ArrayList<String[]> items, ArrayList<String> selectedMembers) {
        super();
        inflater = LayoutInflater.from(context);

        this.items = items;
        this.selectedMembers = selectedMembers;

        this.context = context;
        contactNames = ChatSessionManager.getInstance().getContactHelper();
       
        buildIndex();
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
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
        View view;
        InviteHolder holder;
        final String mobile = items.get(position)[0];
        if (convertView == null) {
            view = inflater.inflate(R.layout.app_im_group_videoconf_mem_invite_item, null);
            holder = new InviteHolder();
            holder.indexLayout = (RelativeLayout) view.findViewById(R.id.indexLayout);
            holder.firstCharHint = (TextView) view.findViewById(R.id.text_first_char_hint);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check);
            holder.avatar = (HeadImageView) view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (InviteHolder) view.getTag();
        }

        // Headers compare first letters ignoring case; position 0 compares with a space so it
        // always shows a header, and an empty key throws.
        char lastLetter = (position - 1 >= 0) ? getSortKey(items.get(position - 1)).charAt(0) : ' ';
        String currentItem = getSortKey(items.get(position));
        char currentLetter = currentItem.charAt(0);
        char upperLastLetter = Character.toUpperCase(lastLetter);
        char upperCurrentLetter = Character.toUpperCase(currentLetter);
       

        if (upperCurrentLetter != upperLastLetter) {
            holder.indexLayout.setVisibility(View.VISIBLE);
            if (context.getString(R.string.group_info_master).equalsIgnoreCase(currentItem)) {
                holder.firstCharHint.setText(R.string.group_info_master);
            } else {
                holder.firstCharHint.setText(String.valueOf(upperCurrentLetter));
            }
        } else {
            holder.indexLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText(contactNames.getDisplayName(mobile));
        
        String clearPhoneNumber = StringUtils.cleanPhoneNumber(mobile);
        holder.avatar.setMobile(clearPhoneNumber);

        // The checked state comes from selectedMembers on every bind because views are recycled.
        boolean in = false;
        for (String s : selectedMembers) {
            if (s.equals(mobile)) {
                in = true;
                break;
            }
        }

        if (in) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A new listener is set on every bind so it always captures this row's mobile and not the
        // one from an earlier use of the view.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view instanceof CheckBox) {
                    boolean checked = ((CheckBox) view).isChecked();
                    if (checked) {
                        // Adds with no check for duplicates; a remove call takes out only one
                        // copy.
                        selectedMembers.add(mobile);
                    } else {
                        selectedMembers.remove(mobile);
                    }
                }
            }
        });
        return view;
    }

    public static class InviteHolder {
        RelativeLayout indexLayout;
        public TextView firstCharHint;
        public TextView nameText;
        public CheckBox checkBox;
        public HeadImageView avatar;
    }
}
