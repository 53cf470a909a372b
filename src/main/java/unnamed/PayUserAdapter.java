/*
 * Lists who grabbed a packet, one row per LuckyPacketGrabber. Each row is inflated once and reused
 * through ViewHolder. Each bind sets the avatar by number, the contact display name, the grab time
 * and the amount with the yuan suffix. It also shows a record icon on the current user's own row
 * and the badge for mostLucky grabbers.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadRoundImageView;

import java.util.ArrayList;

public class PayUserAdapter extends BaseAdapter {
    ArrayList<LuckyPacketGrabber> payUsers;
    Context context;

    public PayUserAdapter(Context context,
            ArrayList<LuckyPacketGrabber> payUsers) {
        this.context = context;
        this.payUsers = payUsers;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return null == payUsers ? 0 : payUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return null == payUsers ? null : payUsers.get(position);
    }

    @Override
    public long getItemId(int id) {
      
        // The position doubles as the row id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.app_luckypacket_payusers_item, null);
            holder = new ViewHolder();

            holder.head = (HeadRoundImageView) convertView
                    .findViewById(R.id.head);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money);
            holder.recordIcon = (ImageView) convertView
                    .findViewById(R.id.record);
            holder.mostLuckyLayout = (LinearLayout) convertView
                    .findViewById(R.id.mostLucky);
            convertView.setTag(holder);
        }

        else {
            // A reused row carries the holder that was stored when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        LuckyPacketGrabber user = payUsers.get(position);

        holder.head.setMobile(user.mobile);
        // Both branches are needed because a recycled row keeps its last visibility. INVISIBLE
        // keeps the icon's space in the layout.
        if (AccountData.getInstance().getBindphonenumber()
                .equals(user.mobile)) {
            holder.recordIcon.setVisibility(View.VISIBLE);
        } else {
            holder.recordIcon.setVisibility(View.INVISIBLE);
        }

        // A new ContactNameResolver is built on every bind, against the application instance.
        String name = new ContactNameResolver(MyApplication.getInstance())
                .getDisplayName(user.mobile);
        holder.nameText.setText(name);
        holder.timeText.setText(user.time);
        // For example, amount "1.50" is shown as "1.50" followed by the luckypacket_yuan string.
        holder.moneyText.setText(user.amount
                + context.getString(R.string.luckypacket_yuan));

        if (user.mostLucky) {
            holder.mostLuckyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mostLuckyLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        HeadRoundImageView head;
        TextView nameText;
        TextView timeText;
        TextView moneyText;
        ImageView recordIcon;
        LinearLayout mostLuckyLayout;

    }
}
