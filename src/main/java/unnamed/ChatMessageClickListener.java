/*
 * Turns a tap on a chat message row into the action for that message's content type. The adapter
 * stores the row index under R.id.tag_position, and that index is read from the tapped view to
 * pick an entry in the shared message list. Videos are played from a local path or an http
 * address; otherwise they are downloaded first, with the spinner changes routed through
 * videoHandler. Audio taps keep a single active player in audioPlayerHolder. The HTML types decode
 * Base64 fields separated by "|||" and open the first link they contain in WebViewActivity, some
 * with encrypted session info added to the address.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.LocationQueryActivity;
import com.ralreno.oncon.activity.SnapImageShowActivity;
import com.ralreno.oncon.activity.VideoViewActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.sip.data.CallInfo;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.app.im.ui.FileShowActivity;
import com.ralreno.oncon.app.im.ui.ImageBatchShowActivity;
import com.ralreno.oncon.app.im.ui.TalkPicImageShowActivity;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.MsgVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatMessageClickListener implements View.OnClickListener {
	/**
	 * Held by reference, not copied, so the position tags on the rows must index this same list as
	 * the adapter shows it.
	 */
	private List<SIXmppMessage> messages;
	private Context context;
	private CallHelperImpl chatActionListener;
	private String accountId;
	private String chatId;
	/**
	 * Its audioPlayerView field records the audio view that was tapped last, and it carries that
	 * across clicks so one player can be stopped before another starts.
	 */
	private ChatMessageAdapter audioPlayerHolder;
	private PublicAccountManager menuActionHandler;
	/**
	 * Built on the thread that constructs the listener, so the download callback can ask for view
	 * changes through messages instead of touching the views itself.
	 */
	public VideoStateHandler videoHandler = new VideoStateHandler();

	public ChatMessageClickListener(Context context,
			List<SIXmppMessage> messages, ChatMessageAdapter audioPlayerHolder,
			CallHelperImpl chatActionListener, String accountId, String chatId) {
		this.context = context;
		this.messages = messages;
		this.audioPlayerHolder = audioPlayerHolder;
		this.chatActionListener = chatActionListener;
		menuActionHandler = new PublicAccountManager(this.context);
		this.accountId = accountId;
		this.chatId = chatId;
	}

	/**
	 * what codes: 0 shows the spinner and 1 hides it, and both need a MsgVideoView in obj; 2 shows
	 * the no-resource toast.
	 */
	public class VideoStateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				MsgVideoView tag = (MsgVideoView) msg.obj;
				showLoading(context, tag.loadingView, tag.playIcon);
				break;
			}
			case 1: {
				MsgVideoView tag = (MsgVideoView) msg.obj;
				hideLoading(context, tag.loadingView, tag.playIcon);
				break;
			}
			case 2: {
				((BaseActivity) context)
						.toastToMessage(R.string.no_camera_resource);
			}
			default:
				break;
			}
		}
	}

	private void playVideo(String filePath, View view, SIXmppMessage msg) {
		Intent intent = new Intent("android.intent.action.VIEW");
		String type = "";
		if (filePath.toLowerCase().endsWith(".mp4")) {
			type = "mp4";
		} else if (filePath.toLowerCase().endsWith(".3gp")) {
			type = "3gp";
		} else if (filePath.toLowerCase().endsWith(".mov")) {
			type = "mov";
		} else if (filePath.toLowerCase().endsWith(".wmv")) {
			type = "wmv";
		}
		if (filePath.indexOf("http://") != -1) {
			intent.setDataAndType(Uri.parse(filePath), "video/" + type);
			context.startActivity(intent);
		} else {
			File file = new File(filePath);
			if (file.exists()) {
				Intent localIntent = new Intent(context,
						VideoViewActivity.class);
				localIntent.putExtra("local_path", filePath);
				context.startActivity(localIntent);
			} else {
				downloadVideo(view, msg);
			}
		}
	}

	/**
	 * The view is treated as a MsgVideoView. When both its loading and play icons exist, the
	 * inline spinner is used; otherwise a modal progress dialog is shown. The callback repeats the
	 * same test, so it hides whichever indicator was shown.
	 */
	private void downloadVideo(View view, SIXmppMessage msg) {
		final MsgVideoView tag = (MsgVideoView) view;
		if ((tag != null) && (tag.loadingView != null)
				&& (tag.playIcon != null)) {
			Message localMessage1 = Message.obtain();
			localMessage1.obj = tag;
			localMessage1.what = 0;
			this.videoHandler.sendMessage(localMessage1);
		} else {
			((BaseActivity) context).showProgressDialog(R.string.wait, false);
		}
		String videoFileId = msg.videoFileId;
		if (!StringUtils.isEmpty(videoFileId)) {
			Fastdfs fs = FastdfsFactory.create(context,
					FastdfsFactory.NetworkType.HTTP);
			// The file lands at FILE_TEMP_DIC plus the file id, so ids that contain slashes create
			// subfolders; the parent folders are created first so the download can write there.
			final String savePath = IMDataDB.FILE_TEMP_DIC + videoFileId;
			File file = new File(savePath).getParentFile();
			if (!file.exists()) {
				file.mkdirs();
			}
			final SIXmppMessage messages = msg;
			final View views = view;
			fs.download(videoFileId, savePath,
					new Fastdfs.OnDownloadFinishLisener() {

						@Override
						public void onDownloadFinish(boolean success) {

							// Saving the path to the message and persisting it lets later taps
							// take the videoPath branch and play the file without downloading it
							// again.
							if (success) {
								messages.videoPath = savePath;
								IMDataDB.getInstance().updateMessage(chatId,
										messages);
								playVideo(savePath, views, messages);
							} else {
								videoHandler.sendEmptyMessage(2);
							}

							// Runs after both success and failure, so the indicator never stays on
							// once the download reports back.
							if ((tag != null) && (tag.loadingView != null)
									&& (tag.playIcon != null)) {
								Message localMessage3 = Message.obtain();
								localMessage3.obj = tag;
								localMessage3.what = 1;
								videoHandler.sendMessage(localMessage3);
							} else {
								((BaseActivity) context).hideProgressDialog();
							}
						}
					});
		}
	}

	/**
	 * The linear interpolator keeps the animation's rate even from start to end; the play icon is
	 * hidden while the loading view animates.
	 */
	public void showLoading(Context context, ImageView loadingView,
			ImageView playIcon) {
		Animation localAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading_sync_msg);
		localAnimation.setInterpolator(new LinearInterpolator());
		loadingView.setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.GONE);
		loadingView.startAnimation(localAnimation);
	}

	/**
	 * clearAnimation stops the animation started by showLoading; hiding the view alone would not
	 * stop it.
	 */
	public void hideLoading(Context context, ImageView loadingView,
			ImageView playIcon) {
		loadingView.setVisibility(View.GONE);
		playIcon.setVisibility(View.VISIBLE);
		loadingView.clearAnimation();
	}

	@Override
	public void onClick(View v) {
		SIXmppMessage messages = null;
		String url = null;
		// The adapter must have set an Integer under this tag, because unboxing a missing tag
		// throws NullPointerException.
		int position = (Integer) v.getTag(R.id.tag_position);
		messages = this.messages.get(position);
		switch (messages.contentType) {
		case TYPE_TEXT:
			// Only the two call-notice texts react to a tap; they offer a call to this chat.
			if (ChatMessageUtils.sipMsgInfo.equals(messages.textContent)
					|| ChatMessageUtils.missedSipMsgInfo
							.equals(messages.textContent)) {
				chatActionListener.callWithChoice(accountId, chatId);
			}
			break;
		case TYPE_SNAP_PIC:
			// Nothing happens when the snap image is not on disk. Otherwise the viewer gets the
			// times list [0, snapTime] and is started for a result with request code 101000, so
			// the host activity can respond when it closes.
			if (!FileUtils.fileExists(messages.imagePath)) {
			} else {
				Intent intent = new Intent(context,
						SnapImageShowActivity.class);
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(0);
				list.add(messages.snapTime);
				intent.putIntegerArrayListExtra("times", list);
				intent.putExtra("filepath", messages.imagePath);
				intent.putExtra("fileid", messages.imageFileId);
				intent.putExtra("sendmessage", messages.sourceType.ordinal());
				intent.putExtra("position", position);
				((Activity) context).startActivityForResult(intent, 101000);
			}
			break;
		case TYPE_IMAGE:
			Intent intent = new Intent(context, ImageBatchShowActivity.class);
			intent.putExtra("onconId", chatId);
			intent.putExtra("msgId", messages.id);
			context.startActivity(intent);
			break;
		case TYPE_VIDEO:
			// Order of preference: the stored path, then a download by file id, then a toast when
			// the message has neither.
			if (!StringUtils.isEmpty(messages.videoPath)) {
				playVideo(messages.videoPath, v, messages);
			} else if (!StringUtils.isEmpty(messages.videoFileId)) {
				downloadVideo(v, messages);
			} else {
				((BaseActivity) context)
						.toastToMessage(R.string.no_camera_resource);
			}
			break;
		case TYPE_INVOKE_OFFLINE_WEBAPP: {
			intent = new Intent(context, WebAppActivity.class);
			// The extension fields appid1, path and content supply the app id, the start path and
			// the page title; the app record is looked up locally by that id.
			HashMap<String, String> map = OnconIMMessage.parseExtMsg(messages.textContent);
			String appid = map.get("appid1");
			String path = map.get("path");
			String title = map.get("content");
			AppCenterManager manager = new AppCenterManager(context);
			PersonAppData app = manager.getAppHelper().findApp(appid);
			intent.putExtra("title",title);
			intent.putExtra("appid", appid);
			intent.putExtra("app", app);
			intent.putExtra("path",path);
			context.startActivity(intent);
		}
			break;
		case TYPE_FILE:
			// Any exception thrown while building or starting the file viewer is printed and
			// swallowed.
			try {
				intent = new Intent(context, FileShowActivity.class);
				intent.putExtra("path", messages.imagePath);
				intent.putExtra("url", messages.imageFileId);
				intent.putExtra("name", messages.imageName);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TYPE_AUDIO:
			String audioPath = null;
			// Without a stored path, the temp-folder location built from audioFileId is checked
			// instead.
			if (TextUtils.isEmpty(messages.audioPath)) {
				audioPath = IMDataDB.FILE_TEMP_DIC + messages.audioFileId;
			} else {
				audioPath = messages.audioPath;
			}
			// A different view that is still playing is stopped first, so only one clip plays at a
			// time.
			if (audioPlayerHolder.audioPlayerView != null
					&& audioPlayerHolder.audioPlayerView != v) {
				if (audioPlayerHolder.audioPlayerView.isPlaying()) {
					audioPlayerHolder.audioPlayerView.stopPlayback();
				}
			}
			// v must be a MiniIlbcPlayerView, and it becomes the active player before playback is
			// toggled.
			audioPlayerHolder.audioPlayerView = (MiniIlbcPlayerView) v;
			if (FileUtils.fileExists(audioPath)) {
				audioPlayerHolder.audioPlayerView.togglePlayback();
			} else {
				// The download callback only hides the loading state, so the user taps again to
				// play the fetched clip.
				audioPlayerHolder.audioPlayerView.showLoading();
				messages.downloadFile(MyApplication.getInstance(), SIXmppMessage.DownloadType.TYPE_AUDIO, new SIXmppMessage.OnDownloadFileFinishListener() {
					
					@Override
					public void onDownloadFinish(SIXmppMessage message, boolean success) {
						audioPlayerHolder.audioPlayerView.hideLoading();
					}
				});
			}
			break;
		case TYPE_TALK_PIC:
			Intent intent1 = new Intent(context, TalkPicImageShowActivity.class);
			intent1.putExtra("filepath", messages.imagePath);
			intent1.putExtra("fileid", messages.imageFileId);
			intent1.putExtra("audioid", messages.audioPath);
			context.startActivity(intent1);
			break;
		case TYPE_LOC:
			String[] locationTemp = ChatMessageUtils
					.parseLocationInfo(messages.textContent);
			// As used here, the parsed array holds the address at 0, the longitude at 1 and the
			// latitude at 2, and all three must be present.
			if (locationTemp != null && locationTemp[0] != null
					&& locationTemp[1] != null && locationTemp[2] != null) {
				Intent intent2 = new Intent(context, LocationQueryActivity.class);
				// The Baidu map type takes the coordinates unchanged. The Google map type converts
				// them, to the GCJ-02 result inside China and to WGS-84 outside it. Any other map
				// type sends only the address.
				if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
					intent2.putExtra("LONGITUDE", locationTemp[1]);
					intent2.putExtra("LATITUDE", locationTemp[2]);
				} else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
					double latitude = Double.parseDouble(locationTemp[2]);
					double longitude = Double.parseDouble(locationTemp[1]);
					if (GoogleMapManager.isInChina(latitude, longitude)) {
						double[] gcj02 = BaiduCoordinateConverter.baiduToMars(latitude,
								longitude);
						// Both converters return an array of [latitude, longitude], which is why
						// index 1 is passed as the longitude.
						intent2.putExtra("LONGITUDE", gcj02[1] + "");
						intent2.putExtra("LATITUDE", gcj02[0] + "");
					} else {
						double[] wgs84 = BaiduCoordinateConverter.baiduToWgs(
								latitude, longitude);
						intent2.putExtra("LONGITUDE", wgs84[1] + "");
						intent2.putExtra("LATITUDE", wgs84[0] + "");
					}
				}
				intent2.putExtra("ADDRESS", locationTemp[0]);
				context.startActivity(intent2);
			}
			break;
		case TYPE_HTML_TEXT_GENERAL:// Mhtml扩展 type=26
			// After the prefix is stripped, field 0 carries "mhtml=" and the Base64 HTML, and an
			// optional field 2 carries "key=" and the cipher key. For example,
			// "mhtml=<b64>|||x|||key=k1" yields HTML from <b64> and the key "k1".
			String mhtmlMsgContent = messages.textContent.replaceAll(
					"m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=26\\|\\|\\|",
					"");
			String[] contents = mhtmlMsgContent.split("\\|\\|\\|");
			// 拿到mhtml url 地址
			if (contents.length > 0) {
				mhtmlMsgContent = contents[0].replaceAll("mhtml=", "");
				String[] str = mhtmlMsgContent.split("\\|\\|\\|");
				mhtmlMsgContent = new String(Base64.decode(str[0].getBytes(),
						Base64.DEFAULT));
			}
			String cipherKey = null;
			if (contents.length > 2) {
				cipherKey = contents[2].replaceAll("key=", "");
			}
			// use the first link found in the content
			int mhtmlMsgLength = mhtmlMsgContent.length();
			// The first link in the rendered HTML becomes the target; url stays null when the HTML
			// has no link.
			URLSpan[] urls = HtmlUtil.toSpanned(mhtmlMsgContent).getSpans(
					0, mhtmlMsgLength, URLSpan.class);
			if (urls != null && urls.length > 0) {
				url = urls[0].getURL();
			}
			String str = null;
			// With a key, the text "phone,sessionId" is encrypted with it and hex-encoded, and the
			// hex replaces either placeholder form in the url. A failed encryption or a missing
			// url shows the format-error toast.
			if (!TextUtils.isEmpty(cipherKey)) {
				String phone = AccountData.getInstance().getBindphonenumber();
				String sessionInfo = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getSessionId());
				String infoString = phone.concat(",").concat(sessionInfo);
				byte[] buf = CryptoUtils.encryptBytes(infoString, cipherKey);
				if (buf != null && buf.length > 0 && url != null) {
					str = HexCipherUtil.toHexString(buf);
					intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", url.replace("${sessinfo}", str).replace("$$sessinfo$$", str));
					context.startActivity(intent);
				} else {
					Toast.makeText(
							context,
							context.getString(R.string.msg_format_error),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Without a key, the url opens unchanged, and the HTML's share text is passed
				// along.
				intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("share_content",HtmlUtil.toShareText(mhtmlMsgContent));
				context.startActivity(intent);
			}
			break;
		case TYPE_HTML_TEXT_2:
			HashMap<String, String> map = OnconIMMessage.parseExtMsg(messages.textContent);
			// The newer form: weexurl2 is Base64 JSON whose openUrl yields the link. An andAppId
			// opens a fragment for that app, and its absence opens the page. Any parse error shows
			// the parameter toast, and both paths return without falling through to the legacy
			// handling below.
			if(map.containsKey("weexurl2") && !TextUtils.isEmpty(map.get("weexurl2"))){
				try {
					String weex = map.get("weexurl2");
					String urlweex = new String(Base64.decode(weex.getBytes(),
							Base64.DEFAULT));
					JSONObject obj = new JSONObject(urlweex);
					if(obj.has("openUrl") && !TextUtils.isEmpty(obj.getString("openUrl"))){
						int msgLength = obj.getString("openUrl").length();
						URLSpan[] weexurls = HtmlUtil.toSpanned(obj.getString("openUrl"))
								.getSpans(0, msgLength, URLSpan.class);
						if (weexurls != null && weexurls.length > 0) {
							url = weexurls[0].getURL();
						}
					}
					if(obj.has("andAppId") && !TextUtils.isEmpty(obj.getString("andAppId"))){
						WeexManager.getInstance().openWeexFragment(TextUtils.isEmpty(url) ? "" : url,obj.getString("andAppId"));
					}else{
						WeexManager.getInstance().openWeexPage(url);
					}
				} catch (Exception e) {
					((BaseActivity) context)
							.toastToMessage(R.string.parameter_error);
				}
				return;
			}
			
			// Legacy form: field 0 is "name=value" and ext takes its value. The link field depends
			// on the count of fields: more than 4 uses field 4 (weexurl=), exactly 4 uses field 3
			// (eipurl=), exactly 3 uses field 1 (mobilehtml=). With fewer, urlstr stays "", no
			// link is found, and the parameter toast is shown.
			String msg = messages.textContent
					.replaceAll(
							"m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=16\\|\\|\\|",
							"");
			String[] messageStr = msg.split("\\|\\|\\|");
			String ext = messageStr[0].split("=")[1];
			String[] mobilehtmls = null;
			String urlstr = "";

			if (messageStr.length > 4) {
				String originalStr = messageStr[4];
				originalStr = originalStr.replaceAll("weexurl=", "");
				if (messageStr.length > 4) {
					mobilehtmls = originalStr.split("\\|\\|\\|");
				}
			} else if (messageStr.length > 3) {
				String originalStr = messageStr[3];
				originalStr = originalStr.replaceAll("eipurl=", "");
				if (messageStr.length > 3) {
					mobilehtmls = originalStr.split("\\|\\|\\|");

				}
			} else if (messageStr.length > 2) {
				String originalStr = messageStr[1];
				originalStr = originalStr.replaceAll("mobilehtml=", "");
				if (messageStr.length > 2) {
					mobilehtmls = originalStr.split("\\|\\|\\|");

				}
			}

			// A Base64 decode failure is ignored and leaves urlstr empty, which leads to the toast
			// below.
			try {
				if (mobilehtmls != null) {
					urlstr = new String(Base64.decode(mobilehtmls[0].getBytes(),
							Base64.DEFAULT));
				}
			} catch (Exception e) {
			}

			// use the first link found in the content
			int msgLength = urlstr.length();
			URLSpan[] urls2 = HtmlUtil.toSpanned(urlstr).getSpans(0, msgLength,
					URLSpan.class);
			if (urls2 != null && urls2.length > 0) {
				url = urls2[0].getURL();
			}
			if (url == null) {
				((BaseActivity) context)
						.toastToMessage(R.string.parameter_error);
				break;
			}
			// ext, the bound phone and the MD5-form password are encrypted with
			// AppConfig2.publicKey and hex-encoded to make the session info.
			String myPhone = AccountData.getInstance()
					.getBindphonenumber();
			String myPassword = AccountData.getInstance().getPassword();
			// the stored password may already be an "{MD5}" hash
			String sessionInfo = myPassword.toLowerCase()
					.startsWith("{md5}") ? HexCipherUtil
					.toHexString(CryptoUtils.encryptJoinedFields(ext, myPhone,
							myPassword, AppConfig2.publicKey)) : HexCipherUtil
					.toHexString(CryptoUtils.encryptJoinedFields(ext, myPhone,
							"{MD5}"
									+ CryptoUtils.hashToString(myPassword),
							AppConfig2.publicKey));

			intent = new Intent(context, WebViewActivity.class);
			// Addresses that contain APP_ID_PLACEHOLDER open unchanged. Others get the hex
			// appended directly, so "...?info=" becomes "...?info=<hex>".
			if(url.indexOf("APP_ID_PLACEHOLDER") >= 0){
				intent.putExtra("url", url);
			}else{
				intent.putExtra("url", url + sessionInfo);
			}
			
			intent.putExtra("share_content", HtmlUtil.toShareText(urlstr));
			context.startActivity(intent);
			break;
		case TYPE_PUBLICACCOUNT_NAMECARD:
			String accId = "";
			String accName = "";
			// openAccount receives an empty string when pubaccount_id is absent.
			HashMap<String, String> map1 = ChatMessageUtils.parseParams(messages.textContent);
			if(map1.containsKey("pubaccount_id")){
				accId = map1.get("pubaccount_id");
			}
			if(map1.containsKey("pubaccount_name")){
				accName = map1.get("pubaccount_name");
			}
			menuActionHandler.openAccount(accId);
			break;
		case TYPE_SIP_CALL:
			CallInfo callInfo = new CallInfo();
			callInfo.parseJsonString(messages.textContent);
			// The call kind comes from the JSON in the message; VIDEO places a video call and
			// every other value a voice call.
			if (CallInfo.CallType.VIDEO == callInfo.callType) {
				chatActionListener.connectCall(accountId, chatId,
						CallHelper.CallType.VIDEO);
			} else {
				chatActionListener.connectCall(accountId, chatId,
						CallHelper.CallType.VOICE);
			}
			break;
			
		case TYPE_LUCKY_PACKET_SEND:
			LuckyPacketController luckyPacketController = new LuckyPacketController(context);
			luckyPacketController.openPacket(luckyPacketController.fromMessage(messages));
			
			break;
			
		// These types hand the tap to the object MessageFactory builds for the message.
		case TYPE_WEBPAGE:
		case TYPE_WEBPAGE2:
		case TYPE_POPUP:
			MessageFactory.create(messages).onClick(v);
			break;
		default:
			break;
		}
	}

}
