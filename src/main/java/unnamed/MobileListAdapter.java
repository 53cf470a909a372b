/*
 * Lists a contact's phone numbers with dial and message buttons, hiding them behind a placeholder
 * until setShowMobile(true) is called. getView attaches two shared listeners and tags their
 * buttons with the row position. Each listener maps that position back to the number and either
 * hands it with the contact name to CallHelperImpl or opens a chat with it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * 手机号的适配器
 *
 */
public class MobileListAdapter extends BaseAdapter {
    Context context;
    List<String> mobiles;
    boolean showMobile = false;
    String contactName;
    CallHelperImpl actionHelper;
    /**
     * context must be an Activity, since it is cast for CallHelperImpl; any other Context type
     * throws ClassCastException here.
     */
    public MobileListAdapter(Context context, List<String> mobiles,
            String contactName) {
        this.context = context;
        this.mobiles = mobiles;
        this.contactName = contactName;
        actionHelper = new CallHelperImpl((Activity)context);
    }

    @Override
    public int getCount() {
        return mobiles == null ? 0 : mobiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mobiles == null ? null : mobiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        MobileItemHolder holder;
        if (null == rowView) {
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.friend_detail_mobile, null);
            holder = new MobileItemHolder();
            holder.mobileView = (TextView) rowView
                    .findViewById(R.id.detail_mobile_tv);
            holder.dialView = (ImageView) rowView
                    .findViewById(R.id.detail_dial_mobile);
            holder.smsView = (ImageView) rowView
                    .findViewById(R.id.detail_sendmsg_mobile);
            rowView.setTag(holder);
        } else {
            holder = (MobileItemHolder) rowView.getTag();
        }
        String mobile = mobiles.get(position);
        // Listeners and tags are only set while numbers are shown; in hidden mode the buttons are
        // disabled, so they do not respond to clicks.
        if (showMobile) {
            holder.mobileView.setText(mobile);
            holder.dialView.setEnabled(true);
            holder.smsView.setEnabled(true);
            holder.dialView.setTag(R.id.tag_position, position);
            holder.dialView.setOnClickListener(dialListener);
            holder.smsView.setTag(R.id.tag_position, position);
            holder.smsView.setOnClickListener(smsListener);
        } else {
            holder.mobileView.setText(R.string.unpublic);
            holder.dialView.setEnabled(false);
            holder.smsView.setEnabled(false);
        }
        return rowView;
    }

    OnClickListener dialListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position tag set in getView, which indexes the current mobiles list.
            int position = (Integer) v.getTag(R.id.tag_position);
            String mobile = mobiles.get(position);
            actionHelper.callWithChoice(MobileListAdapter.this.contactName, mobile);
        }
    };

    OnClickListener smsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.tag_position);
            String mobile = mobiles.get(position);
            ChatSender.startChat(context, mobile, "");
        }
    };

    /**
     * Only flips the flag; rows already drawn keep their old state until the adapter is notified
     * or the list rebinds them.
     */
    public void setShowMobile(boolean show) {
        this.showMobile = show;
    }

    /**
     * Holds the number text and both action buttons found once per inflated row.
     */
    static class MobileItemHolder {
        TextView mobileView;
        ImageView dialView;
        ImageView smsView;
    }
}
