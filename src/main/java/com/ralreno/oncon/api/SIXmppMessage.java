package com.ralreno.oncon.api;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import unnamed.Logger;

/**
 * 一条即时消息：收发双方、内容类型、文本/扩展内容、图片/语音/视频文件（本地路径与服务器文件id）、
 * 发送与催办状态，以及红包消息的字段。文件的上传与下载通过 Fastdfs 完成。
 */
public class SIXmppMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 下载文件的本地临时目录，与 IMDataDB.FILE_TEMP_DIC 相同；OnconIMCore.init 按包名重新设置。
	 */
	public static String FILE_TEMP_DIC = Environment.getExternalStorageDirectory() + "/"
			+ Constants.PACKAGENAME + "/oncon/temp/";

	/**
	 * 内容类型。The ordinal is stored in the message tables and passed in intents, so new values go
	 * at the end; TYPE_TEXT is first so that ordinal 0 means plain text.
	 */
	public enum ContentType {
		TYPE_TEXT, TYPE_IMAGE, TYPE_AUDIO, TYPE_VIDEO, TYPE_LOC, TYPE_DYN_EXP, TYPE_TALK_PIC,
		TYPE_SNAP_PIC, TYPE_FILE, TYPE_MUSIC, TYPE_APP_MSG, TYPE_APP_NOTI, TYPE_HTML_TEXT,
		TYPE_HTML_TEXT_2, TYPE_HTML_TEXT_GENERAL, TYPE_SYSTEM, TYPE_INTERCOM, TYPE_SIP_CALL,
		TYPE_FRIENDCIRCLE_NOTI, TYPE_NEWS, TYPE_PUBLICACCOUNT_NAMECARD, TYPE_PUBLICACCOUNT_SYS_NOTI,
		TYPE_IMAGE_TEXT, TYPE_LINK_MSG, TYPE_VIDEO_CONF, TYPE_CONFERENCE, TYPE_CONFMNG,
		TYPE_CONF_LIVE, TYPE_TEAM, TYPE_WEBPAGE, TYPE_WEBPAGE2, TYPE_INVOKE_OFFLINE_WEBAPP,
		TYPE_POPUP, TYPE_ORDER_APP, TYPE_CHANGE_ENTER_CONTACT, TYPE_CHANGE_SKIN,
		TYPE_CHANGE_WEBAPP, TYPE_CHANGE_IMMOREFUNC, TYPE_LOGIN, TYPE_REPEAL,
		TYPE_LUCKY_PACKET_SEND, TYPE_LUCKY_PACKET_RECEIVE, TYPE_LUCKY_PACKET_ENTRY_RESULT,
		TYPE_LUCKY_PACKET_EXPIRE, TYPE_LUCKY_PACKET_REFUND
	}

	/** 消息来源 */
	public enum SourceType {
		SEND_MESSAGE, RECEIVE_MESSAGE, SYSTEM_MESSAGE
	}

	/** 发送状态，按发送流程先后排列 */
	public enum SendStatus {
		STATUS_DRAFT, STATUS_SENT, STATUS_ARRIVED, STATUS_READED, STATUS_ERROR, STATUS_NULL
	}

	/** 催办状态；顺序即进度，界面按 ordinal 比较新旧 */
	public enum UrgeStatus {
		UNURGE, URGE, URGE_ARRIVED
	}

	/** 发送端设备 */
	public enum Device {
		DEVICE_UNKNOWN, DEVICE_ANDROID, DEVICE_IPHONE, DEVICE_PC
	}

	/** 要下载的文件 */
	public enum DownloadType {
		TYPE_IMAGE, TYPE_AUDIO
	}

	/** 链接消息子类型，线上取值为 ordinal + 1 */
	public enum LinkMsgType {
		FRIEND
	}

	public interface OnSendFileFinishListener {
		/**
		 * @param status true 表示上传成功
		 */
		public void onSendFileFinish(boolean status);
	}

	public interface OnDownloadFileFinishListener {
		/**
		 * @param message 下载后的消息（本地路径已填好）
		 * @param succeed true 表示本地文件已可用
		 */
		public void onDownloadFinish(SIXmppMessage message, boolean succeed);
	}

	public String id = "";
	public String from = "";
	public String to = "";
	public ContentType contentType = ContentType.TYPE_TEXT;
	public Type chatType = Type.P2P;
	public long time = 0;
	/** 显示用时间 */
	public long time4show = 0;
	public String textContent = "";
	public String nickname = "";

	public String imageName;
	public String audioName;
	public String videoName;
	public String imagePath;
	public String thumbnailPath;
	public String audioPath;
	public String videoPath;
	public String imageFileId;
	public String thumbnailFileId;
	public String audioFileId;
	public String videoFileId;
	public long imageFileSize = 0;
	public long audioFileSize = 0;
	public long videoFileSize = 0;
	/** 是否发送原图 */
	public boolean isOriginalImage = false;
	/** 阅后即焚图片的显示秒数 */
	public int snapTime = 0;

	public SourceType sourceType = SourceType.RECEIVE_MESSAGE;
	public SendStatus status = SendStatus.STATUS_NULL;
	public SendStatus oldStatus = SendStatus.STATUS_NULL;
	public UrgeStatus urgestatus = UrgeStatus.UNURGE;
	public Device device = Device.DEVICE_UNKNOWN;
	public boolean needDB = false;
	/** "1" 表示未读的新消息 */
	public String newMsgFlag = "0";
	/** 对方客户端已收到标志（扩展 jabber:x:oncon_arrived） */
	public String onconArrived = "0";
	/** 群消息已读成员 */
	public String read_ids;
	/** 群消息未读人数 */
	public String noread_count;
	/** @的成员 */
	public ArrayList<String> atList;

	// 收藏消息的字段
	public String title;
	public String msg_from;
	public String groupName;
	public String locLong;
	public String locLan;
	public String locInfo;
	public String voicePath;
	public String voiceFileId;
	public String voiceTime;
	public String collTime;

	// 红包消息的字段
	public String couponid;
	public String order_no;
	public String coupon_type;
	public String coupon_sender;
	public ArrayList<String> coupon_recv = new ArrayList<String>();
	public String coupon_amount;
	public String coupon_payto;
	public String alert_msg;
	public String ntfy_recv_type;
	public String ntfy_recv;
	public String wishing;

	private Fastdfs fileClient(Context context) {
		return FastdfsFactory.create(context, FastdfsFactory.NetworkType.HTTP);
	}

	/**
	 * Uploads the file at path; returns its server id, or null when the file is missing or the
	 * upload fails.
	 */
	private String upload(Context context, String path) {
		try {
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				String fileId = fileClient(context).uploadFile(path);
				return TextUtils.isEmpty(fileId) ? null : fileId;
			}
		} catch (Exception e) {
			Logger.error(Constants.LOG_TAG, e.getMessage(), e);
		}
		return null;
	}

	private static void finish(OnSendFileFinishListener listener, boolean ok) {
		if (listener != null) {
			listener.onSendFileFinish(ok);
		}
	}

	/**
	 * Uploads the picture at imagePath and stores the server id as both image and thumbnail id.
	 * Runs on the calling thread; the listener is told whether the upload worked.
	 */
	public void sendImageFile(Context context, OnSendFileFinishListener listener) {
		String fileId = upload(context, imagePath);
		if (fileId != null) {
			File file = new File(imagePath);
			imageFileId = fileId;
			thumbnailFileId = fileId;
			imageFileSize = file.length();
			if (TextUtils.isEmpty(imageName)) {
				imageName = file.getName();
			}
			if (TextUtils.isEmpty(thumbnailPath)) {
				thumbnailPath = imagePath;
			}
		}
		finish(listener, fileId != null);
	}

	public void sendAudioFile(Context context, OnSendFileFinishListener listener) {
		String fileId = upload(context, audioPath);
		if (fileId != null) {
			audioFileId = fileId;
			audioFileSize = new File(audioPath).length();
			audioName = new File(audioPath).getName();
		}
		finish(listener, fileId != null);
	}

	public void sendVideoFile(Context context, OnSendFileFinishListener listener) {
		String fileId = upload(context, videoPath);
		if (fileId != null) {
			videoFileId = fileId;
			videoFileSize = new File(videoPath).length();
			videoName = new File(videoPath).getName();
		}
		finish(listener, fileId != null);
	}

	/**
	 * File messages keep the local path in imagePath and the server id in imageFileId.
	 */
	public void sendFile(Context context, OnSendFileFinishListener listener) {
		String fileId = upload(context, imagePath);
		if (fileId != null) {
			imageFileId = fileId;
			imageFileSize = new File(imagePath).length();
			imageName = new File(imagePath).getName();
		}
		finish(listener, fileId != null);
	}

	/**
	 * Fetches the image or audio file of this message into FILE_TEMP_DIC, named by its file id,
	 * on a worker thread, and fills in the local path. A file already there is not fetched again.
	 * The listener runs on the caller's looper when the caller has one, else on the worker thread.
	 */
	public void downloadFile(final Context context, final DownloadType type,
			final OnDownloadFileFinishListener listener) {
		final Looper callerLooper = Looper.myLooper();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = downloadNow(context, type);
				if (listener == null) {
					return;
				}
				Runnable callback = new Runnable() {
					@Override
					public void run() {
						listener.onDownloadFinish(SIXmppMessage.this, ok);
					}
				};
				if (callerLooper != null) {
					new Handler(callerLooper).post(callback);
				} else {
					callback.run();
				}
			}
		}).start();
	}

	private boolean downloadNow(Context context, DownloadType type) {
		String fileId = type == DownloadType.TYPE_AUDIO ? audioFileId : imageFileId;
		if (TextUtils.isEmpty(fileId)) {
			return false;
		}
		String localPath = FILE_TEMP_DIC + fileId;
		File local = new File(localPath);
		boolean ok = local.exists() && local.length() > 0;
		if (!ok) {
			try {
				ok = fileClient(context).downloadFile(fileId, localPath) == 0 && local.exists();
			} catch (Exception e) {
				Logger.error(Constants.LOG_TAG, e.getMessage(), e);
				ok = false;
			}
		}
		if (ok) {
			if (type == DownloadType.TYPE_AUDIO) {
				audioPath = localPath;
				audioFileSize = local.length();
			} else {
				imagePath = localPath;
				thumbnailPath = localPath;
				imageFileSize = local.length();
			}
		}
		return ok;
	}
}
