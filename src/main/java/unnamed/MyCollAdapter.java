/*
 * Shows saved messages as list rows in one of four layouts: text, image, location or audio. The
 * layout is chosen from each item's contentType string, which is compared with
 * SIXmppMessage.ContentType ordinals. Every row shows an avatar, a title and the collection time.
 * Each layout then adds its own content: text, a decoded picture, location info or a voice
 * duration. Recycled rows keep their layout, because the list hands back only views of the same
 * view type.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MyCollData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.util.ArrayList;
import java.util.Date;

public class MyCollAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private MyCollHelper helper;
	private ArrayList<MyCollData> items;
	private ContactNameResolver nameResolver;
	private LinearLayout container = null;
	/**
	 * The list needs every value from getItemViewType to lie in 0..viewTypeCount-1; the four TYPE_
	 * constants fill that range exactly.
	 */
	private int viewTypeCount = 4;
	private final int TYPE_TEXT = 0;
	private final int TYPE_IMAGE = 1;
	private final int TYPE_LOC = 2;
	private final int TYPE_AUDIO = 3;

	public MyCollAdapter(Context context, ArrayList<MyCollData> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		helper = new MyCollHelper(AccountData.getInstance().getUsername());
		this.items = items;
		nameResolver = new ContactNameResolver(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// contentType holds the ordinal as a decimal string; an ordinal of 1 would match the
		// string "1".
		String type = items.get(position).contentType;
		String textType = SIXmppMessage.ContentType.TYPE_TEXT.ordinal() + "";
		String imageType = SIXmppMessage.ContentType.TYPE_IMAGE.ordinal() + "";
		String locType = SIXmppMessage.ContentType.TYPE_LOC.ordinal() + "";
		String audioType = SIXmppMessage.ContentType.TYPE_AUDIO.ordinal() + "";
		if (textType.equals(type)) {
			return this.TYPE_TEXT;
		} else if (imageType.equals(type)) {
			return this.TYPE_IMAGE;
		} else if (locType.equals(type)) {
			return this.TYPE_LOC;
		} else if (audioType.equals(type)) {
			return this.TYPE_AUDIO;
		}
		// Any other type is shown with the text layout.
		return this.TYPE_TEXT;
	}
	
	@Override
	public int getViewTypeCount() {
		return this.viewTypeCount;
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
		int type = getItemViewType(position);
		ViewHolder holder;
		// Each layout fills only the holder fields it owns, and the rest stay null; the binding
		// below touches only the fields for the same type.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_TEXT:
				convertView = inflater.inflate(R.layout.mycoll_lv_textitem, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.collTime = (TextView) convertView.findViewById(R.id.coll_time);
				convertView.setTag(holder);
				break;
			case TYPE_IMAGE:
				convertView = inflater.inflate(R.layout.mycoll_lv_picitem, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.picImage = (ImageView) convertView.findViewById(R.id.picimage);
				holder.collTime = (TextView) convertView.findViewById(R.id.coll_time);
				convertView.setTag(holder);
				break;
			case TYPE_LOC:
				convertView = inflater.inflate(R.layout.mycoll_lv_locitem, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.locInfo = (TextView) convertView.findViewById(R.id.content);
				holder.collTime = (TextView) convertView.findViewById(R.id.coll_time);
				convertView.setTag(holder);
				break;
			case TYPE_AUDIO:
				convertView = inflater.inflate(R.layout.mycoll_lv_voiceitem, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
				holder.collTime = (TextView) convertView.findViewById(R.id.coll_time);
				convertView.setTag(holder);
				break;
			// Cannot be reached, since getItemViewType only returns 0 to 3.
			default:
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A non-empty title gets the generic icon. Otherwise the sender's cached avatar is used,
		// falling back to the same icon, and the sender's resolved display name becomes the title.
		if (!TextUtils.isEmpty(items.get(position).title)) {
			holder.image.setImageResource(R.drawable.qmen);
			holder.title.setText(items.get(position).title);
		} else {
			Bitmap bitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(items.get(position).from);
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setImageResource(R.drawable.qmen);
			}
			String title = nameResolver.getDisplayName(items.get(position).from);
			holder.title.setText(title);
		}
		String time = items.get(position).collTime;
		// collTime is epoch milliseconds as a decimal string; Long.parseLong throws on null or on
		// any non-numeric value.
		long ftime = Long.parseLong(time);
		Date date = new Date(ftime);
		String displayTime = DateUtils.formatDate(date, "-");
		// The time text is only set when formatting yields something non-empty.
		if (!TextUtils.isEmpty(displayTime)) {
			holder.collTime.setText(displayTime);
		}
		if (type == this.TYPE_TEXT) {
			holder.content.setText(items.get(position).textContent);
		} else if (type == this.TYPE_IMAGE) {
			// The thumbnail is preferred and the full image is the fallback;
			// BitmapFactory.decodeFile returns null for an unreadable file, which leaves the
			// picture empty.
			String imagePath = TextUtils.isEmpty(items.get(position).thumbnailPath) ? items.get(position).imagePath : items.get(position).thumbnailPath;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			holder.picImage.setImageBitmap(bitmap);
		} else if (type == this.TYPE_LOC) {
			holder.locInfo.setText(items.get(position).locInfo);
		} else if (type == this.TYPE_AUDIO) {
			holder.voiceTime.setText(items.get(position).voiceTime);
		}
		return convertView;
	}

	/**
	 * One holder type serves all four layouts; only collTime, image, title and the fields of the
	 * row's own type are set.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView content;
		TextView collTime;
		ImageView picImage;
		TextView locInfo;
		TextView voiceTime;
	}
}
