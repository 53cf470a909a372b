/*
 * Shows announcements in an expandable list, with one group row per announcement (title and start
 * time) and one child row (content and an optional attachment link). Tapping the attachment opens
 * the local copy through a file provider when it exists. Otherwise a message to UIHandler raises a
 * confirm dialog, and its download button starts downloadFile on a worker thread. downloadFile
 * streams the file into the announcement's local folder and reports back through UIHandler
 * messages, which close the progress dialog and show a toast. The field ann carries one
 * announcement from the click through the dialog to the download, so these steps handle one
 * announcement at a time.
 */
package com.ralreno.onloc.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.common.util.FileUtil;
import com.ralreno.onloc.entry.Announce;
import com.ralreno.onloc.net.NetConnectMan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AnnounceAdapter extends BaseExpandableListAdapter {

	/**
	 * The owning screen, used for inflating, resources, starting viewers and onRefresh after a
	 * finished download.
	 */
	private BaseActivity activity;
	/**
	 * A raw list whose entries are cast to Announce, indexed directly by group position.
	 */
	private ArrayList mList;
	
	/**
	 * The announcement currently acted on; each child bind sets it and each click resets it, then
	 * openFiles, downloadFile and the confirm dialog read it.
	 */
	private Announce ann;
	
	private LinearLayout acc_ll;
	private TextView accessoryName;
	/**
	 * Icon of the last bound or clicked attachment; the dialog's cancel button resets it to the
	 * download image.
	 */
	private ImageView accessoryState;
	private LinearLayout split;
	
	/**
	 * Message codes for UIHandler; they must stay distinct from FILE_NOT_EXIST (0), because a
	 * message whose what is never set carries 0.
	 */
	protected static final int SDCARD_NOT_EXIST = 1;
	protected static final int DOWNLOAD_ERROR = 2;
	protected static final int FILE_DOWNLOAD_FINISH = 3;
	protected static final int FILE_DOWNLOAD_START = 4;
	
	/**
	 * Created in the constructor, so it delivers on the looper of the thread that builds the
	 * adapter; downloadFile posts to it from a worker thread.
	 */
	private UIHandler handler;
	
	public static final int FILE_NOT_EXIST = 0;
	
	public AnnounceAdapter(BaseActivity activity) {
		this.activity = activity;
		this.handler = new UIHandler();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null because child and group rows read the announcement straight from mList by
		// group position.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// A fresh view is inflated on every call; convertView is not reused.
		View view = activity.getLayoutInflater().inflate(R.layout.w_announce_list_content_item, null);
		// The shared field ann is overwritten on every child bind, so each click listener first
		// restores its own announcement and icon before openFiles, downloadFile and the confirm
		// dialog use them.
		ann = (Announce)mList.get(groupPosition);
		final Announce item = ann;
		// A null entry leaves the inflated layout in its default state, with no listeners
		// attached.
		if(ann == null)
			return view;
		((TextView)view.findViewById(R.id.announce_item_content_tv)).setText(ann.getContent());
		
		acc_ll = (LinearLayout)view.findViewById(R.id.accessory);
		split = (LinearLayout)view.findViewById(R.id.split);
		accessoryName = (TextView)view.findViewById(R.id.accessory_name);
		// The attachment row, split line and listeners are set up only when the name is non-null
		// and non-empty; otherwise the layout defaults stay.
		if((ann.getAccessoryName()!=null)&&(!"".equals(ann.getAccessoryName()))){
			
			acc_ll.setVisibility(View.VISIBLE);
			split.setVisibility(View.VISIBLE);
			
			
			// The name is underlined by wrapping it in HTML u tags before parsing.
			accessoryName.setText(Html.fromHtml("<u>"+ann.getAccessoryName()+"</u>"));
			
			
			accessoryState = (ImageView)view.findViewById(R.id.accessory_state);
			final ImageView stateIv = accessoryState;
			// FileUtil checks existence by attachment name: a missing file gets the download icon
			// and normal text color, a present one the view icon and pressed color.
			if(!FileUtil.fileIsExists(activity, ann.getAccessoryName())){
				accessoryState.setBackgroundResource(R.drawable.w_download);
				accessoryName.setTextColor(activity.getResources().getColor(R.color.normal));
			}else{
				accessoryState.setBackgroundResource(R.drawable.w_view);
				accessoryName.setTextColor(activity.getResources().getColor(R.color.pressed));
			}
			
			accessoryName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ann = item;
					accessoryState = stateIv;
					
					if(FileUtil.fileIsExists(activity, ann.getAccessoryName())) {
						//如果文件存在，则打开
						File file = new File(ann.getAccessoryUrl_local() + "/" + ann.getAccessoryName());
						openFiles(file);
					} else {
						// Only obj is set, so what keeps its default 0, equal to FILE_NOT_EXIST,
						// and the handler shows the confirm dialog.
						Message msg = new Message();
						msg.obj = 0;
						handler.sendMessage(msg);
						// The download has not started yet (it waits for the dialog), so this
						// check normally keeps the download icon.
						if(!FileUtil.fileIsExists(activity, ann.getAccessoryName())) {
							accessoryState.setBackgroundResource(R.drawable.w_download);
						} else {
							accessoryState.setBackgroundResource(R.drawable.w_view);
						}
					}
				}
			});
			
			// Same behavior as the name listener, so tapping either the name or the icon opens or
			// offers the file.
			accessoryState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ann = item;
					accessoryState = stateIv;
					
					if(FileUtil.fileIsExists(activity, ann.getAccessoryName())) {
						//如果文件存在，则打开
						File file = new File(ann.getAccessoryUrl_local() + "/" + ann.getAccessoryName());
						openFiles(file);
					} else {
						Message msg = new Message();
						msg.obj = 0;
						handler.sendMessage(msg);
						if(!FileUtil.fileIsExists(activity, ann.getAccessoryName())) {
							accessoryState.setBackgroundResource(R.drawable.w_download);
						} else {
							accessoryState.setBackgroundResource(R.drawable.w_view);
						}
					}
				}
			});
		}
		
		return view;
	}

	/**
	 * @Description: 打开文件
	 * @param file
	 */
	protected void openFiles(File file) {
		// File type "1" opens with an image MIME type; any other value, including null, falls back
		// to a generic type and lets the system choose a viewer.
		// The file goes out through the app's file provider (the manifest's authority).
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
		if ("1".equals(ann.getFileType())) {
			Intent intent = new Intent(
					"android.intent.action.VIEW");
			intent.setDataAndType(uri, "image/*");
			// The read grant lets the receiving app open the content URI, which it could not read
			// on its own.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent("android.intent.action.VIEW");  
	        intent.setDataAndType(uri, "*/*");   
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        activity.startActivity(intent);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each announcement has exactly one child row, holding its content.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// A list not yet set counts as empty, so the widget can be shown before setgMList is
		// called.
		return mList==null?0:mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows reuse convertView; each bind resets the icon, title and start time, so no
		// stale text remains.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.w_announce_list_title_item, null);
		}
		
		ImageView iconIv = (ImageView) convertView.findViewById(R.id.ann_icon_iv);
		TextView titleTv = (TextView) convertView.findViewById(R.id.ann_title_tv);
		TextView dateTv = (TextView) convertView.findViewById(R.id.ann_date_tv);
		// Unlike getGroupCount, this assumes mList is set and the entry is an Announce.
		Announce data = (Announce) mList.get(groupPosition);
		
		iconIv.setBackgroundResource(R.drawable.w_ic_task_list);
		
		titleTv.setText(data.getTitle());
		dateTv.setText(data.getStartTime());
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; clicks reach only the attachment name and icon listeners.
		return false;
	}

	public ArrayList getMList() {
		return mList;
	}

	public void setgMList(ArrayList mList) {
		this.mList = mList;
	}
	
	/**
	* @Description: 下载文件，并存储 
	* @param pd
	 */
	public void downloadFile(final ProgressDialog pd) {
		// The remote URL is the server base address plus the attachment's relative path; the
		// target file is the local folder plus the attachment name.
		String url= NetConnectMan.HTTP_ADDRESS+"/"+ann.getAccessoryUrl();
		String local_url = ann.getAccessoryUrl_local() + "/" + ann.getAccessoryName(); 
		// Runs only when external storage is mounted; otherwise SDCARD_NOT_EXIST is posted and
		// nothing is written.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//判断目录是否存在
			File fDir = new File(ann.getAccessoryUrl_local());
			// The directory is made with its parents (the package folder may not exist yet).
			if (!fDir.isDirectory()) {
				fDir.mkdirs();
			}
			// Stops before any network call if the file name resolves outside the local folder,
			// posting DOWNLOAD_ERROR.
			if (!isInsideDir(ann.getAccessoryUrl_local(), local_url)) {
				Message msg = new Message();
				msg.what = DOWNLOAD_ERROR;
				handler.sendMessage(msg);
				return;
			}
			try {
				//利用URL对象获取附件的InputStream，用于读取文件
				URL url1 = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
				// Only the connect wait is bounded, at 5000 ms; no read timeout is set.
				conn.setConnectTimeout(5000);
				int responseCode = conn.getResponseCode();
				// Any status other than 200, such as 404 or a redirect, is reported as
				// DOWNLOAD_ERROR and no file is opened for writing.
				if (responseCode == 200) {
					InputStream is = conn.getInputStream();
					//将下载的附件保存在SD卡中
					FileOutputStream fs = new FileOutputStream(local_url);
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					byte[] buffer = new byte[1024];
					//从InputStream循环读取文件并写入到FileOutputStream，将附件下载至SD卡
					int ch = 0;
					while ((ch = is.read(buffer)) != -1) {
						fs.write(buffer, 0, ch);
						fs.flush();
					}
					is.close();
					fs.close();
					Message msg = new Message();
					msg.what = FILE_DOWNLOAD_FINISH;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = DOWNLOAD_ERROR;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Hands the target path to FileUtil.deleteFile before reporting, so a partly
				// written file is not left to pass the existence check as if complete.
				FileUtil.deleteFile(activity, local_url);
				Message msg = new Message();
				msg.what = DOWNLOAD_ERROR;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = SDCARD_NOT_EXIST;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Compares canonical paths, which resolve "." and ".." segments and symbolic links. For
	 * example, dir /sdcard/app with path /sdcard/app/../x resolves to /sdcard/x, which does not
	 * start with the prefix /sdcard/app/, so the result is false. The added separator also rejects
	 * /sdcard/app2/x. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir + "/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	/**
	 * Drives the attachment flow in order: FILE_NOT_EXIST shows the confirm dialog,
	 * FILE_DOWNLOAD_START shows progress and starts the worker, and the finish, error and
	 * no-storage messages end it.
	 */
	class UIHandler extends Handler {
		/**
		 * Created at FILE_DOWNLOAD_START and cancelled by each of the three messages that end a
		 * download.
		 */
		private ProgressDialog pd;
		
		private UIHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case FILE_DOWNLOAD_START:
				// The dialog is indeterminate and the user cannot cancel it, so it stays until a
				// result message cancels it.
				pd = ProgressDialog.show(activity,"", 
						activity.getResources().getString(R.string.downloading), true, false);
				new Thread() {
					@Override
					public void run() {
						downloadFile(pd);
					}
				}.start();
				break;
			case FILE_DOWNLOAD_FINISH:
				Toast.makeText(activity, activity.getResources().getString(R.string.download_finish), Toast.LENGTH_LONG).show();
				pd.cancel();
				activity.onRefresh();
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(activity, activity.getResources().getString(R.string.downloadfail), Toast.LENGTH_LONG).show();
				pd.cancel();
				break;
			case SDCARD_NOT_EXIST:
				Toast.makeText(activity, activity.getResources().getString(R.string.nosdcard), Toast.LENGTH_LONG).show();
				pd.cancel();
				break;
			case FILE_NOT_EXIST:
				// The dialog cannot be dismissed with back: the download_confirm button (negative
				// slot) starts the download, and the cancel button (positive slot) only resets the
				// icon.
				new AlertDialog.Builder(activity).setCancelable(false)
				.setTitle(activity.getResources().getString(R.string.accessory)+activity.getResources().getString(R.string.confirminfo))
				.setMessage(ann.getAccessoryName())
				.setNegativeButton(activity.getResources().getString(R.string.download_confirm),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						Message msg = new Message();
						msg.what = FILE_DOWNLOAD_START;
						// Goes back through the handler rather than downloading here, so that
						// FILE_DOWNLOAD_START creates the progress dialog and the worker thread.
						handler.sendMessage(msg);
					}
				})
				.setPositiveButton(activity.getResources().getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						accessoryState.setBackgroundResource(R.drawable.w_download);
						dialog.dismiss();
					}
				})
				.create().show();
				
				break;
			default:
				break;
			}
		}
		
		
	}

}
