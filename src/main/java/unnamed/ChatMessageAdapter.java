/*
 * Turns a shared list of SIXmppMessage objects into chat rows for a list widget. getItemViewType
 * maps each message to a view type: -1 for null, -2 for SIP marker text, -3 for video-conference
 * links, and otherwise its content-type ordinal. getView uses that type to pick a layout and a
 * holder class, or it reuses a row built for the same type. ChatMessageBinder then fills the
 * holder's widgets. The same list instance is handed to every click listener built in the
 * constructor, so a tap is resolved against the entry the row shows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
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

import java.util.List;

import unnamed.ChatSession.ChatType;

public class ChatMessageAdapter extends BaseAdapter {
    public MiniIlbcPlayerView audioPlayerView;

    private LayoutInflater inflater;

    /**
     * Kept by reference, not copied, and read live by getCount, getItem, getItemViewType and
     * getView; whoever changes it must call notifyDataSetChanged so the widget asks for rows
     * again.
     */
    private List<SIXmppMessage> messages;
    private String defaultText = "";
    private String threadId;
    private CallHelperImpl sessionInfo;

    private ChatType chatType;

    /**
     * Each of these three listeners is a single instance shared by every row; a listener learns
     * which message was touched from the position stored on the row's content view under
     * tag_position.
     */
    View.OnLongClickListener longClickListener;
    View.OnClickListener clickListener;
    View.OnClickListener contentClickListener;

    /**
     * getView hands this binder all per-type work: its init methods prepare a freshly inflated
     * row's holder, and its bind methods put a message's data into that holder.
     */
    ChatMessageBinder viewBinder;

    /**
     * All collaborators are built here once, so getView allocates nothing beyond new rows and
     * holders. The threadId argument goes to every listener and to the binder, while threadName
     * and sessionInfo reach the content click listener only through the fields set for non-group
     * chats.
     */
    public ChatMessageAdapter(Context context, CallHelperImpl sessionInfo,
                             String threadId, String threadName, List<SIXmppMessage> messages,
                             ChatType chatType) {

        this.inflater = LayoutInflater.from(context);
        this.defaultText = threadId;
        this.chatType = chatType;

        if (chatType != ChatType.GROUP) {
            this.threadId = threadName;
            this.sessionInfo = sessionInfo;
        }

        this.messages = messages;

        // Long presses get the list, thread id and chat type but no session info, so they work the
        // same for group and non-group chats.
        longClickListener = new ChatMessageLongClickListener(context, messages, threadId, chatType);
        // Maps the chat type to the thread type the resend listener works with: GROUP and BATCH
        // keep their own, and any other value, null included, falls to P2P.
        if (chatType == ChatType.GROUP) {
            clickListener = new ResendMessageClickListener(context, messages, threadId,
                    SIXmppThreadInfo.Type.GROUP);
        } else if (chatType == ChatType.BATCH) {
            clickListener = new ResendMessageClickListener(context, messages, threadId,
                    SIXmppThreadInfo.Type.BATCH);
        } else {
            clickListener = new ResendMessageClickListener(context, messages, threadId,SIXmppThreadInfo.Type.P2P);
        }
        // the fields are only set for non-group chats, so group chats pass null here
        contentClickListener = new ChatMessageClickListener(context, messages, ChatMessageAdapter.this, this.sessionInfo, this.threadId, threadId);

        // The binder shares the resend listener, so retry taps in the bound rows run the same
        // logic for the same thread. isGroupChat is true only for GROUP, so a BATCH chat is bound
        // the same way as a one-to-one chat.
        viewBinder = new ChatMessageBinder();
        viewBinder.nameResolver = ChatSessionManager.getInstance().getContactHelper();
        viewBinder.retryClickListener = clickListener;
        viewBinder.threadId = threadId;
        viewBinder.threadName = threadName;
        viewBinder.isGroupChat = chatType == ChatType.GROUP;

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget shows nothing instead of failing.
        return (messages == null) ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return (messages == null) ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts whenever messages are inserted or
        // removed above it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order. A null entry gives -1. Text equal to either SIP marker
        // gives -2 whatever the content type. A video-conference link gives -3. Only after that
        // does the content-type ordinal decide. For example, a TYPE_IMAGE message whose text
        // equals missedSipMsgInfo returns -2 and gets a SIP row, not an image row.
        SIXmppMessage msg = messages.get(position);
        if (msg == null) {
            return -1;
        }
        boolean isSip = ChatMessageUtils.sipMsgInfo.equals(msg.textContent);
        boolean isMissedSip = ChatMessageUtils.missedSipMsgInfo.equals(msg.textContent);

        if (isSip || isMissedSip) {
            return -2;
        }

        // Tested after the SIP markers but before the ordinal, so a conference link inside any
        // content type gets the conference row.
        if (ConfRoomLoader.isVideoConfLink(msg.textContent)) {
            return -3;
        }

        // Ordinals are zero or greater, so real content types never collide with the negative
        // codes above.
        return msg.contentType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return SIXmppMessage.ContentType.values().length + 2;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Works in two phases. First, if no usable row was passed in, the type chooses a layout
        // and holder class and the binder's init method prepares the holder. Then, for every row,
        // the time header, position tag, listeners and content are bound. Both if-chains test the
        // types in the same order and cast the holder to the class made in the first chain. If the
        // two chains ever disagree, the cast throws ClassCastException.
        SIXmppMessage msg = messages.get(position);
        // Null entries are not bound. Their view type (-1) is never recycled, so no row is passed
        // in: an empty view stands in for them.
        if (msg == null) {
            return new View(inflater.getContext());
        }

        View view = convertView;
        CommonItemHolder holder;
        // Computed before any row is chosen, because the reuse check and both branch chains depend
        // on it.
        int type = getItemViewType(position);

        // Computed again rather than testing type == -2, because the SIP row is keyed on these
        // same two comparisons that produced -2 in getItemViewType.
        boolean isSip = ChatMessageUtils.sipMsgInfo.equals(msg.textContent);
        boolean isMissedSip = ChatMessageUtils.missedSipMsgInfo.equals(msg.textContent);

        // A convertView arrives for a row of the same view type, unless the message changed its
        // type in place (a recall) after the row was made: such a row is not reused.
        if (view != null && !Integer.valueOf(type).equals(view.getTag(R.id.tag_view_type))) {
            view = null;
        }
        if (view == null) {
            if (isSip || isMissedSip) {
                holder = new SipHolder();
                // Each layout is inflated with no parent, so its root's layout_ attributes are not
                // applied through a parent container.
                view = inflater.inflate(R.layout.app_im_message_listitem_sipmsg, null);
                viewBinder.initSipHolder((SipHolder) holder, view);
            } else if (type == -3) { //处理音视频会议
                holder = new VideoConfHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_videoconfmsg, null);
                viewBinder.initVideoConfHolder((VideoConfHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_SYSTEM.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_VIDEO_CONF.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_INTERCOM.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_TEAM.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_REPEAL.ordinal() == type) {
                // System, video-conference, intercom, team and recall content types all share the
                // plain system-text row.
                holder = new SysHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_sysmsg, null);
                viewBinder.initSystemHolder((SysHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_SIP_CALL.ordinal() == type) { //处理sip电话
                holder = new SipCallHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_sipcallmsg, null);
                viewBinder.initSipCallHolder((SipCallHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_LOC.ordinal() == type) { //处理位置消息
                holder = new LocationHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_locmsg, null);
                viewBinder.initLocationHolder((LocationHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_IMAGE.ordinal() == type) { //处理图片消息
                holder = new ImageHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_imgmsg, null);
                viewBinder.initImageHolder((ImageHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_DYN_EXP.ordinal() == type) { //处理动画表情消息
                holder = new DynExpHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_dynexpmsg, null);
                viewBinder.initGifHolder((DynExpHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_FILE.ordinal() == type) { //处理文件消息
                holder = new FileHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_filemsg, null);
                viewBinder.initFileHolder((FileHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_HTML_TEXT_2.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_WEBPAGE.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_WEBPAGE2.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_POPUP.ordinal() == type) { //处理html文本消息
                // Five content types share the HTML row: two HTML text kinds, both web page kinds
                // and popups.
                holder = new HtmlTextHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_htmltextmsg, null);
                viewBinder.initHtmlHolder((HtmlTextHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_LINK_MSG.ordinal() == type) { //处理链接消息
                holder = new LinkHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_linkmsg, null);
                viewBinder.initLinkHolder((LinkHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_VIDEO.ordinal() == type) { //处理视频消息
                holder = new VideoHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_videomsg, null);
                viewBinder.initVideoHolder((VideoHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_AUDIO.ordinal() == type) { //处理音频消息
                holder = new AudioHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_audiomsg, null);
                viewBinder.initAudioHolder((AudioHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_NEWS.ordinal() == type) { //处理图文消息
                holder = new NewsHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_newsmsg, null);
                viewBinder.initNewsHolder((NewsHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_TALK_PIC.ordinal() == type) {
                holder = new TalkPicHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_talkpicmsg, null);
                viewBinder.initTalkPicHolder((TalkPicHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_SNAP_PIC.ordinal() == type) { //处理阅后即焚图片消息
                holder = new SnapPicHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_snappicmsg, null);
                viewBinder.initSnapPicHolder((SnapPicHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_MUSIC.ordinal() == type) {
                holder = new MusicHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_musicmsg, null);
                viewBinder.initMusicHolder((MusicHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD.ordinal() == type) {
                holder = new PublicAccountCardHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_pancmsg, null);
                viewBinder.initNameCardHolder((PublicAccountCardHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_IMAGE_TEXT.ordinal() == type) {
                holder = new ImageTextHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_imagetextmsg, null);
                viewBinder.initImageTextHolder((ImageTextHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_INVOKE_OFFLINE_WEBAPP.ordinal() == type) {
                // 处理封装应用消息
                holder = new OfflineWebappHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_iowamsg, null);
                viewBinder.initWebappHolder((OfflineWebappHolder) holder, view);
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND.ordinal() == type) {
                holder = new LuckyPacketHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_luckypocketmsg, null);
                viewBinder.initLuckyPacketHolder((LuckyPacketHolder) holder, view);
            } else if(SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT.ordinal() == type) {
                // Expiry, receipt and entry-result notices share one notification row, while send
                // and refund messages each get their own layout.
                holder = new LuckyPacketNotiHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_luckypocketnoti, null);
                viewBinder.initLuckyNotiHolder((LuckyPacketNotiHolder) holder, view);
            } else if(SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_REFUND.ordinal() == type) {
                holder = new LuckyPacketRefundHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_luckypocketrefund, null);
                viewBinder.initRefundHolder((LuckyPacketRefundHolder) holder, view);
            } else {
                // Any type not matched above falls to the text row. This includes content types
                // with no branch of their own, so a new ContentType constant shows as text until
                // matching branches are added to both chains.
                holder = new TextMsgHolder();
                view = inflater.inflate(R.layout.app_im_message_listitem_textmsg, null);
                viewBinder.initTextHolder((TextMsgHolder) holder, view);
            }
            // Storing the type under its own key lets the reuse check above reject this row later,
            // without disturbing the plain tag that holds the holder.
            view.setTag(R.id.tag_view_type, type);

        } else {
            // Expects the reused row's plain tag to hold the CommonItemHolder that was set up when
            // the row was inflated; any other object there fails this cast.
            holder = (CommonItemHolder) view.getTag();
        }

        // bind timeText
        String timeText = ImUtils.formatRelativeDateTime(msg.time4show);
        // The header is bound before the content branch, for every holder type, since all holders
        // inherit the time field.
        bindTimeText(holder, timeText);

        // Every branch stores the current position on the content view before binding, because a
        // reused row may still carry a previous position. The shared listeners read this tag, so
        // it has to be current before any tap.
        if (isSip || isMissedSip) {
            ((SipHolder) holder).view.setTag(R.id.tag_position, position);
            ((SipHolder) holder).view.setOnLongClickListener(longClickListener);
            ((SipHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindSipMessage(msg, (SipHolder) holder);
        } else if (type == -3) {
            ((VideoConfHolder) holder).view.setTag(R.id.tag_position, position);
            ((VideoConfHolder) holder).view.setOnLongClickListener(longClickListener);
            ((VideoConfHolder) holder).view.setOnClickListener(contentClickListener);
            // Like the location, image, GIF, file, HTML, link, video, audio and most later
            // branches, the conference binder also receives the position; the SIP, system,
            // SIP-call and news binders do not.
            viewBinder.bindVideoConfMessage(msg, (VideoConfHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_SYSTEM.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_VIDEO_CONF.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_INTERCOM.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_TEAM.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_REPEAL.ordinal() == type) {
            ((SysHolder) holder).view.setTag(R.id.tag_position, position);
            ((SysHolder) holder).view.setOnLongClickListener(longClickListener);
            ((SysHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindSystemMessage(msg, (SysHolder) holder);
        } else if (SIXmppMessage.ContentType.TYPE_SIP_CALL.ordinal() == type) {
            ((SipCallHolder) holder).view.setTag(R.id.tag_position, position);
            ((SipCallHolder) holder).view.setOnLongClickListener(longClickListener);
            ((SipCallHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindSipCallMessage(msg, (SipCallHolder) holder);
        } else if (SIXmppMessage.ContentType.TYPE_LOC.ordinal() == type) {
            ((LocationHolder) holder).view.setTag(R.id.tag_position, position);
            ((LocationHolder) holder).view.setOnLongClickListener(longClickListener);
            ((LocationHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindLocationMessage(msg, (LocationHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_IMAGE.ordinal() == type) {
            ((ImageHolder) holder).view.setTag(R.id.tag_position, position);
            ((ImageHolder) holder).view.setOnLongClickListener(longClickListener);
            ((ImageHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindImageMessage(msg, (ImageHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_DYN_EXP.ordinal() == type) {
            ((DynExpHolder) holder).view.setTag(R.id.tag_position, position);
            ((DynExpHolder) holder).view.setOnLongClickListener(longClickListener);
            ((DynExpHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindGifMessage(msg, (DynExpHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_FILE.ordinal() == type) {
            ((FileHolder) holder).view.setTag(R.id.tag_position, position);
            ((FileHolder) holder).view.setOnLongClickListener(longClickListener);
            ((FileHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindFileMessage(msg, (FileHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_HTML_TEXT_2.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_WEBPAGE.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_WEBPAGE2.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_POPUP.ordinal() == type) {

            ((HtmlTextHolder) holder).view.setTag(R.id.tag_position, position);
            ((HtmlTextHolder) holder).view.setOnLongClickListener(longClickListener);
            ((HtmlTextHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindHtmlMessage(msg, (HtmlTextHolder) holder, position);

        } else if (SIXmppMessage.ContentType.TYPE_LINK_MSG.ordinal() == type) {
            ((LinkHolder) holder).view.setTag(R.id.tag_position, position);
            ((LinkHolder) holder).view.setOnLongClickListener(longClickListener);
            ((LinkHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindLinkMessage(msg, (LinkHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_VIDEO.ordinal() == type) {
            ((VideoHolder) holder).view.setTag(R.id.tag_position, position);
            ((VideoHolder) holder).view.setOnLongClickListener(longClickListener);
            ((VideoHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindVideoMessage(msg, (VideoHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_AUDIO.ordinal() == type) {
            ((AudioHolder) holder).view.setTag(R.id.tag_position, position);
            ((AudioHolder) holder).view.setOnLongClickListener(longClickListener);
            ((AudioHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindAudioMessage(msg, (AudioHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_NEWS.ordinal() == type) {
            ((NewsHolder) holder).view.setTag(R.id.tag_position, position);
            ((NewsHolder) holder).view.setOnLongClickListener(longClickListener);
            ((NewsHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindNewsMessage(msg, (NewsHolder) holder);
        } else if (SIXmppMessage.ContentType.TYPE_TALK_PIC.ordinal() == type) {
            ((TalkPicHolder) holder).view.setTag(R.id.tag_position, position);
            ((TalkPicHolder) holder).view.setOnLongClickListener(longClickListener);
            ((TalkPicHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindTalkPicMessage(msg, (TalkPicHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_SNAP_PIC.ordinal() == type) {
            ((SnapPicHolder) holder).view.setTag(R.id.tag_position, position);
            ((SnapPicHolder) holder).view.setOnLongClickListener(longClickListener);
            ((SnapPicHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindSnapPicMessage(msg, (SnapPicHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_MUSIC.ordinal() == type) {
            ((MusicHolder) holder).view.setTag(R.id.tag_position, position);
            ((MusicHolder) holder).view.setOnLongClickListener(longClickListener);
            ((MusicHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindMusicMessage(msg, (MusicHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD.ordinal() == type) {
            ((PublicAccountCardHolder) holder).view.setTag(R.id.tag_position, position);
            ((PublicAccountCardHolder) holder).view.setOnLongClickListener(longClickListener);
            ((PublicAccountCardHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindNameCardMessage(msg, (PublicAccountCardHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_IMAGE_TEXT.ordinal() == type) {
            ((ImageTextHolder) holder).view.setTag(R.id.tag_position, position);
            ((ImageTextHolder) holder).view.setOnLongClickListener(longClickListener);
            ((ImageTextHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindImageTextMessage(msg, (ImageTextHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_INVOKE_OFFLINE_WEBAPP.ordinal() == type) {
            ((OfflineWebappHolder) holder).view.setTag(R.id.tag_position, position);
            ((OfflineWebappHolder) holder).view.setOnLongClickListener(longClickListener);
            ((OfflineWebappHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindWebappMessage(msg, (OfflineWebappHolder) holder, position);
        } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND.ordinal() == type) {
            ((LuckyPacketHolder) holder).view.setTag(R.id.tag_position, position);
            ((LuckyPacketHolder) holder).view.setOnLongClickListener(longClickListener);
            ((LuckyPacketHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindLuckyPacketMessage(msg, (LuckyPacketHolder) holder, position);
        }  else if(SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == type
                || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT.ordinal() == type) {
            ((LuckyPacketNotiHolder) holder).view.setTag(R.id.tag_position, position);
            ((LuckyPacketNotiHolder) holder).view.setOnLongClickListener(longClickListener);
            ((LuckyPacketNotiHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindLuckyNotiMessage(msg, (LuckyPacketNotiHolder) holder, position);
        } else if(SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_REFUND.ordinal() == type) {
            ((LuckyPacketRefundHolder) holder).view.setTag(R.id.tag_position, position);
            ((LuckyPacketRefundHolder) holder).view.setOnLongClickListener(longClickListener);
            ((LuckyPacketRefundHolder) holder).view.setOnClickListener(contentClickListener);
            viewBinder.bindRefundMessage(msg, (LuckyPacketRefundHolder) holder, position);
        } else {
            ((TextMsgHolder) holder).view.setTag(R.id.tag_position, position);
            ((TextMsgHolder) holder).view.setOnLongClickListener(longClickListener);
            ((TextMsgHolder) holder).view.setOnClickListener(contentClickListener);
            // Fallback binding for the text row; it must stay in step with the fallback in the
            // inflation chain, or the cast fails.
            viewBinder.bindTextMessage(msg, (TextMsgHolder) holder, position);
        }

        return view;
    }

    /**
     * SysHolder, SipHolder, SipCallHolder and NewsHolder extend CommonItemHolder directly and so
     * carry no status widgets. Every other holder extends MediaItemHolder. In each holder, the
     * view field is the content widget that getView tags with the position and gives the
     * listeners.
     */
    public static class SysHolder extends CommonItemHolder {
        public TextView view;
    }

    public static class SipHolder extends CommonItemHolder {
        public MsgSIPView view;
    }

    public static class SipCallHolder extends CommonItemHolder {
        public MsgSIPCallView view;
    }

    /**
     * Adds the per-message status widgets that media and text rows have: error icon, progress bar,
     * device, send status, urge status and tip.
     */
    public static class MediaItemHolder extends CommonItemHolder {
        public ImageView errorStatus;
        public ProgressBar loadingStatus;
        public MsgDeviceView device;
        public MsgSendStatusView sendStatus;
        public MsgUrgeStatusView urgeStatus;
        public MsgTipView msgTip;
    }

    public static class LocationHolder extends MediaItemHolder {
        public LocationView view;
    }

    public static class ImageHolder extends MediaItemHolder {
        public MsgImageView view;
    }

    public static class DynExpHolder extends MediaItemHolder {
        public GifStaticImageView view;
    }

    public static class FileHolder extends MediaItemHolder {
        public MsgFileView view;
    }

    public static class HtmlTextHolder extends MediaItemHolder {
        public MsgHtmlTextView view;
    }

    public static class LinkHolder extends MediaItemHolder {
        public MsgLinkView view;
    }

    public static class VideoHolder extends MediaItemHolder {
        public MsgVideoView view;
    }
    public static class AudioHolder extends MediaItemHolder {
        public MiniIlbcPlayerView view;
    }

    public static class NewsHolder extends CommonItemHolder {
        public MsgNewsView view;
    }

    public static class TalkPicHolder extends MediaItemHolder {
        public TalkPicView view;
    }

    public static class SnapPicHolder extends MediaItemHolder {
        public MsgSnapPicView view;
    }

    public static class MusicHolder extends MediaItemHolder {
        public MsgMusicView view;
    }

    public static class PublicAccountCardHolder extends MediaItemHolder {
        public MsgPublicAccountNameCardView view;
    }

    public static class ImageTextHolder extends MediaItemHolder {
        public MsgImageTextView view;
    }

    public static class OfflineWebappHolder extends MediaItemHolder {
        public MsgOfflineWebappView view;
    }

    public static class VideoConfHolder extends MediaItemHolder {
        public MsgVideoConfView view;
    }

    public static class TextMsgHolder extends MediaItemHolder {
        public MsgTextView view;
    }

    public static class LuckyPacketRefundHolder extends MediaItemHolder {
        public MsgLuckyPacketRefundView view;
    }

    public static class LuckyPacketNotiHolder extends MediaItemHolder {
        public MsgLuckyPacketNotiView view;
    }

    public static class LuckyPacketHolder extends MediaItemHolder {
        public MsgLuckyPacketView view;
    }

    /**
     * Fields present in every row. time must be non-null, because bindTimeText uses it for
     * every holder type.
     */
    public static class CommonItemHolder {
        public TextView time;
        public MsgRoundAngleImageView leftHead, rightHead;
        public LinearLayout msgBg, msg, innerMsg;
    }

    /**
     * Clears the text as well as hiding it, so a reused row never keeps the previous message's
     * time. GONE rather than INVISIBLE lets the row drop the header's space entirely.
     */
    private void bindTimeText(CommonItemHolder holder, String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            holder.time.setText("");
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setText(timeStr);
            holder.time.setVisibility(View.VISIBLE);
        }
    }
}
