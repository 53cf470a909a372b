/*
 * Supplies the two row kinds of a sectioned RecyclerView list of group members. Title rows are
 * bound to a section string, and member rows show a head image and a nickname. Each kind has its
 * own create and bind hooks, overridden from SectionedListAdapter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.HeadImageView;

public class GroupMemberAdapter extends SectionedListAdapter<GroupMemberData> {

    private LayoutInflater inflater;

    public GroupMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // Inflates against parent without attaching, so the row picks up the parent's layout
        // params while RecyclerView does the attaching.
        View view = inflater.inflate(R.layout.item_tv_title_contact, parent, false);
        return new TitleHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.group_member_list_item, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder viewHolder, String data) {
        ((TitleHolder)viewHolder).titleText.setText(data);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, GroupMemberData data) {
        MemberHolder holder = (MemberHolder) viewHolder;
        // The head view receives the member's mobile number, not an image.
        holder.headImage.setMobile(data.getMobile());
        holder.nameText.setText(data.getNick());
    }

    /**
     * Caches a member row's head and name views.
     */
    class MemberHolder extends RecyclerView.ViewHolder {
        HeadImageView headImage;
        TextView nameText;

        public MemberHolder(View itemView) {
            super(itemView);
            headImage = (HeadImageView)itemView.findViewById(R.id.member_head);
            nameText = (TextView)itemView.findViewById(R.id.member_name);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.tv_title);
        }
    }
}
