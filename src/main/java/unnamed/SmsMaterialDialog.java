/*
 * Shows a dialog for choosing MMS material: a camera button, a local-picture button and a list of
 * the FestivalMessages templates, each with its title, text and image. Tapping a button dismisses
 * the dialog and starts either the camera helper or the system image picker. Tapping a list row
 * dismisses it and sends the row position to the Handler given through setHandler. The constructor
 * builds the views first, then binds the listeners and the adapter, which reads templates from the
 * shared FestivalMessages instance.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

public class SmsMaterialDialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button photoButton;
	private Button localPictureButton;
	private Dialog dialog;
	/**
	 * Receives the pick message; setHandler must be called before a row is tapped, since the row
	 * listener sends to it without a null check.
	 */
	private Handler handler;
	private BaseActivity activity;
	private FestivalMessages messages;
	/**
	 * Used by the adapter to open each template image under the mms/ asset folder.
	 */
	private AssetManager assets;
	private ListView listView = null;

	public SmsMaterialDialog(BaseActivity activity) {
		this.activity = activity;
		assets = activity.getAssets();
		// initDialog must run first, because bindViews uses the buttons and list view it finds.
		initDialog();
		bindViews();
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
				R.layout.mas_mms_list, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 45 left and right, 120 top, 60 bottom.
		params.setMargins(45, 120, 45, 60);
		// requestWindowFeature must come before setContentView, or Android throws because content
		// was already added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, params);
		photoButton = (Button) view.findViewById(R.id.mas_photo_button);
		localPictureButton = (Button) view
				.findViewById(R.id.mas_local_picture_button);
		listView = (ListView) view.findViewById(R.id.im_thread_list__list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.dismiss();
				dialog.cancel();
				// tells the handler which MMS template was picked
				Message msg = new Message();
				// arg1 carries the tapped row position, which equals the template's index in
				// FestivalMessages.
				msg.what = 10086;
				msg.arg1 = arg2;
				handler.sendMessage(msg);
			}
		});
	}

	private void bindViews() {
		// messages must be set before setAdapter, since the list can ask the adapter for its count
		// as soon as the adapter is attached.
		messages = FestivalMessages.getInstance();
		photoButton.setOnClickListener(this);
		localPictureButton.setOnClickListener(this);
		listView.setAdapter(new MessageAdapter());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mas_photo_button) {
			dialog.dismiss();
			dialog.cancel();
			CameraPathHelper.startCamera(activity, 1);
		} else if (id == R.id.mas_local_picture_button) {
			dialog.dismiss();
			dialog.cancel();
			openImagePicker();
		}
	}
	
	/**
	 * Lets the user pick any image through another app; the result comes back to the activity's
	 * onActivityResult with request code 1002.
	 */
	public void openImagePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1002);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	class MessageAdapter extends BaseAdapter {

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
			// Item ids are simply the row positions.
			return arg0;
		}

		@Override
		public View getView(int position, View paramView,
				ViewGroup paramViewGroup) {
			// Inflates a fresh row on every call; if getMessage throws first, the passed-in view
			// is returned unchanged.
			View view = paramView;
			MessageViewHolder holder = new MessageViewHolder();
			try {
				FestivalMessage message = messages.getMessage(position);
				view = LayoutInflater.from(activity).inflate(
						R.layout.mms_model_listitem, null);
				holder.title = (TextView) view
						.findViewById(R.id.mms_model_title);
				holder.text = (TextView) view.findViewById(R.id.mms_model_text);
				holder.image = (ImageView) view.findViewById(R.id.mms_model_img);
				holder.title.setText(message.title);
				holder.text.setText(message.text);
				// Opens the image at mms/ plus imgName, for example mms/may_day.png; a missing
				// asset throws IOException, which is caught and printed, leaving the row without
				// an image.
				Bitmap bitmap = BitmapFactory.decodeStream(assets.open("mms/"
						+ message.imgName));
				holder.image.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		class MessageViewHolder {
			TextView title;
			TextView text;
			ImageView image;
		}

	}

}
