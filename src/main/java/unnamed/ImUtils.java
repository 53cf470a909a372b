package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for chat screens: network checks, phone number forms, file names and icons, audio
 * length, message times, news bodies, and the texts shown for group-management and card
 * notices.
 */
public class ImUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Drops a Chinese country prefix ("+86", "0086" or "86" before an 11-digit number), so
     * "+8613800000000" gives "13800000000". Other numbers come back unchanged.
     */
    public static String stripCountryCode(String mobile) {
        if (mobile == null) {
            return null;
        }
        String m = mobile.trim();
        if (m.startsWith("+86")) {
            return m.substring(3);
        }
        if (m.startsWith("0086")) {
            return m.substring(4);
        }
        if (m.startsWith("86") && m.length() == 13) {
            return m.substring(2);
        }
        return m;
    }

    /**
     * A number as used for lookups: spaces and dashes removed and the Chinese country prefix
     * dropped. Null gives "".
     */
    public static String normalizePhoneNumber(String mobile) {
        if (mobile == null) {
            return "";
        }
        return stripCountryCode(mobile.replace(" ", "").replace("-", ""));
    }

    /** The part after the last '/', without any query string; "" for an empty path. */
    public static String getFileNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String p = path;
        int q = p.indexOf('?');
        if (q > -1) {
            p = p.substring(0, q);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * The client id sent with logins: "android_" + version name + "_" + the IM app key, for
     * example "android_5.2.0_abc".
     */
    public static String getClientVersionWithAppKey(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        String appKey = IMConfig.getInstance().APPKEY == null ? "" : IMConfig.getInstance().APPKEY;
        return "android_" + version + "_" + appKey;
    }

    /**
     * Parses a news body (type=24): title, brief, url and image_url for the headline, count (the
     * number of further articles, 0 for a lone one), and brief1/url1/image_url1 ... for them.
     */
    public static NewsMessage parseNewsMessage(String textContent) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(textContent);
        NewsMessage news = new NewsMessage();
        news.setType(map.get("type"));
        news.setId(map.get("id"));
        news.setName(map.get("title"));
        news.setBriefBig(map.get("brief"));
        news.setWholeUrlBig(map.get("url"));
        news.setImageUrlBig(map.get("image_url"));
        List<NewsItem> items = new ArrayList<NewsItem>();
        for (int i = 1; map.containsKey("url" + i); i++) {
            NewsItem item = new NewsItem();
            item.setBrief(map.get("brief" + i));
            item.setUrl(map.get("url" + i));
            item.setImageUrl(map.get("image_url" + i));
            items.add(item);
        }
        news.setExtraList(items.isEmpty() ? null : items);
        news.setExtraCount(map.containsKey("count") ? map.get("count") : String.valueOf(items.size()));
        return news;
    }

    /** Icon for a file by its lower-case extension; "." gives the folder icon. */
    public static int getFileIconResId(String ext) {
        String e = ext == null ? "" : ext.toLowerCase(Locale.ROOT);
        if (e.startsWith(".") && e.length() > 1) {
            e = e.substring(1);
        }
        if (".".equals(e)) {
            return R.drawable.file_icon_folder;
        }
        if (e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif") || e.equals("bmp")
                || e.equals("webp")) {
            return R.drawable.file_img;
        }
        if (e.equals("doc") || e.equals("docx") || e.equals("wps")) {
            return R.drawable.file_icon_doc;
        }
        if (e.equals("xls") || e.equals("xlsx") || e.equals("et")) {
            return R.drawable.file_icon_xls;
        }
        if (e.equals("ppt") || e.equals("pptx") || e.equals("dps")) {
            return R.drawable.file_icon_ppt;
        }
        if (e.equals("pdf")) {
            return R.drawable.file_icon_pdf;
        }
        if (e.equals("txt") || e.equals("log")) {
            return R.drawable.file_icon_txt;
        }
        if (e.equals("zip") || e.equals("rar") || e.equals("7z") || e.equals("gz") || e.equals("tar")) {
            return R.drawable.file_icon_zip;
        }
        if (e.equals("mp3") || e.equals("amr") || e.equals("wav") || e.equals("aac") || e.equals("m4a")) {
            return R.drawable.file_icon_audio;
        }
        if (e.equals("mp4") || e.equals("3gp") || e.equals("avi") || e.equals("mov") || e.equals("mkv")) {
            return R.drawable.file_icon_video;
        }
        if (e.equals("apk")) {
            return R.drawable.file_icon_apk;
        }
        return R.drawable.file_post;
    }

    /**
     * The file name a content or file uri stands for; null when it cannot be told.
     */
    public static String getDisplayName(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath()).getName();
        }
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx > -1) {
                    return cursor.getString(idx);
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Length of an audio file in whole seconds, at least 1 for an existing file. Formats the
     * platform cannot read (such as raw iLBC recordings) are measured by size at 30 ms iLBC
     * frames of 50 bytes.
     */
    public static int getAudioDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(ms)) {
                return Math.max(1, (int) Math.round(Long.parseLong(ms) / 1000.0));
            }
        } catch (Exception e) {
            // not a format the platform reads; measured by size below
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        long frames = file.length() / 50;
        return Math.max(1, (int) Math.round(frames * 0.03));
    }

    /**
     * A message time as shown in chat lists: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm"
     * this year, else "yyyy-MM-dd HH:mm".
     */
    public static String formatRelativeDateTime(long time) {
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        if (sameDay(now, then)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, then)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatFullDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** Whether a group-management notice says the current user was removed from the group. */
    public static boolean isSelfKicked(SIXmppMessage message) {
        if (message == null || message.textContent == null) {
            return false;
        }
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        if (!"kick".equals(map.get("opt"))) {
            return false;
        }
        String me = AccountData.getInstance().getBindphonenumber();
        for (String jid : members(map.get("memberJID"))) {
            if (jid.equals(me)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> members(String memberJid) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(memberJid)) {
            return list;
        }
        for (String jid : memberJid.split("&&")) {
            if (!TextUtils.isEmpty(jid)) {
                list.add(jid.indexOf('@') > -1 ? jid.substring(0, jid.indexOf('@')) : jid);
            }
        }
        return list;
    }

    private static String names(List<String> ids, ContactNameResolver resolver) {
        String me = AccountData.getInstance().getBindphonenumber();
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(id.equals(me) ? "你" : resolver == null ? id : resolver.getDisplayName(id));
        }
        return sb.toString();
    }

    /**
     * The line shown for a group-management notice (m1_chatroom_msg): members invited or joined,
     * removed, or the group dissolved.
     */
    public static String describeGroupChatEvent(SIXmppMessage message, ContactNameResolver resolver) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        String opt = map.get("opt");
        List<String> ids = members(map.get("memberJID"));
        String groupName = StringUtils.nullToEmpty(map.get("groupname"));
        String owner = map.get("userJID");
        String ownerName = TextUtils.isEmpty(owner) ? "" : names(members(owner), resolver);
        if ("kick".equals(opt)) {
            if (isSelfKicked(message)) {
                return "你已被管理员移出群组" + (groupName.length() > 0 ? "“" + groupName + "”" : "");
            }
            return names(ids, resolver) + "已被移出群组";
        }
        if ("invite".equalsIgnoreCase(opt)) {
            return (ownerName.length() > 0 ? ownerName + "邀请" : "") + names(ids, resolver) + "加入了群组";
        }
        if ("agree".equalsIgnoreCase(opt)) {
            return names(ids, resolver) + "加入了群组";
        }
        if ("dissolve".equalsIgnoreCase(opt) || "destroy".equalsIgnoreCase(opt)) {
            return "群组" + (groupName.length() > 0 ? "“" + groupName + "”" : "") + "已解散";
        }
        return "群组信息已更新";
    }

    /**
     * The line shown for a system notice (m1_extend_msg): card received (type 15, subtype 1),
     * passed on (2) or issued (3); other notices show their "content" or "title" field.
     */
    public static String describeExtendMessage(SIXmppMessage message, ContactNameResolver resolver) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        String operator = map.get("operator");
        String who = TextUtils.isEmpty(operator) ? "" : names(members(operator), resolver);
        String card = StringUtils.nullToEmpty(map.get("cardname"));
        if ("15".equals(map.get("type"))) {
            if ("1".equals(map.get("subtype"))) {
                return "你收到了" + (who.length() > 0 ? who + "发送的" : "") + "名片" + card;
            }
            if ("2".equals(map.get("subtype"))) {
                return (who.length() > 0 ? who : "对方") + "转发了名片" + card;
            }
            if ("3".equals(map.get("subtype"))) {
                return "名片" + card + "已发出";
            }
        }
        if (!TextUtils.isEmpty(map.get("content"))) {
            return map.get("content");
        }
        if (!TextUtils.isEmpty(map.get("title"))) {
            return map.get("title");
        }
        return "你有一条新的系统通知";
    }

    /**
     * The intercom room of a conversation: a group uses its id; two people use both numbers in
     * ascending order joined by "_", so both sides reach the same room.
     */
    public static String buildSessionId(String number, String numType) {
        String peer = StringUtils.nullToEmpty(number);
        if ("GROUP".equalsIgnoreCase(numType)) {
            return peer;
        }
        String me = AccountData.getInstance().getBindphonenumber();
        if (TextUtils.isEmpty(me) || me.equals(peer)) {
            return peer;
        }
        return me.compareTo(peer) < 0 ? me + "_" + peer : peer + "_" + me;
    }
}
