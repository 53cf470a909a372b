/*
 * Shows friends in a multi-choice list with letter headers. The constructor builds an index of the
 * first position of each index key and one shared click listener. A row shows a header when the
 * uppercased first letter of its index differs from the previous row's letter. Its check mark
 * shows whether checkedMap holds the friend's mobile. A click only flips the icon and messages the
 * handler with 3003 and the friend, or 3004 and the mobile. The adapter never writes the map, and
 * setCheckedMap must be called before the first bind or click, since checkedMap starts null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.HashMap;
import java.util.List;

public class FriendChooserAdapter extends BaseAdapter {
	/**
	 * Maps each index key to the position of the first friend with that key; for keys "a", "a",
	 * "b" it holds a→0 and b→2.
	 */
	private HashMap<String, Integer> indexMap;
	/**
	 * Same length as the list, with only the first position of each key filled; for the example
	 * above it is {"a", null, "b"}.
	 */
	private String[] indexes;
	private List<FriendData> friends;
	private LayoutInflater inflater;
	private HashMap<String, Object> checkedMap;
	private Handler handler;
	
	public void setCheckedMap(HashMap<String, Object> checkedMap) {
		this.checkedMap = checkedMap;
	}

	
	
	public HashMap<String, Integer> getIndexMap() {
		return indexMap;
	}

	public List<FriendData> getFriends() {
		return friends;
	}

	/**
	 * Replaces the list without rebuilding indexMap or indexes, so getIndexMap still describes the
	 * list given to the constructor.
	 */
	public void setFriends(List<FriendData> friends) {
		this.friends = friends;
	}

	private void buildIndex() {
		indexMap = new HashMap<String, Integer>();
		// Reads friends.size(), so building the adapter with a null list throws, even though
		// getCount allows null.
		indexes = new String[friends.size()];

		for (int i = 0; i < friends.size(); i++) {
			String index = friends.get(i).index;
			if (!indexMap.containsKey(index)) {
				indexMap.put(index, i);
				indexes[i] = index;
			}
		}
	}

	private View.OnClickListener clickListener;

	private void createClickListener() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				// holder.position is rewritten on every bind, so a recycled view's tag always
				// points at the row it now shows.
				FriendData friend = friends.get(holder.position);

				Message msg = Message.obtain();
				// 3003: friend chosen, 3004: friend unchosen
				if (!checkedMap.containsKey(friend.mobile)) {
					msg.what = 3003;
					holder.checkBox
							.setImageResource(R.drawable.btn_check_on_normal);
					msg.obj = friend;
				} else {
					msg.what = 3004;
					holder.checkBox
							.setImageResource(R.drawable.btn_check_off_normal);
					msg.obj = friend.mobile;
				}
				handler.sendMessage(msg);
			}
		};
	}

	public FriendChooserAdapter(Context context, List<FriendData> friends,
			Handler handler) {
		inflater = LayoutInflater.from(context);
		this.friends = friends;
		this.handler = handler;
		buildIndex();
		createClickListener();
	}

	@Override
	public int getCount() {
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		FriendData friend = friends.get(position);

		if (converView == null) {
			converView = inflater.inflate(R.layout.choose_list_item, null);
			holder = new ViewHolder();
			holder.indexLayout = (RelativeLayout) converView
					.findViewById(R.id.indexLayout);
			holder.firstCharHint = (TextView) converView
					.findViewById(R.id.text_first_char_hint);
			holder.contentView = (TextView) converView
					.findViewById(R.id.content);
			holder.checkBox = (ImageView) converView
					.findViewById(R.id.addgroup_chooser);
			holder.headIcon = (HeadImageView) converView
					.findViewById(R.id.addgroup_icon);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		holder.position = position;
		char firstCharCurrent;
		// Only the previous row is compared, so the list must be sorted by index for each letter
		// to head one group. For "b", "B", "c", row 1 hides its header because both letters
		// uppercase to 'B'. Every index must be non-empty for charAt(0).
		if (position - 1 >= 0) {
			firstCharCurrent = friends.get(position - 1).index.charAt(0);
		} else {
			// The space makes row 0 always show a header, unless its index starts with a space.
			firstCharCurrent = ' ';
		}

		char firstCharNext = friend.index.charAt(0);
		firstCharCurrent = Character.toUpperCase(firstCharCurrent);
		firstCharNext = Character.toUpperCase(firstCharNext);

		if (firstCharNext != firstCharCurrent) {
			holder.indexLayout.setVisibility(View.VISIBLE);
			holder.firstCharHint.setText(String.valueOf(firstCharNext));
		} else {
			holder.indexLayout.setVisibility(View.GONE);
		}

		holder.contentView.setText(friend.contactName);
		holder.headIcon.setMobile(friend.mobile);

		if (checkedMap.containsKey(friend.mobile)) {
			holder.checkBox.setImageResource(R.drawable.btn_check_on_normal);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_check_off_normal);
		}

		// All rows share one listener, which tells rows apart through the ViewHolder tag.
		converView.setOnClickListener(clickListener);
		return converView;
	}

	public static class ViewHolder {
		RelativeLayout indexLayout;
		public TextView firstCharHint;
		public TextView contentView;
		public ImageView checkBox;
		public HeadImageView headIcon;
		public int position;
	}
}
