/*
 * Shows a list of contact connections and fills each recycled row through a ViewHolder with an
 * avatar, a name, work info and a relationship line. The mode given at construction decides how
 * the relationship is worded, whether a mutual-friend count is added and which distance icon is
 * shown. setItems swaps the list without notifying observers, so callers refresh the view
 * themselves.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.List;

public class ConnectionsAdapter extends BaseAdapter {

    private Context context;
    private List<ConnectionsInfo> items;
    private LayoutInflater inflater;

    /**
     * Only 1 and 2 are handled; with any other value the relationship line stays empty and the
     * icon is not set.
     */
    private int mode; // 模式：1 或 2，决定关系说明与关系图标

    public ConnectionsAdapter(Context context, List<ConnectionsInfo> items, int mode) {
        this.context = context;
        this.mode = mode;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ConnectionsInfo> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConnectionsInfo info = items.get(position);
        View v;
        ViewHolder holder;
        // A view is inflated only when none is recycled, and its child views are cached in the tag
        // so scrolled rows skip the lookups.
        if (convertView == null) {
            v = inflater.inflate(R.layout.connections_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) v
                    .findViewById(R.id.connections_list_item_avatar);
            holder.avatarText = (TextView) v
                    .findViewById(R.id.connections_list_item_avatar_tv);
            holder.topText = (TextView) v
                    .findViewById(R.id.connections_list_item_top_txt);
            holder.topRightText = (TextView) v
                    .findViewById(R.id.connections_list_item_top_right_txt);
            holder.middleText = (TextView) v
                    .findViewById(R.id.connections_list_item_middle_txt);
            holder.middleRightText = (TextView) v
                    .findViewById(R.id.connections_list_item_middle_right_txt);
            holder.bottomText = (TextView) v
                    .findViewById(R.id.connections_list_item_bottom_txt);
            holder.bottomRightText = (TextView) v
                    .findViewById(R.id.connections_list_item_bottom_right_txt);
            holder.relationIcon = (ImageView) v
                    .findViewById(R.id.connections_list_item_relation);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // With no image URL the avatar becomes a text badge holding the last character of the
        // formatted name; a formatted name "王小明" shows "明". If the formatted name is empty, the
        // loading placeholder image is shown instead.
        if (TextUtils.isEmpty(info.image)) {
            holder.avatar.setVisibility(View.GONE);
            holder.avatarText.setVisibility(View.VISIBLE);
            if (! TextUtils.isEmpty(info.name)) {
                String name = StringUtils.formatName(info.name);
                if (! TextUtils.isEmpty(name)) {
                    String subStr = name.substring(name.length() - 1);
                    holder.avatarText.setText(subStr);
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatarText.setVisibility(View.GONE);

                    holder.avatar.setImageResource(R.drawable.avatar_img_loading);
                }
            }
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatarText.setVisibility(View.GONE);
            // With an image URL the text badge is hidden and the picture is loaded into the
            // avatar, with the loading drawable as placeholder.
            FaceHelper.loadPicByGlide(context, info.image, "",R.drawable.avatar_img_loading, holder.avatar);
        }

        if (!TextUtils.isEmpty(info.name)) {
            holder.topText.setText(info.name);
        }

        // The app-user suffix is added only when isoncon is exactly "1": workinfo "Engineer"
        // becomes "Engineer," followed by that localized string.
        StringBuilder workinfo = new StringBuilder(info.workinfo);
        if("1".equals(info.isoncon)) {
            workinfo.append(",");
            workinfo.append(context.getString(R.string.oncon_user));
        }
        holder.middleText.setText(workinfo.toString());

        StringBuilder bottom = new StringBuilder();
        // In mode 1 the relationship codes "1" and "2" map to localized phrases and any other
        // value is shown as it is; mode 2 always shows the raw value.
        if (mode == 1) {
            if ("1".equals(info.relationship)) {
                bottom.append(context.getString(R.string.connections_friend));
            } else if ("2".equals(info.relationship)) {
                bottom.append(context.getString(R.string.connections_you_in_his_contact));
            } else {
                bottom.append(info.relationship);
            }
        } else if (mode == 2) {
            bottom.append(info.relationship);
        }

        // The friend count is added only in mode 1, and only when it is neither empty nor "0"; for
        // friends "12" the line becomes the relationship, a comma, then the nums_of_friends format
        // with 12 filled in.
        if (!"0".equals(info.friends)) {
            if (mode == 1 ) {
                if (!TextUtils.isEmpty(info.friends) && !"0".equals(info.friends)) {
                    bottom.append(",");
                    bottom.append(String.format(context.getString(R.string.nums_of_friends),info.friends));
                }
            }
        }
        holder.bottomText.setText(bottom.toString());

        if (mode == 1) {
            holder.relationIcon.setImageResource(R.drawable.relation_dist1);
        } else if (mode == 2) {
            holder.relationIcon.setImageResource(R.drawable.relation_dist2);
        }
        return v;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        if (items == null) {
            return 0;
        }
        return items.size();

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView avatarText;
        TextView topText;
        TextView topRightText;
        TextView middleText;
        TextView middleRightText;
        TextView bottomText;
        TextView bottomRightText;
        ImageView relationIcon;
    }


}
