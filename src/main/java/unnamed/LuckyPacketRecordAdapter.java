/*
 * Shows lucky-packet records in a ListView, with two layouts chosen by viewMode. Received records
 * show the sender's contact name and a one-character type badge. Other modes hide the badge and
 * show the record's title or a type label, plus a claimed-count line. Fields are displayed as
 * queryMyCoupons fills them, so totalAmount carries the send time and status carries the total
 * amount.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.luckypacket.MyPacketView;

import java.util.ArrayList;

public class LuckyPacketRecordAdapter extends BaseAdapter {
	public LuckyPacketRecordAdapter(Context context, ArrayList<LuckyPacket> records, String viewMode) {
		this.context = context;
		this.records = records;
		this.viewMode = viewMode;
	}

	Context context;
	ArrayList<LuckyPacket> records;
	/**
	 * Defaults to "1", but the constructor always overwrites it. A null argument therefore stays
	 * null and falls into the non-received branch of getView.
	 */
	String viewMode = "1";

	@Override
	public int getCount() {
		// A null record list shows as an empty list rather than failing.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Only fresh rows are inflated and given a tag-held holder; recycled rows fetch the cached
		// holder instead.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.app_luckypacket_my_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) v.findViewById(R.id.name);
			holder.timeText = (TextView) v.findViewById(R.id.time);
			holder.moneyText = (TextView) v.findViewById(R.id.money);
			holder.descText = (TextView) v.findViewById(R.id.desc);
			holder.typeText = (TextView) v.findViewById(R.id.type);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		LuckyPacket record = records.get(position);
		if (MyPacketView.TYPE_RECEIVED.equals(viewMode)) {
			holder.typeText.setVisibility(View.VISIBLE);
			String name = ChatSessionManager.getInstance().getContactHelper().getNameByMobile(record.sendMobile);
			// The badge is the first character of the record's title, or of the special or lucky
			// label when the title is empty.
			if (TextUtils.isEmpty(record.count)) {
				if (LuckyPacket.TYPE_SPECIAL.equals(record.subType)) {
					holder.typeText.setText(context.getString(R.string.luckypacket_special).substring(0, 1));
				} else {
					holder.typeText.setText(context.getString(R.string.luckypacket_lucky).substring(0, 1));
				}
			} else {
				holder.typeText.setText(record.count.substring(0, 1));
			}
			holder.nameText.setText(name);
			holder.timeText.setText(record.totalAmount);
			holder.moneyText.setText(record.title + context.getString(R.string.luckypacket_yuan));
			// Cleared explicitly because a recycled row may still hold the other mode's claimed
			// text.
			holder.descText.setText("");
		} else {
			holder.typeText.setVisibility(View.GONE);
			//如果记录的名字为空，使用红包类型文案替代
			if (TextUtils.isEmpty(record.count)) {
				if (LuckyPacket.TYPE_SPECIAL.equals(record.subType)) {
					holder.nameText.setText(R.string.luckypacket_special);
				} else {
					holder.nameText.setText(R.string.luckypacket_lucky);
				}
			} else {
				holder.nameText.setText(record.count);
			}
			holder.timeText.setText(record.totalAmount);
			holder.moneyText.setText(record.status + context.getString(R.string.luckypacket_yuan));
			// The claimed text is formatted as claimed/total: userMobile "3" and creatorMobile "5"
			// give "3/5".
			holder.descText.setText(context.getString(R.string.luckypacket_has_received, record.userMobile + "/" + record.creatorMobile));
		}

		return v;
	}

	static class ViewHolder {
		TextView nameText, timeText, moneyText, descText, typeText;
	}
}
