/*
 * Binds a sectioned member list for choosing lucky-packet recipients. Section titles go into a
 * title row, and each GroupMemberData goes into a row with an avatar, a nickname and a checkbox.
 * Checkbox state is read from the public selectedMembers map, which is keyed by mobile number.
 * Whoever toggles a selection must update that map and rebind the affected rows, or the change
 * will not show.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.HashMap;

/**
 * 红包群成员列表适配器
 */
public class LuckyPacketMemberAdapter extends SectionedListAdapter<GroupMemberData> {

    /**
     * Created once from the constructor's context and reused for every title and member row
     * inflation.
     */
    private LayoutInflater inflater;

    /*选中项*/
    public HashMap<String, GroupMemberData> selectedMembers;

    public LuckyPacketMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_tv_title_contact, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.app_luckypacket_member_list_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String title) {
        TitleViewHolder holder1 = (TitleViewHolder) holder;
        holder1.titleText.setText(title);

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, GroupMemberData member) {
        MemberViewHolder holder1 = (MemberViewHolder) holder;
        holder1.avatar.setMobile(member.getMobile());
        holder1.nameText.setText(member.getNick());
        // The signed-in user's own row hides its checkbox with INVISIBLE rather than GONE, so the
        // slot keeps its space and the row layout does not shift.
        if (AccountData.getInstance().getBindphonenumber().equals(member.getMobile())) {
            holder1.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder1.checkBox.setVisibility(View.VISIBLE);
        }
        // Checked state is set on every bind, in both branches, because a recycled holder still
        // carries the previous member's state. A null map leaves every box unchecked.
        if (selectedMembers != null && selectedMembers.containsKey(member.getMobile())) {
            holder1.checkBox.setChecked(true);
        } else {
            holder1.checkBox.setChecked(false);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder for member rows. Its child views are looked up once here and reused each time the row
     * is recycled for another member.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        HeadImageView avatar;
        TextView nameText;
        CheckBox checkBox;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatar = (HeadImageView) itemView.findViewById(R.id.member_head);
            nameText = (TextView) itemView.findViewById(R.id.member_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
