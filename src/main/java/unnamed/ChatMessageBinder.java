/*
 * Fills chat list rows for each message kind in two steps. For each kind, an init method finds the
 * child views of a freshly inflated row, stores them in a holder and attaches the holder as the
 * row's tag; a bind method later writes an SIXmppMessage into that holder. The holders build on
 * each other: the common level places the bubble left or right with the matching avatar, the
 * status level adds send, error, device, urge and tip indicators, and each kind adds its own
 * content view, whose setMessage draws the content. The public fields threadId, threadName,
 * isGroupChat, nameResolver and retryClickListener should be set before binding, since the bind
 * paths read them.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.GifStaticImageView;
import com.ralreno.oncon.widget.LocationView;
import com.ralreno.oncon.widget.MsgDeviceView;
import com.ralreno.oncon.widget.MsgFileView;
import com.ralreno.oncon.widget.MsgHtmlTextView;
import com.ralreno.oncon.widget.MsgImageTextView;
import com.ralreno.oncon.widget.MsgImageView;
import com.ralreno.oncon.widget.MsgLinkView;
import com.ralreno.oncon.widget.MsgLuckyPacketNotiView;
import com.ralreno.oncon.widget.MsgLuckyPacketRefundView;
import com.ralreno.oncon.widget.MsgLuckyPacketView;
import com.ralreno.oncon.widget.MsgMusicView;
import com.ralreno.oncon.widget.MsgNewsView;
import com.ralreno.oncon.widget.MsgOfflineWebappView;
import com.ralreno.oncon.widget.MsgPublicAccountNameCardView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;
import com.ralreno.oncon.widget.MsgSIPCallView;
import com.ralreno.oncon.widget.MsgSIPView;
import com.ralreno.oncon.widget.MsgSendStatusView;
import com.ralreno.oncon.widget.MsgSnapPicView;
import com.ralreno.oncon.widget.MsgTextView;
import com.ralreno.oncon.widget.MsgTipView;
import com.ralreno.oncon.widget.MsgUrgeStatusView;
import com.ralreno.oncon.widget.MsgVideoConfView;
import com.ralreno.oncon.widget.MsgVideoView;
import com.ralreno.oncon.widget.TalkPicView;

import unnamed.ChatMessageAdapter.CommonItemHolder;
import unnamed.ChatMessageAdapter.MediaItemHolder;

public class ChatMessageBinder {
	/**
	 * The current conversation id. In one-to-one chats it is what incoming avatars show, and a
	 * non-empty value is needed for urge and tip indicators.
	 */
	public String threadId;
	public String threadName;
	/**
	 * Switches avatars and device labels to each message's own sender, and is passed on to
	 * send-status and lucky packet notice views.
	 */
	public boolean isGroupChat;
	/**
	 * Maps an account id to the display name used for avatars, device labels and system texts.
	 */
	public ContactNameResolver nameResolver;
	/**
	 * Attached to the error icon of failed outgoing messages; the clicked view carries its row
	 * position under R.id.tag_position.
	 */
	public View.OnClickListener retryClickListener;

	/**
	 * SIP call rows get the bubble layout but no status indicators; initSipCallHolder must have
	 * run first so the common views exist.
	 */
	public void bindSipCallMessage(SIXmppMessage message, ChatMessageAdapter.SipCallHolder pHolder) {
		ChatMessageAdapter.SipCallHolder holder = pHolder;
		bindCommonMessage(message, (ChatMessageAdapter.CommonItemHolder) holder);
		holder.view.setMessage(message);
	}
	
	public void initSipCallHolder(ChatMessageAdapter.SipCallHolder pholder, View rowView){
		ChatMessageAdapter.SipCallHolder holder = pholder;
		initCommonHolder((ChatMessageAdapter.CommonItemHolder) holder,rowView);

		holder.view = (MsgSIPCallView) rowView.findViewById(R.id.sipcall);
		rowView.setTag(holder);
	}
	public void bindCommonMessage(SIXmppMessage message,ChatMessageAdapter.CommonItemHolder holder) {

		applyBubbleLayout(message, holder, true);
	}
	
	/**
	 * With showBg false, innerMsg keeps whatever background it already had. Image, GIF, HTML,
	 * link, video, image-text, webapp and lucky packet rows pass false.
	 */
	public void applyBubbleLayout(SIXmppMessage message,
			CommonItemHolder holder, boolean showBg) {
		
		// Any source type other than SEND_MESSAGE takes the incoming layout.
		if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
			//发送消息
			holder.msgBg.setGravity(Gravity.RIGHT);
			holder.msg.setGravity(Gravity.RIGHT);
			if (showBg) {
				holder.innerMsg.setBackgroundResource(R.drawable.bg_msg_outgoing);
			}
			holder.leftHead.setVisibility(View.GONE);
			holder.rightHead.setVisibility(View.VISIBLE);
			// Outgoing rows always show the own account, identified by the bound phone number from
			// AccountData.
			holder.rightHead.bind(AccountData.getInstance().getBindphonenumber(), nameResolver.getDisplayName(AccountData.getInstance().getBindphonenumber()));
		}else {
			//接收消息
			holder.msgBg.setGravity(Gravity.LEFT);
			holder.msg.setGravity(Gravity.LEFT);
			if (showBg) {
				holder.innerMsg.setBackgroundResource(R.drawable.bg_msg_incoming);
			}
			holder.leftHead.setVisibility(View.VISIBLE);
			// In groups the avatar shows each message's sender with atMode turned on; in
			// one-to-one chats it shows the conversation's own id and name.
			if (isGroupChat) {
				holder.leftHead.atMode = true;
				String nickname = nameResolver.getDisplayName(message.from);
				holder.leftHead.bind(message.from, nickname);
			}else {
				holder.leftHead.bind(threadId,threadName);
			}
			holder.rightHead.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Looks up the views that all bubble rows share. The row layout must contain these ids, or
	 * findViewById returns null and later binds fail.
	 */
	public void initCommonHolder(ChatMessageAdapter.CommonItemHolder pholder, View rowView){
		ChatMessageAdapter.CommonItemHolder holder = pholder;
		holder.time = (TextView) rowView.findViewById(R.id.time);
		holder.leftHead = (MsgRoundAngleImageView) rowView.findViewById(R.id.lefthead);
		holder.rightHead = (MsgRoundAngleImageView) rowView.findViewById(R.id.righthead);
		holder.msgBg = (LinearLayout) rowView.findViewById(R.id.msgbg);
		holder.msg = (LinearLayout) rowView.findViewById(R.id.msg);
		holder.innerMsg = (LinearLayout) rowView.findViewById(R.id.innermsg);
	}
	public void bindStatusMessage(SIXmppMessage message, MediaItemHolder holder,int position) {
		bindStatusMessageWithFlag(message, holder, position, true);
	}
	
	/**
	 * Every status view is hidden first, so a recycled row does not keep indicators from the
	 * message it showed before; only the ones that apply are turned back on.
	 */
	public void bindStatusMessageWithFlag(SIXmppMessage message,
			MediaItemHolder holder, int position, boolean showBg) {

		applyBubbleLayout(message, holder, showBg);
		holder.errorStatus.setVisibility(View.GONE);
		holder.loadingStatus.setVisibility(View.GONE);
		holder.sendStatus.setVisibility(View.GONE);
		holder.urgeStatus.setVisibility(View.GONE);
		holder.msgTip.setVisibility(View.GONE);
		holder.device.setVisibility(View.GONE);
		// Received messages use the device view. In groups it is always shown, with the sender's
		// name set first; in one-to-one chats it is shown only when showFromName is true after
		// setMessage.
		if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
			//对方设备类型
			if (isGroupChat) {
				holder.device.setFromName(nameResolver.getDisplayName(message.from));
				holder.device.setMessage(message);
				holder.device.setVisibility(View.VISIBLE);
			}else {
				holder.device.setMessage(message);
				if (holder.device.showFromName) {
					holder.device.setVisibility(View.VISIBLE);
				}
			}
		}else {
			//发送状态
			switch (message.status) {
			case STATUS_DRAFT:
				holder.loadingStatus.setVisibility(View.VISIBLE);
				break;
			case STATUS_ERROR:
				holder.errorStatus.setVisibility(View.VISIBLE);
				// The position tag tells retryClickListener which row's icon was tapped.
				holder.errorStatus.setTag(R.id.tag_position, position);
				holder.errorStatus.setOnClickListener(retryClickListener);
				break;
			default:
				break;
			}
			holder.sendStatus.setPosition(position);
			// Group rows pass threadId to the send status view, while one-to-one rows pass an
			// empty string; the view is shown only if bind marked it handled.
			holder.sendStatus.bind(message, isGroupChat?threadId:"");
			if (holder.sendStatus.handled) {
				holder.sendStatus.setVisibility(View.VISIBLE);
			}
			// Urge and tip indicators apply only to one-to-one chats with a non-empty thread id
			// and only when AppConfig2.URGE_ENABLED is on. The null checks cover row layouts that
			// lack these views.
			if (!isGroupChat && !StringUtils.isEmpty(threadId)) {
				if (AppConfig2.URGE_ENABLED && holder.urgeStatus!=null) {
					holder.urgeStatus.setPosition(position);
					holder.urgeStatus.bind(message, threadName);
				}
				if (AppConfig2.URGE_ENABLED && holder.msgTip!=null) {
					holder.msgTip.setPosition(position);
					holder.msgTip.setMessage(message);
				}
			}
		}

	}
	
	/**
	 * Builds on initCommonHolder, so status row layouts need both the common ids and the status
	 * ids.
	 */
	public void initStatusHolder(ChatMessageAdapter.MediaItemHolder pholder, View rowView){
		ChatMessageAdapter.MediaItemHolder holder = pholder;
		initCommonHolder((ChatMessageAdapter.CommonItemHolder) holder,rowView);
		holder.errorStatus = (ImageView) rowView.findViewById(R.id.errorstatus);
		holder.loadingStatus = (ProgressBar) rowView.findViewById(R.id.loadingstatus);
		holder.device = (MsgDeviceView) rowView.findViewById(R.id.device);
		holder.sendStatus = (MsgSendStatusView) rowView.findViewById(R.id.sendstatus);
		holder.urgeStatus = (MsgUrgeStatusView) rowView.findViewById(R.id.urgestatus);
		holder.msgTip = (MsgTipView) rowView.findViewById(R.id.msgtip);
	}

	/**
	 * SIP, news, lucky packet notice and refund rows have no bubble: their init finds only the
	 * time view and the content view, and their bind only sets the message.
	 */
	public void bindSipMessage(SIXmppMessage message, ChatMessageAdapter.SipHolder holder) {
		holder.view.setMessage(message);
	}
	
	public void initSipHolder(ChatMessageAdapter.SipHolder holder, View rowView){
		holder.time = (TextView) rowView.findViewById(R.id.time);
		holder.view = (MsgSIPView) rowView.findViewById(R.id.sip);
		rowView.setTag(holder);
	}
	/**
	 * Builds the text of a system row from the message's content type or, failing a type match,
	 * from a prefix of its text.
	 */
	public void bindSystemMessage(SIXmppMessage message, ChatMessageAdapter.SysHolder pHolder) {

		ChatMessageAdapter.SysHolder holder = pHolder;
		// A null text becomes empty, so the startsWith checks below cannot throw.
		String text = message.textContent==null?"":message.textContent;
		
		// Content type is tested before any prefix. A typed message is therefore never handed to
		// ImUtils, even if its text starts with one of those prefixes.
		if(message.contentType == SIXmppMessage.ContentType.TYPE_INTERCOM){
			//intercom message
			if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
				String displayName = nameResolver.getDisplayName(message.from);
				text = displayName+MyApplication.getInstance().getString(R.string.im_intercom_msg);
			}else {
				text = MyApplication.getInstance().getString(R.string.im_intercom_init_msg);
			}
		}else if (message.contentType == SIXmppMessage.ContentType.TYPE_TEAM) {
			//team message
			if (text.startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=32|||subtype=1")) {
				String displayName = nameResolver.getDisplayName(message.from);
				text = displayName+MyApplication.getInstance().getString(R.string.create_team);
			}else if (text.startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=32|||subtype=2")) {
				String displayName = nameResolver.getDisplayName(message.from);
				text = displayName+MyApplication.getInstance().getString(R.string.close_team);
			}
		}else if (message.contentType == SIXmppMessage.ContentType.TYPE_REPEAL) {
			String msg = MyApplication.getInstance().getString(R.string.repeal_a_msg);
			String name = "";
			// The repeal notice starts with "you" for own messages, the sender's name in groups,
			// or a generic other-side word in one-to-one chats, followed by the repeal text.
			if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
				name = MyApplication.getInstance().getString(R.string.you);
			}else if (isGroupChat) {
				name = nameResolver.getDisplayName(message.from);
			}else {
				name = MyApplication.getInstance().getString(R.string.the_other_side);
			}
			text = name+msg;
		}else if (text.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
			text = ImUtils.describeGroupChatEvent(message, nameResolver);
		}else if (text.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
			text = ImUtils.describeExtendMessage(message, nameResolver);
		}
		
		holder.view.setText(text);
	}
	
	public void initSystemHolder(ChatMessageAdapter.SysHolder pHolder, View rowView){
		ChatMessageAdapter.SysHolder holder = pHolder;
		holder.time = (TextView) rowView.findViewById(R.id.im_message_listitem_TextView_time);
		holder.view = (TextView) rowView.findViewById(R.id.message_system);
		// Caps the text width at the screen width minus ChatMessageUtils.otherWidth, e.g. 1080 −
		// 200 = 880 px when otherWidth is 200.
		holder.view.setMaxWidth(BaseActivity.screenWidth - ChatMessageUtils.otherWidth);     
		rowView.setTag(holder);
	}
	
	public void initLocationHolder(ChatMessageAdapter.LocationHolder pholder, View rowView){
		ChatMessageAdapter.LocationHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (LocationView) rowView.findViewById(R.id.location);
		rowView.setTag(holder);
	}
	/**
	 * Location, file, audio, talk picture, snap picture, music, name card, video conference and
	 * text rows use bindStatusMessage, which also sets the bubble background.
	 */
	public void bindLocationMessage(SIXmppMessage message, ChatMessageAdapter.LocationHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
	}

	public void initImageHolder(ChatMessageAdapter.ImageHolder pholder, View rowView){
		ChatMessageAdapter.ImageHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgImageView) rowView.findViewById(R.id.image);
		rowView.setTag(holder);
	}
	/**
	 * Image rows pass showBg false, so the incoming or outgoing bubble background is not applied.
	 */
	public void bindImageMessage(SIXmppMessage message, ChatMessageAdapter.ImageHolder holder, int position) {
		bindStatusMessageWithFlag(message, holder, position, false);
		holder.view.setMessage(message);
	}

	
	public void initGifHolder(ChatMessageAdapter.DynExpHolder pholder, View rowView){
		ChatMessageAdapter.DynExpHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (GifStaticImageView) rowView.findViewById(R.id.image);
		rowView.setTag(holder);
	}
	public void bindGifMessage(SIXmppMessage message, ChatMessageAdapter.DynExpHolder holder, int position) {
		bindStatusMessageWithFlag(message, holder, position, false);
		holder.view.setMessage(message);
	}

	
	public void initFileHolder(ChatMessageAdapter.FileHolder pholder, View rowView){
		ChatMessageAdapter.FileHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgFileView) rowView.findViewById(R.id.file);
		rowView.setTag(holder);
	}
	public void bindFileMessage(SIXmppMessage message, ChatMessageAdapter.FileHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
	}

	
	public void initHtmlHolder(ChatMessageAdapter.HtmlTextHolder pholder, View rowView){
		ChatMessageAdapter.HtmlTextHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgHtmlTextView) rowView.findViewById(R.id.htmltext);
		rowView.setTag(holder);
	}
	public void bindHtmlMessage(SIXmppMessage message, ChatMessageAdapter.HtmlTextHolder holder, int position) {
		bindStatusMessageWithFlag(message, holder, position, false);
		holder.view.setMessage(message);
	}

	
	public void initLinkHolder(ChatMessageAdapter.LinkHolder pholder, View rowView){
		ChatMessageAdapter.LinkHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgLinkView) rowView.findViewById(R.id.link);
		rowView.setTag(holder);
	}
	public void bindLinkMessage(SIXmppMessage message, ChatMessageAdapter.LinkHolder holder, int position) {
		bindStatusMessageWithFlag(message, holder, position, false);
		holder.view.setMessage(message);
	}

	
	public void initVideoHolder(ChatMessageAdapter.VideoHolder pholder, View rowView){
		ChatMessageAdapter.VideoHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgVideoView) rowView.findViewById(R.id.video);
		rowView.setTag(holder);
	}
	public void bindVideoMessage(SIXmppMessage message, ChatMessageAdapter.VideoHolder holder, int position) {
		bindStatusMessageWithFlag(message, holder, position, false);
		holder.view.setMessage(message);
	}

	
	public void initAudioHolder(ChatMessageAdapter.AudioHolder pholder, View rowView){
		ChatMessageAdapter.AudioHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MiniIlbcPlayerView) rowView.findViewById(R.id.audio);
		rowView.setTag(holder);
	}
	public void bindAudioMessage(SIXmppMessage message, ChatMessageAdapter.AudioHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
	}

	/**
	 * News rows never run initCommonHolder, so they must not be passed to the bubble or status
	 * binders, which would read unset fields.
	 */
	public void initNewsHolder(ChatMessageAdapter.NewsHolder pholder, View rowView){
		ChatMessageAdapter.NewsHolder holder = pholder;
		holder.time = (TextView) rowView.findViewById(R.id.time);
		holder.view = (MsgNewsView) rowView.findViewById(R.id.news);
		rowView.setTag(holder);
	}
	public void bindNewsMessage(SIXmppMessage message, ChatMessageAdapter.NewsHolder holder) {
		holder.view.setMessage(message);
	}
	
	public void initTalkPicHolder(ChatMessageAdapter.TalkPicHolder pholder, View rowView){
		ChatMessageAdapter.TalkPicHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (TalkPicView) rowView.findViewById(R.id.talkpic);
		rowView.setTag(holder);
	}
	public void bindTalkPicMessage(SIXmppMessage message, ChatMessageAdapter.TalkPicHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
	}

	public void initSnapPicHolder(ChatMessageAdapter.SnapPicHolder pholder, View rowView){
		ChatMessageAdapter.SnapPicHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgSnapPicView) rowView.findViewById(R.id.snappic);
		rowView.setTag(holder);
	}
	public void bindSnapPicMessage(SIXmppMessage message, ChatMessageAdapter.SnapPicHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
	}

	public void initMusicHolder(ChatMessageAdapter.MusicHolder pholder, View rowView){
		ChatMessageAdapter.MusicHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgMusicView) rowView.findViewById(R.id.music);
		rowView.setTag(holder);
	}
	/**
	 * Music rows also reflect the shared player: only the message whose id matches the one
	 * registered as current can show the playing state.
	 */
	public void bindMusicMessage(SIXmppMessage message, ChatMessageAdapter.MusicHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
		String playingId = ListenerRegistry.getInstance().getCurrentMessageId();
		// A null current id becomes empty so the equals call below cannot throw; a message with a
		// null id then never matches.
		if(playingId==null){
			playingId = "";
		}
		if (playingId.equals(message.id)) {
			// PLAYING, BUFFERING and PREPARING show the playing look, and ERROR and STOPED show
			// the stopped look; any other state leaves the view as setMessage left it.
			switch (MusicServiceHolder.getInstance().player.state) {
			case PLAYING:
			case BUFFERING:
			case PREPARING:
				holder.view.showPlaying();
				break;
			case ERROR:
			case STOPED:
				holder.view.showStopped();
				break;
			default:
				break;
			}
		}else {
			// Every non-current music row is shown stopped, so a recycled row does not keep a
			// playing look from an earlier message.
			holder.view.showStopped();
		}
	}

	public void initNameCardHolder(ChatMessageAdapter.PublicAccountCardHolder pholder, View rowView){
		ChatMessageAdapter.PublicAccountCardHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgPublicAccountNameCardView) rowView.findViewById(R.id.panc);
		rowView.setTag(holder);
	}
	public void bindNameCardMessage(SIXmppMessage message, ChatMessageAdapter.PublicAccountCardHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
	}

	public void initImageTextHolder(ChatMessageAdapter.ImageTextHolder pholder, View rowView){
		ChatMessageAdapter.ImageTextHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgImageTextView) rowView.findViewById(R.id.imagetext);
		rowView.setTag(holder);
	}
	public void bindImageTextMessage(SIXmppMessage message, ChatMessageAdapter.ImageTextHolder holder, int position) {
		bindStatusMessageWithFlag(message, holder, position, false);
		holder.view.setMessage(message);
	}

	public void initWebappHolder(ChatMessageAdapter.OfflineWebappHolder pholder, View rowView){
		ChatMessageAdapter.OfflineWebappHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgOfflineWebappView) rowView.findViewById(R.id.iowa);
		rowView.setTag(holder);
	}
	public void bindWebappMessage(SIXmppMessage message, ChatMessageAdapter.OfflineWebappHolder holder, int position) {
		bindStatusMessageWithFlag(message, holder, position, false);
		holder.view.setMessage(message);
	}

	public void initVideoConfHolder(ChatMessageAdapter.VideoConfHolder pholder, View rowView){
		ChatMessageAdapter.VideoConfHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgVideoConfView) rowView.findViewById(R.id.videoconf);
		rowView.setTag(holder);
	}
	public void bindVideoConfMessage(SIXmppMessage message, ChatMessageAdapter.VideoConfHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
	}

	public void initTextHolder(ChatMessageAdapter.TextMsgHolder pholder, View rowView){
		ChatMessageAdapter.TextMsgHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgTextView) rowView.findViewById(R.id.text);
		rowView.setTag(holder);
	}
	public void bindTextMessage(SIXmppMessage message, ChatMessageAdapter.TextMsgHolder holder, int position) {
		bindStatusMessage(message, (MediaItemHolder) holder, position);
		holder.view.setMessage(message);
	}

	public void initLuckyPacketHolder(ChatMessageAdapter.LuckyPacketHolder pholder, View rowView){
		ChatMessageAdapter.LuckyPacketHolder holder = pholder;
		initStatusHolder((ChatMessageAdapter.MediaItemHolder) holder,rowView);
		holder.view = (MsgLuckyPacketView) rowView.findViewById(R.id.luckypacket);
		rowView.setTag(holder);
	}
	public void bindLuckyPacketMessage(SIXmppMessage message, ChatMessageAdapter.LuckyPacketHolder holder, int position) {
		bindStatusMessageWithFlag(message, holder, position, false);
		holder.view.setMessage(message);
	}
	
	public void initLuckyNotiHolder(ChatMessageAdapter.LuckyPacketNotiHolder pholder, View rowView){
		ChatMessageAdapter.LuckyPacketNotiHolder holder = pholder;
		holder.time = (TextView) rowView.findViewById(R.id.time);
		holder.view = (MsgLuckyPacketNotiView) rowView.findViewById(R.id.luckypacketnoti);
		rowView.setTag(holder);
	}
	public void bindLuckyNotiMessage(SIXmppMessage message, ChatMessageAdapter.LuckyPacketNotiHolder holder, int position) {
		// isGroup is assigned before setMessage, so it is already in place when the message is
		// applied.
		holder.view.isGroup = isGroupChat;
		holder.view.setMessage(message);
	}
	
	public void initRefundHolder(ChatMessageAdapter.LuckyPacketRefundHolder pholder, View rowView){
		ChatMessageAdapter.LuckyPacketRefundHolder holder = pholder;
		holder.time = (TextView) rowView.findViewById(R.id.time);
		holder.view = (MsgLuckyPacketRefundView) rowView.findViewById(R.id.luckypacketrefund);
		rowView.setTag(holder);
	}
	public void bindRefundMessage(SIXmppMessage message, ChatMessageAdapter.LuckyPacketRefundHolder holder, int position) {
		holder.view.setMessage(message);
	}

}
