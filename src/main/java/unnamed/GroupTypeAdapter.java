/*
 * Lists group types, each row showing an image resource, a title and a description taken from
 * GroupTypeData.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.GroupTypeData;

import java.util.ArrayList;

public class GroupTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty initial list is replaced by the constructor argument, which is kept as given
     * rather than copied.
     */
    private ArrayList<GroupTypeData> groupTypes = new ArrayList<GroupTypeData>();

    public GroupTypeAdapter(Context context, ArrayList<GroupTypeData> groups) {
        this.context = context;
        this.groupTypes = groups;
    }

    @Override
    public int getCount() {
        // size() is called directly, so the constructor must receive a non-null list.
        return groupTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return groupTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up only for a newly inflated row; recycled rows read the holder
        // back from their tag.
        GroupTypeHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.group_type_list_item, null);
            holder = new GroupTypeHolder();

            holder.headImage = (ImageView) convertView.findViewById(R.id.GTL_headIV);
            holder.titleText = (TextView) convertView.findViewById(R.id.GTL_titleTV);
            holder.descText = (TextView) convertView.findViewById(R.id.GTL_descTV);
            convertView.setTag(holder);
        } else {
            holder = (GroupTypeHolder) convertView.getTag();
        }
        // typeImage is used as a drawable resource id.
        holder.headImage.setImageResource(groupTypes.get(position).typeImage);
        holder.titleText.setText(groupTypes.get(position).typeTitle);
        holder.descText.setText(groupTypes.get(position).typeDesc);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class GroupTypeHolder {
        ImageView headImage;
        TextView titleText;
        TextView descText;
    }
}
