/*
 * Grid adapter for invited members that puts a fixed add tile at position 0 and each Item after
 * it, shifted by one. Rows recycle through an ItemHolder in the view tag; member cells show the
 * avatar from the item id, a display name and a cover label for items whose isDefaultCode is true.
 * The delete icon is never shown here.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

public class InvitedMemberAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ContactNameResolver nameFormatter;
    private List<Item> members;

    public InvitedMemberAdapter(Context context, List<Item> members) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.members = members;
        // The name resolver comes from ChatSessionManager's singleton instead of being created per
        // adapter as MeetingMemberAdapter does.
        this.nameFormatter = ChatSessionManager.getInstance().getContactHelper();
    }

    @Override
    public int getCount() {
        // Example: 3 members give 4 cells at positions 0 to 3. The add tile always keeps
        // position 0, so every member needs its own cell after it.
        if (members != null) {
            // one extra slot for the add button at position 0
            return members.size() + 1;
        }
        // A null list gives no cells at all, not even the add tile.
        return 0;
    }

    class ItemHolder {
        public HeadImageView headImage;
        public TextView nameView;
        public TextView coverView;
        public ImageView deleteIcon;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.app_meeting_member_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);

            holder = new ItemHolder();
            holder.headImage = (HeadImageView) view.findViewById(R.id.head);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.coverView = (TextView) view.findViewById(R.id.cover);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.delmem);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }

        int listSize = members.size();
        // Both overlays are reset on every bind so a recycled cell does not keep the cover or
        // delete icon of the member it showed before.
        holder.deleteIcon.setVisibility(View.GONE);
        holder.coverView.setVisibility(View.GONE);
        // The add tile loads icon_add through Glide with the application instance as its context
        // and clears the name.
        if (position == 0) {
            Glide.with(MyApplication.getInstance()).load(R.drawable.icon_add).into(holder.headImage);
            holder.nameView.setText("");
        } else {

            // Member cells read index position minus one; for example position 2 shows
            // members.get(1).
            final Item item = members.get(position - 1);
            holder.headImage.setMobile(item.id);
            holder.nameView.setText(nameFormatter.getDisplayName(item.id));
            if (item.isDefaultCode()) {
                holder.coverView.setVisibility(View.VISIBLE);
            } else {
                holder.coverView.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
