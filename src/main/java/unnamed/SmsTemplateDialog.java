/*
 * Shows a dialog that lists the body text of each FestivalMessages template. Tapping a row
 * dismisses the dialog and sends the row position to the Handler given through setHandler. The
 * list works like SmsMaterialDialog's but has no image buttons or pictures, and it reports picks
 * with what 10087 instead of 10086, so a handler receiving both can tell them apart.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

public class SmsTemplateDialog implements AdapterView.OnItemClickListener {

	private Dialog dialog;
	/**
	 * Must be set through setHandler before a row is tapped, because the row listener sends to it
	 * without a null check.
	 */
	private Handler handler;
	private BaseActivity activity;
	private FestivalMessages messages;
	private AssetManager assets;
	private ListView listView = null;

	public SmsTemplateDialog(BaseActivity activity) {
		this.activity = activity;
		assets = activity.getAssets();
		// initDialog must run before bindAdapter, which uses the list view it finds.
		initDialog();
		bindAdapter();
	}

	@SuppressWarnings("deprecation")
	public boolean isOwnerActivityFinishing() {
		Activity ownerActivity = dialog.getOwnerActivity();
		if (ownerActivity == null) {
			return false;
		}
		return ownerActivity.isFinishing();
	}

	@SuppressWarnings("deprecation")
	public void showDialog() {
		dialog.show();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@SuppressWarnings("deprecation")
	private void initDialog() {
		dialog = new Dialog(activity, android.R.style.Theme_Dialog);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.mas_sms_list, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 45 left and right, 120 top, 60 bottom.
		params.setMargins(45, 120, 45, 60);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, params);
		listView = (ListView) view.findViewById(R.id.sms_model_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.dismiss();
				dialog.cancel();
				// tells the handler which SMS template was picked
				Message msg = new Message();
				msg.what = 10087;
				// arg1 carries the tapped row position, which is also the index into
				// FestivalMessages.
				msg.arg1 = arg2;
				handler.sendMessage(msg);
			}
		});
	}

	private void bindAdapter() {
		// messages is set before setAdapter, so the adapter's getCount can read it as soon as the
		// adapter is attached.
		messages = FestivalMessages.getInstance();
		listView.setAdapter(new TemplateAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	class TemplateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.getCount();
		}

		@Override
		public Object getItem(int arg0) {
			return messages.getMessage(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View paramView,
				ViewGroup paramViewGroup) {
			// A fresh row is inflated on every call; if getMessage throws, the passed-in view is
			// returned unchanged.
			View view = paramView;
			TemplateViewHolder holder = new TemplateViewHolder();
			try {
				FestivalMessage message = messages.getMessage(position);
				view = LayoutInflater.from(activity).inflate(
						R.layout.sms_model_listitem, null);
				holder.title = (TextView) view.findViewById(R.id.sms_model_title);
				// Rows show only the template's body text, placed in the view whose id names a
				// title.
				holder.title.setText(message.text);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		class TemplateViewHolder {
			TextView title;
		}

	}


}
