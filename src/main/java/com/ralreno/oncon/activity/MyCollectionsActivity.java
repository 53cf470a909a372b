/*
 * Lists the signed-in account's saved collection items (text, image, location and voice) from a
 * MyCollHelper store, opens a matching detail screen on tap, and on long-press deletes one item or
 * all of them. The shared collections list backs the adapter: deletes and searches change it in
 * place and notify the adapter, while reloads replace both the list and the adapter. A title-bar
 * menu opens the add screens or picks or shoots an image, and onActivityResult stores that image
 * as a new item. Search filters items by number, display name or text and sets searchMode to 1, so
 * Back restores the full list. When AppConfig.collectionChanged is set on resume, message 1001
 * makes the handler reload on the main thread and clear the flag.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MyCollData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import unnamed.AppConfig;
import unnamed.DensityUtil;
import unnamed.StringUtils;
import unnamed.MyCollAdapter;
import unnamed.ChatMessageUtils;
import unnamed.CameraPathHelper;
import unnamed.ContactNameResolver;
import unnamed.OnconServiceClient;
import unnamed.ButtonPopupWindow;
import unnamed.MyCollMenuPopupWindow;

public class MyCollectionsActivity extends BaseActivity implements
		OnEditorActionListener {
	private ListView listView;
	private MyCollHelper dbHelper;
	/**
	 * Held by the adapter, so in-place edits need notifyDataSetChanged, while assigning a new list
	 * also needs a new MyCollAdapter set on the list view.
	 */
	private ArrayList<MyCollData> collections;
	private MyCollAdapter adapter;
	private MyCollMenuPopupWindow menuPopup;
	/**
	 * Reused for every image collected here; each insert overwrites its fields and gives it a
	 * fresh UUID id.
	 */
	private SIXmppMessage pendingMessage;
	ArrayList<String> numberLabels;
	String[] longPressItems;
	AlertDialog.Builder itemDialogBuilder;

	final int typeCount = 4;
	final int typeText = 0;
	final int typeImage = 1;
	final int typeLocation = 2;
	final int typeVoice = 3;
	String[] menuItems;

	private ContactNameResolver nameResolver;
	private EditText searchInput;

	private ImageView searchCancelButton;
	/**
	 * 0 while the full list is shown, 1 after a search; onKeyDown reads it to decide what Back
	 * does.
	 */
	int searchMode = 0;
	private ButtonPopupWindow pickPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collections);
		dbHelper = new MyCollHelper(AccountData.getInstance().getUsername());
		numberLabels = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			numberLabels.add(Integer.toString(i));
		}
		listView = (ListView) findViewById(R.id.mycoll_lv);

		pendingMessage = new SIXmppMessage();
		itemDialogBuilder = new AlertDialog.Builder(this);
		menuItems = getResources().getStringArray(R.array.msg_media_item_menu);
		// The long-press dialog offers only the first two menu entries, and their indices 0 and 1
		// are the actionIndex values that handleLongPressAction treats as delete-one and
		// delete-all.
		longPressItems = new String[] { menuItems[0], menuItems[1] };
		// When this query returns null, no adapter is set on the list.
		collections = dbHelper.queryAllMessageOfThread();
		if (collections != null) {
			adapter = new MyCollAdapter(MyCollectionsActivity.this, collections);
			listView.setAdapter(adapter);
		}

		// search
		this.nameResolver = new ContactNameResolver(this);
		this.searchInput = (EditText) findViewById(R.id.search_word);
		this.searchInput.setHint(R.string.search);
		this.searchCancelButton = (ImageView) findViewById(R.id.search_bar_cancel);
		this.searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The watcher only shows the cancel icon while the field has text; the search itself runs
		// from the keyboard action or the search button.
		this.searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(s.toString())) {
					searchCancelButton.setVisibility(View.GONE);
				} else {
					searchCancelButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		this.searchInput.setOnEditorActionListener(this);
		setupListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppConfig.collectionChanged) {
			// Empties the current list at once; the thread only posts message 1001, so the
			// database query and adapter rebuild run in the handler on the main thread.
			collections.removeAll(collections);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = 1001;
					handler.sendMessage(message);
				}
			}).start();
		}

	}

	private void setupListeners() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's view type picks the branch: 0 text, 1 image, 2 location, 3 voice;
				// any other value opens nothing.
				int contentType = adapter.getItemViewType(position);
				Intent intent;
				Bundle bundle;
				switch (contentType) {
				case 0:
					// text click
					intent = new Intent(MyCollectionsActivity.this,
							MyCollTextActivity.class);
					bundle = new Bundle();
					bundle.putString("from", collections.get(position).from);
					if (collections.get(position).groupName != null
							|| !"".equals(collections.get(position).groupName)) {
						bundle.putString("groupname",
								collections.get(position).groupName);
					}

					String title = collections.get(position).title;
					if (!TextUtils.isEmpty(title)) {
						bundle.putString("title", title);
					}
					bundle.putString("textdetail",
							collections.get(position).textContent);
					// The numeric time is passed as a string by concatenation, as is done again
					// for the voice case.
					bundle.putString("time", "" + collections.get(position).time);
					bundle.putString("colltime",
							collections.get(position).collTime);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 1:
					// pic click
					intent = new Intent(MyCollectionsActivity.this, Fc_ImageBatchShowActivity.class);
					bundle = new Bundle();
					bundle.putString("filepath", collections.get(position).imagePath);
					
					String fileid = collections.get(position).imageFileId;
					// Adds OnconServiceClient.fileBasePath unless the id is empty or already
					// starts with it, so the prefix is never doubled; an id "abc" becomes
					// fileBasePath + "abc".
					if (TextUtils.isEmpty(fileid) || fileid.startsWith(OnconServiceClient.fileBasePath))
						bundle.putString("fileid", fileid);
					else
						bundle.putString("fileid", OnconServiceClient.fileBasePath + fileid);

					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 2:
					// loc content
					String[] str = ChatMessageUtils
							.parseLocationInfo(collections.get(position).textContent);
					intent = new Intent(MyCollectionsActivity.this,
							LocationQueryActivity.class);
					intent.putExtra("LONGITUDE", str[1]);
					intent.putExtra("LATITUDE", str[2]);
					intent.putExtra("ADDRESS", str[0]);
					startActivity(intent);
					break;
				case 3:
					// voice click
					intent = new Intent(MyCollectionsActivity.this,
							MyCollVoiceActivity.class);
					Bundle bundlevoice = new Bundle();
					bundlevoice.putString("from", collections.get(position).from);
					bundlevoice.putString("groupname", collections.get(position).groupName);
					bundlevoice.putString("audiopath",
							collections.get(position).voicePath);
					bundlevoice.putString("audioFileId",
							collections.get(position).voiceFileId);
					bundlevoice.putString("time", ""
							+ collections.get(position).time);
					bundlevoice.putString("colltime",
							collections.get(position).collTime);
					// Besides the separate fields, the voice screen also gets the whole item as a
					// Serializable extra.
					bundlevoice.putSerializable("myCollData",
							collections.get(position));
					intent.putExtras(bundlevoice);
					startActivity(intent);
					break;
				}

			}

		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The one builder is reused; setItems replaces the listener on each long-press, so
				// the choice acts on the position captured for this press.
				itemDialogBuilder.setItems(longPressItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handleLongPressAction(which, position, 0);
							}
						});
				itemDialogBuilder.show();

				// Returning true consumes the long-press so the normal item click does not also
				// fire.
				return true;
			}
		});

	}

	private void handleLongPressAction(int actionIndex, int position,
			int voiceAudioMode) {
		// Deletes from the database first, then from the in-memory list by the same position, then
		// notifies the adapter so the row disappears.
		MyCollData data = collections.get(position);

		switch (actionIndex) {
		case 0:
			dbHelper.deleteMessage(data.id);
			collections.remove(position);
			adapter.notifyDataSetChanged();

			break;
		case 1:
			dbHelper.deleteAllMessage();
			// Removing the list from itself empties it in place, so the adapter keeps its
			// reference and simply shows no rows.
			collections.removeAll(collections);
			adapter.notifyDataSetChanged();

			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			// A new menu popup is built on each tap and kept in menuPopup so menuClickListener can
			// dismiss it.
			menuPopup = new MyCollMenuPopupWindow(MyCollectionsActivity.this,
					menuClickListener);

			menuPopup.showAtLocation((View) findViewById(R.id.common_title_TV_right),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.search_button) {
			performSearch();
		} else if (id == R.id.search_bar_cancel) {
			// reset search mode
			this.resetSearch();
			this.searchCancelButton.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
	}

	/**
	 * The text, voice and location choices start their screens and finish this one, so the list is
	 * rebuilt when it is opened again; the image choice keeps it alive to receive the result.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuPopup.dismiss();
			int id = v.getId();
			if (id == R.id.mycoll_textmenu) {
				// enter input activity
				Intent intent = new Intent(MyCollectionsActivity.this,
						MyCollAddTextActivity.class);
				startActivity(intent);
				finish();
			} else if (id == R.id.mycoll_picmenu) {
				// choose between gallery and camera
				pickPopup = new ButtonPopupWindow(MyCollectionsActivity.this);
				pickPopup.addButton(R.string.from_image,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// select image
								CameraPathHelper.pickImage(MyCollectionsActivity.this,
										2);
								pickPopup.dismiss();
							}
						}, false);
				pickPopup.addButton(R.string.camera,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// take photo
								CameraPathHelper.takePhoto(MyCollectionsActivity.this,
										1);
								pickPopup.dismiss();
							}
						}, false);

				pickPopup.showAtLocation(
						(View) findViewById(R.id.common_title_TV_right),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else if (id == R.id.mycoll_voicemenu) {
				// collect voice
				toastToMessage(R.string.will_coll_pic);
				Intent intent = new Intent(MyCollectionsActivity.this,
						MycollAddVoiceActivity.class);
				startActivity(intent);
				finish();
			} else if (id == R.id.mycoll_locmenu) {
				// collect location
				Intent intent = new Intent(MyCollectionsActivity.this,
						LocationQueryActivity.class); // 新建意图对象
				Bundle bundle = new Bundle();
				bundle.putString("COLL", "COLL");
				intent.putExtras(bundle);
				startActivity(intent); // 把Intent传递给系统处理
				finish();
			}

		}
	};

	/**
	 * Queries all columns of the URI and returns column index 1 of the first row; it returns null
	 * for a null URI, a null cursor or an empty result.
	 */
	private String getPathFromUri(Uri uri) {
		String path = null;
		if (uri == null) {
			return null;
		}
		ContentResolver cr = getContentResolver();

		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}

		if (cursor.moveToFirst()) {
			path = cursor.getString(1);

		}
		if (cursor != null)
			cursor.close();
		return path;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 2 and 1002 are handled as a gallery pick; a null result Intent means nothing was
		// chosen.
		if (requestCode == 2 || requestCode == 1002) {// select image
			if (data == null) {
				return;
			}
			String path;
			// From API 19 the path comes from DensityUtil.getPath; on older versions it is worked
			// out from the URI's form.
			if (Build.VERSION.SDK_INT >= 19) {
				path = DensityUtil.getPath(this, data.getData());
			} else {
				Uri uri = data.getData();
				if (uri.toString().startsWith("file:///")) {
					path = uri.toString().substring(7);
				} else if (uri.toString().startsWith(
						"content://com.alensw.PicFolder")) {
					path = uri.toString().substring(43);
				} else {
					// Any other content URI is resolved through getPathFromUri.
					path = getPathFromUri(uri);
				}
			}

			if (path == null) {
				toastToMessage("获取图片失败");
				return;
			}
			File file = new File(path);
			if (!file.exists()) {
				toastToMessage("获取图片失败");
				return;
			}
			// CameraPathHelper derives the destination path from the picked file's path.
			String savePath = CameraPathHelper.buildPicturePath(path);

			if (file != null && file.exists()) {
				// A ".png" destination is renamed to ".jpg", so "/p/a.png" becomes "/p/a.jpg".
				if (savePath.endsWith(".png")) {
					savePath = savePath.substring(0, savePath.length() - 4)
							+ ".jpg";
				}
				// Called with the destination first and the picked file second; savePath then
				// fills both the thumbnail and image fields.
				ThumbnailUtils.createImageThumbnail(savePath, path,
						1, true);

				pendingMessage.id = UUID.randomUUID().toString();

				pendingMessage.from = AccountData.getInstance()
						.getBindphonenumber();
				pendingMessage.time = System.currentTimeMillis();
				pendingMessage.contentType = ContentType.TYPE_IMAGE;
				pendingMessage.thumbnailFileId = savePath;
				pendingMessage.imagePath = savePath;
				// Keeps only the extension with its dot: "/p/a.jpg" gives ".jpg".
				pendingMessage.imageFileId = savePath.substring(savePath
						.lastIndexOf("."));
				dbHelper.insertMessage("", false, pendingMessage);
				// After the insert, a fresh query replaces the list and a new adapter is set, so
				// the new item shows without a manual notify.
				collections.removeAll(collections);
				collections = dbHelper.queryAllMessageOfThread();
				adapter = new MyCollAdapter(MyCollectionsActivity.this,
						collections);
				listView.setAdapter(adapter);
				toastToMessage(R.string.coll_success);
			}
		} else if (requestCode == 1 || requestCode == 1001) {// camera
			// The camera branch reads the photo path from CameraPathHelper and uses that same path
			// as both source and destination.
			String savePath = CameraPathHelper.getPhotoPath();
			File photo = new File(savePath);
			if (photo != null && photo.exists()) {
				ThumbnailUtils.createImageThumbnail(savePath, savePath,
						1, true);

				pendingMessage.id = UUID.randomUUID().toString();

				pendingMessage.from = AccountData.getInstance()
						.getBindphonenumber();
				pendingMessage.time = System.currentTimeMillis();
				pendingMessage.contentType = ContentType.TYPE_IMAGE;
				pendingMessage.thumbnailFileId = savePath;
				pendingMessage.imagePath = savePath;
				pendingMessage.imageFileId = savePath.substring(savePath
						.lastIndexOf("."));
				dbHelper.insertMessage("", false, pendingMessage);
				collections.removeAll(collections);
				collections = dbHelper.queryAllMessageOfThread();
				adapter = new MyCollAdapter(MyCollectionsActivity.this,
						collections);
				listView.setAdapter(adapter);
				toastToMessage(R.string.coll_success);

			}
			// A missing file here means no photo was saved, so the user only sees a message.
			if (photo != null && !photo.exists()) {
				toastToMessage("您未拍照");
			}
		}
	}

	/**
	 * Static, and holding the activity through a WeakReference, so queued messages keep no strong
	 * reference to the activity.
	 */
	static class CollectionsHandler extends Handler {
		WeakReference<MyCollectionsActivity> activityRef;

		CollectionsHandler(MyCollectionsActivity activity) {
			this.activityRef = new WeakReference<MyCollectionsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyCollectionsActivity activity = activityRef.get();
			String savePath = null;
			switch (msg.what) {
			case 1000:
				// Clearing the field before setting msg.obj makes the watcher fire even when the
				// new text equals the old.
				if (activity.searchInput != null) {
					savePath = (String) msg.obj;
					activity.searchInput.setText("");
					activity.searchInput.setText(savePath);
				}
				break;
			case 1001:
				// Reloads on the main thread and clears AppConfig.collectionChanged, so the next
				// onResume does not reload again.
				activity.collections = activity.dbHelper
						.queryAllMessageOfThread();
				activity.adapter = new MyCollAdapter(activity,
						activity.collections);
				activity.listView.setAdapter(activity.adapter);
				activity.toastToMessage(R.string.coll_success);
				AppConfig.collectionChanged = false;
				break;
			default:
				break;
			}

		}
	}

	private CollectionsHandler handler = new CollectionsHandler(this);

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action from the search field runs the search, whatever the action id.
		if (v.getId() == R.id.search_word) {
			performSearch();
			return true;
		}
		return false;
	}

	/**
	 * Filters a fresh query into the existing collections list in place, so the current adapter
	 * shows the matches after one notify.
	 */
	private void performSearch() {
		String key = StringUtils.trim(this.searchInput
				.getText().toString());
		if (!StringUtils.isEmpty(key)) {
			this.collections.clear();
			ArrayList<MyCollData> data = this.dbHelper
					.queryAllMessageOfThread();
			if (data != null && data.size() > 0) {
				Iterator<MyCollData> it = data.iterator();
				while (it.hasNext()) {
					MyCollData item = it.next();
					String num = item.from;
					String name = nameResolver.getDisplayName(item.from);
					// && binds tighter than ||, so an item matches when its number contains the
					// key, or its display name does, or it is a text item whose text contains it;
					// contentType is compared with TYPE_TEXT's ordinal as a decimal string.
					if (num.indexOf(key) >= 0 || name.indexOf(key) >= 0
							|| (ContentType.TYPE_TEXT.ordinal() + "")
									.equals(item.contentType)
							&& item.textContent.indexOf(key) >= 0) {
						this.collections.add(item);
					}
				}
			}
			// Set even when nothing matched, so Back still restores the full list.
			this.searchMode = 1;
			adapter.notifyDataSetChanged();
			if (this.collections.size() <= 0) {
				this.toastToMessage(R.string.no_search_data);
			}
		} else {
			this.toastToMessage(R.string.no_search_word);
		}
	}

	/**
	 * Restores every stored item into the same list object; clearing the field also hides the
	 * cancel icon through the watcher.
	 */
	private void resetSearch() {
		this.searchMode = 0;
		this.searchInput.setText("");
		this.collections.clear();
		this.collections.addAll(this.dbHelper.queryAllMessageOfThread());
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity in mode 0 and resets the search in mode 1. Other keys go to
		// the default handling.
		switch (this.searchMode) {
		case 0:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
				return true;
			}
			break;
		case 1:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.resetSearch();
				return true;
			}
			break;
		default:
			break;
		}
		// Keys not handled above, and any other searchMode value, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	
}
