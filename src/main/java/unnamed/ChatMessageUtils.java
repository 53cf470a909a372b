/*
 * Turns chat message records into display text. formatMessage and getMessageTypeLabel pick text by
 * content type, with getMessageTypeLabel falling back to formatMessage. parseParams splits the
 * "|||"-separated key=value payloads that the song, location, contact and instant-meeting helpers
 * read. The HTML helpers rewrite bracketed tokens before Html.fromHtml, and the call helpers parse
 * a CallInfo from the message text; callSummary builds on callDescription. All static fields are
 * read from the application's resources when the class is first loaded, so
 * MyApplication.getInstance() must already return a live instance by then.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.sip.data.CallInfo;
import com.ralreno.oncon.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息格式化等工具类
 *
 */
public class ChatMessageUtils {
    /**暂存路径**/
    public static final String tempDir = Environment.getExternalStorageDirectory() + "/"+AppConfig2.appDirectory+"/oncon/temp/";
    /**图片**/
    public static final String imageLabel = MyApplication.getInstance().getString(R.string.image);
    public static final String intercomInitMsg = MyApplication.getInstance().getString(R.string.im_intercom_init_msg);
    public static final String intercomMsg = MyApplication.getInstance().getString(R.string.im_intercom_msg);
    public static final String fileMsg = MyApplication.getInstance().getString(R.string.file_msg);
    public static final String unknownTypeMsg = MyApplication.getInstance().getString(R.string.im_unknown_type_msg);
    public static final String formatErrorMsg = MyApplication.getInstance().getString(R.string.msg_format_error);
    public static final String sipMsgInfo = MyApplication.getInstance().getString(R.string.sip_msg_info);
    public static final String missedSipMsgInfo = MyApplication.getInstance().getString(R.string.missed_sip_msg_info);
    public static final String snapPic = MyApplication.getInstance().getString(R.string.snap_pic);
    public static final String havePost = MyApplication.getInstance().getString(R.string.havepost);
    /**应用消息标志**/
    private static final String [] appMsgLabels = MyApplication.getInstance().getResources().
            getStringArray(R.array.param_appmsg_label);
    /**应用消息值**/
    private static final String [] appMsgValues = MyApplication.getInstance().getResources().
            getStringArray(R.array.param_appmsg_value);
    /**发送消息离右边的距离**/
    public static final int otherWidth = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msg_otherwidth);
    /**消息气泡右边到文字结尾的长距离**/
    public static final int bgPaddingLong = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msgbg_padding_long);
    /**消息气泡右边到文字结尾的短距离**/
    public static final int bgPaddingShort = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msgbg_padding_short);
    
    /**
     * Matches one bracketed run with no bracket inside, e.g. "[abc]" in "hi [abc]!"; a lone "["
     * with no closing "]" is not matched. It is public and non-final, so it is shared by every
     * caller.
     */
    public static Pattern emojiPattern = Pattern.compile("\\[[^\\[\\]]*\\]");

    /**
     * 根据消息类型显示格式化消息内容
     */
    public static SpannableString formatMessage(Context context, SIXmppMessage message) {
        SpannableString messageStr;
        // A null contentType throws NullPointerException at this enum switch, so callers must set
        // it.
        switch (message.contentType) {
            // The text is HTML-escaped, e.g. "a<b" becomes "a&lt;b", so any markup in it stays
            // literal characters inside the span.
            case TYPE_TEXT:
                //只是文字
                messageStr = new SpannableString(
                        TextUtils.htmlEncode(message.textContent));
                break;
            case TYPE_APP_MSG:
                //应用消息
                String     textContent = message.textContent;
                // The type-7 header is removed wherever it occurs, then everything up to and
                // including the first remaining "|||" is dropped, e.g. "title|||body" leaves
                // "body".
                String regex = "m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=7\\|\\|\\|";
                String msg = textContent.replaceAll(regex, "");
                int idx = msg.indexOf("|||");
                msg = msg.substring(idx+3);
                if(appMsgLabels != null && appMsgValues!= null){
                    for (int i=0; i<appMsgLabels.length; i++) {
                        // Each label is used as a regular expression and paired with the value at
                        // the same index, so the value array must be at least as long as the label
                        // array.
                        msg = msg.replaceAll(appMsgLabels[i], appMsgValues[i]);
                    }
                }
                messageStr = new SpannableString(msg);
                break;
            case TYPE_HTML_TEXT:
                try {
                    // The type-14 header up to "html=" is removed and the rest is Base64-decoded
                    // with the platform charset. The decoded markup is kept as plain text, not
                    // parsed. Any failure, including a null textContent or bad Base64, is caught
                    // and the format-error text is shown instead.
                    String html = message.textContent.replaceAll("m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=14\\|\\|\\|html=", "");
                    String newHtml = new String(Base64.decode(html.getBytes(), Base64.DEFAULT));
                    messageStr = new SpannableString(newHtml);
                } catch (Throwable e) {
                    messageStr = new SpannableString(formatErrorMsg);
                }
                break;
            default:
                // Image, audio, file and every other type not handled above get the unknown-type
                // text.
                messageStr = new SpannableString(unknownTypeMsg);
        }

        return messageStr;
    }

    /**
     * A short text for the message (its text, or a label such as [图片] for media); in a group the
     * sender's name goes before it.
     */
    public static String getMessageTypeLabel(SIXmppMessage message, ContactNameResolver resolver, boolean isGroup) {
        String label;
        // A null textContent is normalised to "" so the prefix checks below cannot throw.
        String text = message.textContent == null ? "" : message.textContent;
        // a recall and the server's group notices read as the chat's own rows say them (ChatMessageBinder)
        if (message.contentType == SIXmppMessage.ContentType.TYPE_REPEAL) {
            android.content.Context app = MyApplication.getInstance();
            // Sent messages name the user; received ones name the sender only in a group with a
            // resolver, otherwise the other-side string.
            String who = message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE ? app.getString(R.string.you)
                    : isGroup && resolver != null ? resolver.getDisplayName(message.from) : app.getString(R.string.the_other_side);
            return who + app.getString(R.string.repeal_a_msg);
        } else if (text.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
            return ImUtils.describeGroupChatEvent(message, resolver);
        } else if (text.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
            return ImUtils.describeExtendMessage(message, resolver);
        }
        switch (message.contentType) {
            case TYPE_TEXT:
                label = message.textContent == null ? "" : message.textContent;
                break;
            case TYPE_IMAGE:
                label = imageLabel;
                break;
            case TYPE_FILE:
                label = fileMsg;
                break;
            case TYPE_SNAP_PIC:
                label = snapPic;
                break;
            case TYPE_AUDIO:
                label = MyApplication.getInstance().getString(R.string.im_inputbar_voice);
                break;
            case TYPE_VIDEO:
                label = MyApplication.getInstance().getString(R.string.Video);
                break;
            case TYPE_LOC:
                label = MyApplication.getInstance().getString(R.string.location);
                break;
            case TYPE_SIP_CALL:
                // as the chat's call row says it (MsgSIPView)
                label = missedSipMsgInfo.equals(text) ? missedSipMsgInfo : sipMsgInfo;
                break;
            case TYPE_FRIENDCIRCLE_NOTI:
                // the friend-circle notices that 900@ leaves in its thread (ExtMsgDealer, type 9)
                label = MyApplication.getInstance().getString(R.string.fc_title);
                break;
            default:
                // The fallback goes through formatMessage, so app and HTML messages show their
                // decoded text and other types show the unknown-type text.
                label = formatMessage(MyApplication.getInstance(), message).toString();
        }
        // Only in a group, with a resolver and a non-empty sender, is the name prefixed, e.g.
        // "Alice" and "hi" give "Alice: hi".
        if (isGroup && resolver != null && !TextUtils.isEmpty(message.from)) {
            label = resolver.getDisplayName(message.from) + ": " + label;
        }
        return label;
    }

    public static String[] parseSongInfo(String textContent){
        // Slots are 0 id, 1 name, 2 singer, 3 path, 4 big image, 5 small image. A missing key
        // gives "", but when no pair parses at all every slot stays null.
        String[] songInfo = new String[6];
        HashMap<String, String> kvPair = parseParams(textContent);
        if(kvPair != null && kvPair.size()>0){
            songInfo[0] = kvPair.containsKey("songId")?kvPair.get("songId"):"";
            songInfo[1] = kvPair.containsKey("songName")?kvPair.get("songName"):"";
            songInfo[2] = kvPair.containsKey("singer")?kvPair.get("singer"):"";
            songInfo[3] = kvPair.containsKey("songPath")?kvPair.get("songPath"):"";
            songInfo[4] = kvPair.containsKey("bigImgPath")?kvPair.get("bigImgPath"):"";
            songInfo[5] = kvPair.containsKey("smallImgPath")?kvPair.get("smallImgPath"):"";
        }
        return songInfo;
    }

    public static String[] parseLocationInfo(String textContent){
        // Slots are 0 loc, 1 long, 2 lat; as with parseSongInfo they stay null when nothing
        // parses.
        String[] locationInfo = new String[3];
        HashMap<String, String> kvPair = parseParams(textContent);
        if(kvPair != null && kvPair.size()>0){
            locationInfo[0] = kvPair.containsKey("loc")?kvPair.get("loc"):"";
            locationInfo[1] = kvPair.containsKey("long")?kvPair.get("long"):"";
            locationInfo[2] = kvPair.containsKey("lat")?kvPair.get("lat"):"";
        }
        return locationInfo;
    }

    public static String parseContactName(String textContent){
        // Returns "" both when nothing parses and when no name key is present.
        String name = "";
        HashMap<String, String> kvPair = parseParams(textContent);
        if(kvPair != null && kvPair.size()>0){
            name = kvPair.containsKey("name")?kvPair.get("name"):"";
        }
        return name;
    }

    /**
     * 解析以 ||| 分隔的 key=value 参数，第一段不参与解析
     */
    public static HashMap<String,String> parseParams(String textContent){
        HashMap<String, String> kvPair = new HashMap<>();
        // The text is split on literal "|||" and the first segment is skipped. For
        // "hdr|||name=Tom|||x=|||bad|||a=b=c" the result is name→Tom, x→"", a→"b=c"; "bad" has no
        // "=" and is ignored. A later duplicate key overwrites an earlier one, and a null
        // textContent throws.
        String []tmpInfos = textContent.split("\\|\\|\\|");
        if(tmpInfos != null && tmpInfos.length >1){
            for(int i=1;i<tmpInfos.length;i++){
                String tmp = tmpInfos[i];
                // The check is "> 0", not ">= 0", so a segment such as "=v" with an empty key is
                // skipped.
                if(tmp.indexOf("=")>0){
                    String key = tmp.substring(0,tmp.indexOf("="));
                    String value = "";
                    if(tmp.indexOf("=")<tmp.length()-1)
                        value = tmp.substring(tmp.indexOf("=")+1);
                    kvPair.put(key, value);
                }
            }
        }

        return kvPair;
    }

    public static CharSequence formatHtmlWithEmoji(Context context,
                                                   String originalString,TextView tv) {
        return formatHtmlWithEmojiAndLinks(context, originalString, tv, false);
    }

    public static CharSequence formatHtmlWithEmojiAndLinks(Context context,
                                                           String originalString, TextView tv, boolean linkify) {
        // Escaping first keeps the user's own markup characters literal, so only the img tags
        // added below become markup; brackets are not escaped, so the pattern still finds them.
        String html = TextUtils.htmlEncode(originalString);
        Matcher matcher = emojiPattern.matcher(html);
        CharSequence result;
        // With no bracket token the escaped text goes straight to Html.fromHtml with the same
        // getter and handler.
        if (matcher.find()) {
            matcher.reset();
            // The matcher keeps scanning the original escaped string, so the replacements made to
            // html do not shift its positions. Each replace call swaps every copy of that token at
            // once.
            while (matcher.find()) {
                String m = matcher.group();
                if (!StringUtils.isEmpty(m)) {
                    String imageText = "";
                    if (m.indexOf("[") != -1) {
                        imageText = m.substring(m.indexOf("[")
                                + "[".length(), m.indexOf("]"));
                    }

                    if (!StringUtils.isEmpty(imageText)) {
                        if (MyApplication.getFaceIdToName() != null) {
                            try {
                                String newRawName = MyApplication.getFaceIdToName().get(imageText);

                                // A token with no face mapping becomes an img whose src is the
                                // token itself, but only if it passes isResourceName. A mapped
                                // token gets the raw resource id as src. Any other token, or one
                                // whose lookup throws, stays as bracketed text.
                                if (StringUtils.isEmpty(newRawName)
                                        && StringUtils.isResourceName(imageText)) {
                                    html = html.replace(m, "<img src='" + imageText + "'/>");
                                } else if (!StringUtils.isEmpty(newRawName)) {
                                    html = html.replace(m, "<img src='"
                                            + ResourceLookup.getRawId(newRawName) + "'/>");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // MessageImageGetter turns each img src into a drawable for tv, honouring linkify;
            // MessageTagHandler receives the tags Html does not handle.
            result = Html.fromHtml(
                    html, new MessageImageGetter(context,
                            tv, linkify), new MessageTagHandler(context));
        } else {
            result = Html.fromHtml(html, new MessageImageGetter(context,
                    tv, linkify), new MessageTagHandler(context));
        }
        return result;
    }

    /**
     * html文本处理方法，不显示图片，直接用中括号包裹图片
     */
    public static CharSequence formatHtmlText(Context context,
                                              String originalString) {
        // Unlike formatHtmlWithEmojiAndLinks, the input is not escaped, so markup already in it is
        // parsed as HTML.
        String html = originalString;
        Matcher matcher = emojiPattern.matcher(html);
        CharSequence result;
        while (matcher.find()) {
            String m = matcher.group();
            if (!StringUtils.isEmpty(m)) {
                String imageText = "";
                if (m.indexOf("[") != -1) {
                    imageText = m.substring(m.indexOf("[") + "[".length(), m.indexOf("]"));
                }

                if (!StringUtils.isEmpty(imageText) && MyApplication.getFaceIdToName() != null) {
                    try {
                        if (!StringUtils.isEmpty((String) MyApplication.getFaceIdToName().get(
                                imageText))) {
                            if (MyApplication.getFaceIdToDesc() != null) {
                                // 语言非中文情况下，需要对[中文表情]做处理
                                if (!BaseActivity.getLang().equals("zh_CN")) {
                                    // Every occurrence of the face name in html is replaced, not
                                    // only bracketed ones, and the brackets stay, so "[x]" becomes
                                    // "[" + description + "]". A null description makes replace
                                    // throw; this is caught and logged, and html keeps its earlier
                                    // value.
                                    html = html.replace(imageText, (String) MyApplication.getFaceIdToDesc()
                                            .get(imageText));
                                }
                            }
                        } else {
                            // An unmapped token starting with "group1/" with "$" after its first
                            // character is shown as the bracketed image label when the part before
                            // the first "$" is over 11 characters. For example,
                            // "[group1/M00/abc$x]" has a first part of 14 characters and is
                            // replaced.
                            if (imageText.startsWith("group1/")
                                    && imageText.indexOf("$") > 0) {
                                String[] tmps = imageText.split("\\$");
                                if (tmps[0].length() > 11)
                                    html = html
                                            .replace(m,
                                                    "["
                                                            + MyApplication
                                                            .getInstance()
                                                            .getString(
                                                                    R.string.image)
                                                            + "]");
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(
                                AppConfig2.logTag, e.getMessage());
                    }
                }
            }
        }
        // The image getter gets no TextView here and no tag handler is passed.
        Spanned s = Html.fromHtml(html,
                new MessageImageGetter(context), null);
        result = s;
        return result;
    }

    public static Spannable linkifyHtml(String text, int mask) {
        // Linkify.addLinks removes the URLSpans already on the text before adding the links it
        // detects. The anchors parsed from the HTML are therefore collected first and put back at
        // their original ranges afterwards, so both kinds of link survive.
        Spanned html = Html.fromHtml(text);
        URLSpan[] spans = html.getSpans(0, html.length(), URLSpan.class);
        SpannableString ss = new SpannableString(html);
        Linkify.addLinks(ss, mask);

        for (URLSpan span : spans) {
            int end = html.getSpanEnd(span);
            int start = html.getSpanStart(span);
            ss.setSpan(span, start, end, 0);
        }

        return ss;
    }

    /**
     * 网络电话描述
     *
     * @param message
     */
    public static String callDescription(SIXmppMessage message) {
        // The call record is parsed from the JSON held in the message text.
        CallInfo callinfo = new CallInfo();
        callinfo.parseJsonString(message.textContent);
        //处理呼入呼出不同的msg
        String statstr = "";

        // Received calls read as missed only for NO_ANSWER or REJECT, and sent calls only for
        // NO_ANSWER or CANCEL; any other opType leaves "" unless it is HANGUP.
        if (SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType) {
            //接收消息

            if (CallInfo.OpType.NO_ANSWER == callinfo.opType
                    || CallInfo.OpType.REJECT == callinfo.opType) {
                //未接
                statstr = MyApplication.getInstance().getString(R.string.sipcall_incoming_noanswer);
            }
        } else {
            //发送消息

            if (CallInfo.OpType.NO_ANSWER == callinfo.opType) {
                //未应答
                statstr = MyApplication.getInstance().getString(R.string.sipcall_outgoing_noanswer);
            }
            if (CallInfo.OpType.CANCEL == callinfo.opType) {
                //取消
                statstr = MyApplication.getInstance().getString(R.string.sipcall_outgoing_cancel);
            }
        }
        // HANGUP overrides any status set above. Each timestamp is rebuilt from its calendar
        // fields down to the second, which drops the milliseconds, and the difference is formatted
        // in GMT as HH:mm:ss. For 75 s this gives "00:01:15", trimmed to "01:15"; 3725 s stays
        // "01:02:05". A duration of 24 hours or more wraps, because HH only covers one day.
        if (CallInfo.OpType.HANGUP == callinfo.opType) {
            //通话时长，毫秒为单位，格式化展示
            Calendar startc = Calendar.getInstance();
            startc.setTimeInMillis(callinfo.startStreamTimeInMil);
            GregorianCalendar start = new GregorianCalendar(startc.get(Calendar.YEAR), startc.get(Calendar.MONTH), startc.get(Calendar.DATE), startc.get(Calendar.HOUR_OF_DAY), startc.get(Calendar.MINUTE), startc.get(Calendar.SECOND));
            startc.setTimeInMillis(callinfo.endCallTimeInMil);
            GregorianCalendar end = new GregorianCalendar(startc.get(Calendar.YEAR), startc.get(Calendar.MONTH), startc.get(Calendar.DATE), startc.get(Calendar.HOUR_OF_DAY), startc.get(Calendar.MINUTE), startc.get(Calendar.SECOND));
            SimpleDateFormat t = new SimpleDateFormat("HH:mm:ss");
            t.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
            String timeText = t.format(end.getTimeInMillis() - start.getTimeInMillis());
            if (timeText.startsWith("00:")) {
                timeText = timeText.substring(3);
            }
            timeText = MyApplication.getInstance().getString(R.string.sipcall_connectduration, timeText);

            statstr = timeText;
        }
        return statstr;
    }


    /**
     * 根据 呼叫类型返回icon
     * @param message
     * @return
     */
    public static int callIconRes(SIXmppMessage message) {
        // The icon depends only on direction and on whether the call is video: _l drawables for
        // received calls, _r for sent. opType is not consulted.
        CallInfo callinfo = new CallInfo();
        callinfo.parseJsonString(message.textContent);

        if (SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType) {
            //接收消息
            if(CallInfo.CallType.VIDEO == callinfo.callType){
                return R.drawable.conf_video_l;
            }else{
                return R.drawable.conf_unhook_l;
            }
        }else{
            if(CallInfo.CallType.VIDEO == callinfo.callType){
                return R.drawable.conf_video_r;
            }else{
                return R.drawable.conf_unhook_r;
            }
        }
    }

    public static String callSummary(SIXmppMessage message) {
        CallInfo callinfo = new CallInfo();
        callinfo.parseJsonString(message.textContent);
        // The voice label is used unless callType is VIDEO. The description from callDescription
        // is appended, so a call with no status text shows just the bracketed label.
        String msgContent = "[" + MyApplication.getInstance().getString(R.string.sipcall_type_voice) + "]";
        if (CallInfo.CallType.VIDEO == callinfo.callType) {
            msgContent = "[" + MyApplication.getInstance().getString(R.string.sipcall_type_video) + "]";
        }

        //根据情况 添加 后缀
        String durationStr = callDescription(message);
        msgContent += durationStr;

        return msgContent;
    }

    public static String instantMeetingText(SIXmppMessage message) {
        StringBuffer showTxtSb = new StringBuffer();
        // With no parsed pairs, or a subtype outside "1" to "10", the result is "".
        HashMap<String, String> kvPair = parseParams(message.textContent);
        if(kvPair != null && kvPair.size()>0){
            String subtype = kvPair.containsKey("subtype")?kvPair.get("subtype"):"";
            String confid = kvPair.containsKey("confid")?kvPair.get("confid"):"";
            String username = kvPair.containsKey("username")?kvPair.get("username"):"";
            String optime = kvPair.containsKey("optime")?kvPair.get("optime"):"";
            Calendar calendar = Calendar.getInstance();
            // An all-digit optime is read as epoch milliseconds and formatted with "-" and ":"
            // separators; any other value is shown raw. A digit string too large for a long throws
            // NumberFormatException.
            if(!TextUtils.isEmpty(optime) && TextUtils.isDigitsOnly(optime)) {
                calendar.setTimeInMillis(Long.parseLong(optime));
                optime = DateUtils.formatCalendarDateTime("-", ":", calendar);
            }
            // Subtype "1" formats only the time; subtypes "2" to "10" also pass the username.
            if("1".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype1, optime));
            }else if("2".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype2, optime, username));
            }else if("3".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype3, optime, username));
            }else if("4".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype4, optime, username));
            }else if("5".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype5, optime, username));
            }else if("6".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype6, optime, username));
            }else if("7".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype7, optime, username));
            }else if("8".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype8, optime, username));
            }else if("9".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype9, optime, username));
            }else if("10".equals(subtype)){
                showTxtSb.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype10, optime, username));
            }
        }
        return showTxtSb.toString();
    }

}
