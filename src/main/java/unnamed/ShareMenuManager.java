/*
 * Builds a bottom-anchored grid of share channels, filtered by configuration switches and by which
 * platforms are set up or installed, then routes a tapped channel to the matching share path. A
 * caller first prepares the menu with show(View, ...) for a link or showFile for a local picture;
 * both store the data in fields, build a fresh ShareSheet and GridPopupWindow, and fill the grid.
 * showPopup then opens it. Link taps go through an optional short-URL request or a server template
 * fetch, whose callbacks post messages to the handler, which runs shareLink on the handler's
 * thread. One shared instance holds the activity given when it was first created, until release
 * drops it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ExtraShareData;
import com.ralreno.oncon.data.ShareTemplateData;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareMenuManager {
    /**
     * Shared by every getInstance caller until release() nulls it; it keeps the activity, popup
     * and stored share data of the last prepare call.
     */
    private static ShareMenuManager instance;
    private Activity activity;
    /**
     * When false, the menu loop stops one short of the item array, so the array's last entry is
     * never offered.
     */
    private boolean showLastItem = true;

    private ShareMenuManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the instance only when none exists, so the activity passed on later calls is
     * ignored; a screen other than the first must call release() (or reset/init/dismiss) before
     * getting the instance, or menus and toasts bind to the old activity.
     */
    public static ShareMenuManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareMenuManager(activity);
        }
        return instance;
    }

    /**
     * Only drops the reference; an open popup stays on screen, which is why dismiss() closes it
     * first.
     */
    public static void release() {
        instance = null;
    }


    /** Same as release(), as the share entries name it before a new share. */
    public static void reset() {
        release();
    }

    /** Same as release(). */
    public static void init() {
        release();
    }

    /** Closes an open share menu and drops the singleton, when its screen goes away. */
    public static void dismiss() {
        // Each link of the chain is null-checked, so calling this before anything was prepared
        // only clears the instance.
        if (instance != null && instance.sharePopup != null && instance.sharePopup.isShowing()) {
            instance.sharePopup.dismiss();
        }
        release();
    }

    /** Whether the menu's last entry (report) is offered; the callers' names for setShowLastItem. */
    public void setCancelable(boolean showLastItem) {
        setShowLastItem(showLastItem);
    }

    /**
     * Another name for setShowLastItem.
     */
    public void setEnabled(boolean showLastItem) {
        setShowLastItem(showLastItem);
    }

    public void setVisible(boolean showLastItem) {
        setShowLastItem(showLastItem);
    }

    public void prepare(boolean showLastItem) {
        setShowLastItem(showLastItem);
    }

    /** 1 shares the caller's link, 2 the server's template for the channel. */
    public void setStyle(int shareMode) {
        setShareMode(shareMode);
    }

    /** Prepares a link share, as show(View, ...) does. */
    public void setContent(View view, String link, String title, String content, String extraOne, String extraTwo, String url, String thumbUrl, boolean flagEnabled, int flagValue) {
        show(view, link, title, content, extraOne, extraTwo, url, thumbUrl, flagEnabled, flagValue);
    }

    /**
     * Like setContent: stores the link share and builds the menu without opening it, so showPopup
     * (or one of its aliases) must follow.
     */
    public void share(View view, String link, String title, String content, String extraOne, String extraTwo, String url, String thumbUrl, boolean flagEnabled, int flagValue) {
        show(view, link, title, content, extraOne, extraTwo, url, thumbUrl, flagEnabled, flagValue);
    }

    public void init(View view, String link, String title, String content, String extraOne, String extraTwo, String url, String thumbUrl, boolean flagEnabled, int flagValue) {
        show(view, link, title, content, extraOne, extraTwo, url, thumbUrl, flagEnabled, flagValue);
    }

    public void setShareContent(View view, String link, String title, String content, String extraOne, String extraTwo, String url, String thumbUrl, boolean flagEnabled, int flagValue) {
        show(view, link, title, content, extraOne, extraTwo, url, thumbUrl, flagEnabled, flagValue);
    }

    /** Prepares a share of the local picture at path, as showFile does. */
    public void show(View view, String path) {
        showFile(view, path);
    }

    public void setBackground(View view, String path) {
        showFile(view, path);
    }

    /** Opens the prepared menu, as showPopup does. */
    public void show() {
        showPopup();
    }

    public void share() {
        showPopup();
    }

    public void apply() {
        showPopup();
    }

    public void open() {
        showPopup();
    }

    /**
     * Calls showPopup, so it opens the prepared menu rather than closing it; dismiss() is the call
     * that closes it.
     */
    public void hide() {
        showPopup();
    }

    /**
     * Also opens the prepared menu through showPopup.
     */
    public void recycle() {
        showPopup();
    }

    /** Opens the SMS app with the invitation text, addressed to mobile. */
    public void invite(String mobile) {
        // ACTION_SENDTO with an smsto: URI limits the choice to messaging apps and fills in the
        // recipient; the body comes from the sms_body extra.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                android.net.Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", activity.getString(R.string.group_invite_sms_content));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.makeText(activity, activity.getString(R.string.send_sms_fail), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
        }
    }

    public void setShowLastItem(boolean showLastItem) {
        this.showLastItem = showLastItem;
    }

    /**
     * 1 by default. Besides choosing the tap route, mode 2 hides the copy-link entry, and
     * shareText sends this value as its request argument.
     */
    private int shareMode = 1;

    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    /**
     * Set by show(View, ...) or showFile; showPopup uses it only to give the popup a window to
     * attach to.
     */
    private View anchorView;
    /**
     * These fields keep the last link share; shareLink reads link, extraOne, extraTwo and the flag
     * values from here when refreshing the in-app sheet.
     */
    private String link;
    private String title;
    private String thumbUrl;
    private String url;
    private String content;
    private boolean flagEnabled;
    private int flagValue;
    private String extraOne;
    private String extraTwo;
    /**
     * Rebuilt on every prepare call; its close listener shows the success toast, and sendTo opens
     * it for in-app targets.
     */
    private ShareSheet sheet;
    /**
     * Replaced on every prepare call; showPopup and the handler always act on the most recent one.
     */
    private GridPopupWindow sharePopup;

    public void show(View view, String link, String title, String content, String extraOne, String extraTwo, String url, String thumbUrl, boolean flagEnabled, int flagValue) {
        this.anchorView = view;
        this.link = link;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.content = content;
        this.flagEnabled = flagEnabled;
        this.flagValue = flagValue;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        // A new sheet per call so a later share never reuses the previous close listener or data.
        sheet = new ShareSheet(activity);
        sheet.onCloseListener = new PopupCloseListener() {
            @Override
            public void onClose() {
                // The toast is posted with runOnUiThread so it appears on the main thread
                // whichever thread calls onClose.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.share_success),
                                Gravity.CENTER,
                                0,
                                0, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        sharePopup = new GridPopupWindow(activity);
        // The sheet gets the original data now; shareLink later overwrites it with the possibly
        // shortened or templated values before opening it.
        sheet.setShareData(link, title, content, extraOne, extraTwo, url, thumbUrl, flagEnabled, flagValue, false);
        // Names and icons are parallel arrays: icons[i] belongs to items[i], so the icon array
        // must be at least as long as the name array or the loop below throws.
        String[] items = activity.getResources().getStringArray(R.array.share_item_name);
        TypedArray array = activity.getResources().obtainTypedArray(R.array.share_item_icon);
        int[] icons = new int[array.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = array.getResourceId(i, 0);
        }
        // TypedArray instances are pooled and must be recycled once the resource ids are copied
        // out.
        array.recycle();
        final List<String> names = new ArrayList<>();
        final List<Integer> iconArray = new ArrayList<>();
        // WeChat counts only when configured and the app is installed; Sina and QQ need only
        // configuration.
        boolean wechatAvailable = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() && UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
        boolean sinaAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured();
        boolean qqAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.QQ).isConfigured();
        boolean queryWeWorkAccessToken = !TextUtils.isEmpty(AppConfig2.weWorkAppId);
        // Example: with 12 names and showLastItem false, indices 0 to 10 are checked and the
        // twelfth is dropped.
        int length = showLastItem ? items.length : items.length - 1;
        for (int i = 0; i < length; i++) {
            // Each check compares the label with its localized string and skips the entry on the
            // first match; survivors keep array order and their icon pairing.
            if (activity.getString(R.string.share_oncon).equals(items[i])
                    && !AppConfig2.shareToFriendEnabled) {
                continue;
            }
            // Friend sharing also needs a bound phone number and the oncon share switch.
            if (activity.getString(R.string.share_oncon).equals(items[i])
                    && AppConfig2.shareToFriendEnabled
                    && (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())
                    || !AppConfig2.onconShareEnabled)) {
                continue;
            }
            if (activity.getString(R.string.share_oncon_circle).equals(items[i])
                    && !AppConfig2.shareToCircleEnabled) {
                continue;
            }
            // Circle sharing is also hidden for the no-enterprise code "9999", besides the phone and switch
            // checks.
            if (activity.getString(R.string.share_oncon_circle).equals(items[i])
                    && AppConfig2.shareToCircleEnabled
                    && (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())
                    || !AppConfig2.onconShareEnabled
                    || "9999".equals(MyApplication.getInstance().appPreferences.getEnterCode()))) {
                continue;
            }
            if (activity.getString(R.string.share_wxcircle).equals(items[i])
                    && !AppConfig2.wxCircleEnabled) {
                continue;
            }
            // WeChat and its moments need both the installed, configured app and the weixinEnabled
            // switch; moments additionally passed the wxCircleEnabled check above.
            if ((activity.getString(R.string.share_weixin).equals(items[i])
                    || activity.getString(R.string.share_wxcircle).equals(items[i]))
                    && !(wechatAvailable && AppConfig2.weixinEnabled)) {
                continue;
            }
            if (activity.getString(R.string.share_sina).equals(items[i])
                    && !sinaAvaliable) {
                continue;
            }
            // QZone runs through the QQ platform, so it needs QQ configured as well as its own
            // qzoneEnabled switch below.
            if ((activity.getString(R.string.share_qq).equals(items[i])
                    || activity.getString(R.string.share_qzone).equals(items[i]))
                    && !qqAvaliable) {
                continue;
            }
            if (activity.getString(R.string.share_qzone).equals(items[i])
                    && !AppConfig2.qzoneEnabled) {
                continue;
            }
            if (activity.getString(R.string.share_wework).equals(items[i])
                    && !queryWeWorkAccessToken) {
                continue;
            }
            if (activity.getString(R.string.share_sms).equals(items[i])
                    && !AppConfig2.smsShareEnabled) {
                continue;
            }
            if (activity.getString(R.string.share_email).equals(items[i])
                    && !AppConfig2.emailShareEnabled) {
                continue;
            }
            // Copy link is offered only in mode 1, with a non-empty url and its switch on, since
            // mode 2 replaces the url with a server template.
            if (activity.getString(R.string.copy_url).equals(items[i])
                    && (TextUtils.isEmpty(url)
                    || shareMode == 2
                    || !AppConfig2.copyUrlEnabled)) {
                continue;
            }
            names.add(items[i]);
            iconArray.add(icons[i]);
        }
        ShareItemAdapter adapter = new ShareItemAdapter(activity, names, iconArray);
        sharePopup.getGridView().setAdapter(adapter);
        // The position indexes the filtered names list, not the resource array, so the channel is
        // the visible label.
        sharePopup.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final String channel = names.get(i);
                // The popup stays open here; the handler closes it when the template or short URL
                // arrives (messages 5 and 7) or fails (2 and 6).
                if (shareMode == 2) {
                    shareTemplate(channel);
                } else {
                    dispatchShare(channel);
                }
            }
        });
    }

    /**
     * Local picture path stored by showFile and read by shareFile.
     */
    private String filePath;

    /**
     * Here url is a local file path, not a web address.
     */
    public void showFile(View view, String url) {
        this.anchorView = view;
        this.filePath = url;
        sheet = new ShareSheet(activity);
        sheet.onCloseListener = new PopupCloseListener() {
            @Override
            public void onClose() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.share_success),
                                Gravity.CENTER,
                                0,
                                0, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        sharePopup = new GridPopupWindow(activity);
        String[] items = activity.getResources().getStringArray(R.array.share_item_name);
        TypedArray array = activity.getResources().obtainTypedArray(R.array.share_item_icon);
        int[] icons = new int[array.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        final List<String> names = new ArrayList<>();
        final List<Integer> iconArray = new ArrayList<>();
        boolean wechatAvailable = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() && UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
        boolean sinaAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured();
        boolean qqAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.QQ).isConfigured();
        boolean queryWeWorkAccessToken = !TextUtils.isEmpty(AppConfig2.weWorkAppId);
        int length = showLastItem ? items.length : items.length - 1;
        for (int i = 0; i < length; i++) {
            // Filtering differs from the link menu: friend sharing skips the oncon switch, WeChat
            // skips weixinEnabled, QZone skips qzoneEnabled, and copy link is never shown.
            if (!AppConfig2.shareToFriendEnabled
                    && activity.getString(R.string.share_oncon).equals(items[i])) {
                continue;
            }
            if (activity.getString(R.string.share_oncon_circle).equals(items[i])
                    && !AppConfig2.shareToCircleEnabled) {
                continue;
            }
            if (activity.getString(R.string.share_oncon_circle).equals(items[i])
                    && AppConfig2.shareToCircleEnabled
                    && (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())
                    || !AppConfig2.onconShareEnabled
                    || "9999".equals(MyApplication.getInstance().appPreferences.getEnterCode()))) {
                continue;
            }

            if (activity.getString(R.string.share_wxcircle).equals(items[i])
                    && !AppConfig2.wxCircleEnabled) {
                continue;
            }
            if ((activity.getString(R.string.share_weixin).equals(items[i])
                    || activity.getString(R.string.share_wxcircle).equals(items[i]))
                    && !wechatAvailable) {
                continue;
            }
            if (activity.getString(R.string.share_sina).equals(items[i])
                    && !sinaAvaliable) {
                continue;
            }
            if ((activity.getString(R.string.share_qq).equals(items[i])
                    || activity.getString(R.string.share_qzone).equals(items[i]))
                    && !qqAvaliable) {
                continue;
            }
            if (activity.getString(R.string.share_wework).equals(items[i])
                    && !queryWeWorkAccessToken) {
                continue;
            }
            // Friend and circle sharing of a picture both require a bound phone number.
            if ((activity.getString(R.string.share_oncon).equals(items[i])
                    || activity.getString(R.string.share_oncon_circle).equals(items[i]))
                    && TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
                continue;
            }
            if (activity.getString(R.string.share_sms).equals(items[i])
                    && !AppConfig2.smsShareEnabled) {
                continue;
            }
            if (activity.getString(R.string.share_email).equals(items[i])
                    && !AppConfig2.emailShareEnabled) {
                continue;
            }
            // A local picture has no address to copy.
            if (activity.getString(R.string.copy_url).equals(items[i])) {
                continue;
            }
            names.add(items[i]);
            iconArray.add(icons[i]);
        }
        ShareItemAdapter adapter = new ShareItemAdapter(activity, names, iconArray);
        sharePopup.getGridView().setAdapter(adapter);
        sharePopup.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // File sharing needs no network step, so the popup closes and the share runs
                // straight away; the empty second argument is the url slot of message 8.
                sharePopup.dismiss();
                final String channel = names.get(i);
                shareFile(channel, "");
            }
        });
    }


    /**
     * Does nothing when no menu was prepared or one is already showing; the popup sits at the
     * bottom centre with no offset.
     */
    public void showPopup() {
        if (sharePopup != null
                && !sharePopup.isShowing()) {
            sharePopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ServiceResult serviceResult = (ServiceResult) msg.obj;
                    if (serviceResult != null) {
                        // Choice of text: empty code gives the fail text; code "0" the success
                        // text; any other code shows the server message, or the fail text when
                        // that is empty. Example: code "3" with message "busy" toasts "busy".
                        String msgToToast = TextUtils.isEmpty(serviceResult.getCode())
                                ? activity.getString(R.string.report_this_content)
                                + activity.getString(R.string.fail)
                                : serviceResult.getCode().equals("0")
                                ? activity.getString(R.string.report_this_content)
                                + activity.getString(R.string.success)
                                : TextUtils.isEmpty(serviceResult.getMessage())
                                ? activity.getString(R.string.report_this_content)
                                + activity.getString(R.string.fail)
                                : serviceResult.getMessage();
                        Toast.makeText(activity, msgToToast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (sharePopup != null
                            && sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                    Toast.makeText(activity, R.string.get_share_templete_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Posted by shareLink after it has refreshed the sheet data, so the sheet
                    // opens with the final values.
                    sendTo(ShareSheet.ShareTarget.SEND_FRIEND);
                    break;
                case 4:
                    sendTo(ShareSheet.ShareTarget.SEND_FRIEND_CIRCLE);
                    break;
                case 5: {
                    if (sharePopup != null
                            && sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }

                    // Five strings in the order channel, url, title, content, thumbnail, as built
                    // by shareTemplate.
                    String[] array = (String[]) msg.obj;
                    shareLink(array[0], array[1], array[2], array[3], array[4]);
                    break;
                }
                case 6:
                    if (sharePopup != null
                            && sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                    Toast.makeText(activity, R.string.get_share_templete_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 7: {
                    if (sharePopup != null
                            && sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }

                    String[] array7 = (String[]) msg.obj;
                    // Same layout, built by dispatchShare with either the short or the original
                    // url.
                    shareLink(array7[0], array7[1], array7[2], array7[3], array7[4]);
                    break;
                }

                case 8:
                    String[] arrayFile = (String[]) msg.obj;
                    // Expects {channel, url}; the progress dialog is hidden after the share
                    // starts, and the cast requires the activity to be a BaseActivity.
                    shareFile(arrayFile[0], arrayFile[1]);
                    ((BaseActivity) activity).hideProgressDialog();
                    break;
                case 9:
                    ((BaseActivity) activity).hideProgressDialog();
                    ((BaseActivity) activity).toastToMessage(R.string.no_file_upload_fail);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the label to a numeric id, then either asks the server for a short URL or uses the
     * stored url as is. Both routes end in message 7, so shareLink always runs through the
     * handler.
     */
    private void dispatchShare(final String channel) {
        int scant = channelId(channel);
        if (AppConfig2.shortUrlEnabled) {
            AsyncRequester asyncRequester = new AsyncRequester(activity, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult serviceResult) {
                    // Success needs code "0" and String data; anything else posts 6, which closes
                    // the menu and toasts the fetch failure.
                    if ("0".equals(serviceResult.getCode())
                            && serviceResult.getData() != null
                            && serviceResult.getData() instanceof String) {
                        String shortUrl = (String) serviceResult.getData();
                        handler.obtainMessage(7, new String[]{channel, shortUrl, title, content, thumbUrl}).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(6);
                    }
                }
            });
            // The id goes as a decimal string; for QQ, channelId gives 1, so "1" is sent with the
            // long url.
            asyncRequester.queryPair(scant + "", url);
        } else {
            handler.obtainMessage(7, new String[]{channel, url, title, content, thumbUrl}).sendToTarget();
        }
    }

    /**
     * Asks the server for the channel's url, title and content and shares those instead of the
     * caller's values; failure posts 2.
     */
    private void shareTemplate(final String channel) {
        int scant = channelId(channel);
        AsyncRequester asyncRequester = new AsyncRequester(activity, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(ServiceResult serviceResult) {
                if ("0".equals(serviceResult.getCode())
                        && serviceResult.getData() != null
                        && serviceResult.getData() instanceof ShareTemplateData) {
                    ShareTemplateData data = (ShareTemplateData) serviceResult.getData();
                    // The empty thumbnail makes shareLink fall back to the bundled default image
                    // for web channels.
                    handler.obtainMessage(5, new String[]{channel, data.url, data.title, data.content, ""}).sendToTarget();
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        asyncRequester.fetchExtra(scant + "");
    }

    /**
     * Compares the label case-insensitively with each localized channel name; labels matching
     * none, such as report, Facebook or Twitter, give 0.
     */
    private int channelId(String channel) {
        int scant = 0;
        if (channel.equalsIgnoreCase(activity.getString(R.string.share_weixin))) { //微信
            scant = 2;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_wxcircle))) { //朋友圈
            scant = 3;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_qq))) { //qq
            scant = 1;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_qzone))) { // 空间
            scant = 12;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sina))) { //新浪微博
            scant = 4;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_email))) { //电子邮件
            scant = 7;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sms))) { //短信
            scant = 6;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon))) { //oncon
            scant = 9;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon_circle))) { //洽友圈
            scant = 5;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_wework))) { //企业微信
            scant = 10;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.copy_url))) { //复制链接
            scant = 11;
        }
        return scant;
    }

    /**
     * Builds a web object and media type per channel and hands both to ShareHelper.shareWeb at the
     * end. WeWork, in-app friend and circle, report and copy link return early because they do not
     * go through that helper.
     */
    private void shareLink(String channel, String url, String title, String content, String thumbUrl) {
        SHARE_MEDIA media = null;
        UMWeb umWeb = null;
        if (channel.equalsIgnoreCase(activity.getString(R.string.share_weixin))) { //微信
            umWeb = new UMWeb(url);
            media = SHARE_MEDIA.WEIXIN;
            umWeb.setTitle(StringUtils.formatText(title));
            umWeb.setDescription(StringUtils.formatText(content));
            // An empty thumbnail switches to the bundled default image.
            if (TextUtils.isEmpty(thumbUrl)) {
                umWeb.setThumb(new UMImage(activity, R.drawable.share_default_image));
            } else {
                umWeb.setThumb(new UMImage(activity, this.thumbUrl));
            }
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_wxcircle))) { //朋友圈
            umWeb = new UMWeb(url);
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
            umWeb.setTitle(StringUtils.formatText(title));
            umWeb.setDescription(StringUtils.formatText(content));
            if (TextUtils.isEmpty(thumbUrl)) {
                umWeb.setThumb(new UMImage(activity, R.drawable.share_default_image));
            } else {
                umWeb.setThumb(new UMImage(activity, thumbUrl));
            }
        } else {
            // WeWork uses its own share class, with the bundled image as thumbnail when no
            // thumbnail url is given.
            if (channel.equalsIgnoreCase(activity.getString(R.string.share_wework))) {
                WeworkShare share = new WeworkShare(activity);
                if (TextUtils.isEmpty(thumbUrl)) {
                    share.shareLinkWithThumb(R.drawable.share_default_image, url, title, content);
                } else {
                    share.shareLink(thumbUrl, url, title, content);
                }
                return;
            }
            if (channel.equalsIgnoreCase(activity.getString(R.string.share_qq))) { //qq
                umWeb = new UMWeb(url);
                media = SHARE_MEDIA.QQ;
                umWeb.setTitle(StringUtils.formatText(title));
                umWeb.setDescription(StringUtils.formatText(content));
                if (TextUtils.isEmpty(thumbUrl)) {
                    umWeb.setThumb(new UMImage(activity, R.drawable.share_default_image));
                } else {
                    umWeb.setThumb(new UMImage(activity, thumbUrl));
                }
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_qzone))) { // 空间
                umWeb = new UMWeb(url);
                media = SHARE_MEDIA.QZONE;
                umWeb.setTitle(StringUtils.formatText(title));
                umWeb.setDescription(StringUtils.formatText(content));
                if (TextUtils.isEmpty(thumbUrl)) {
                    umWeb.setThumb(new UMImage(activity, R.drawable.share_default_image));
                } else {
                    umWeb.setThumb(new UMImage(activity, thumbUrl));
                }
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sina))) { //新浪微博
                umWeb = new UMWeb(url);
                media = SHARE_MEDIA.SINA;
                umWeb.setTitle(StringUtils.formatText(title));
                umWeb.setDescription(StringUtils.formatText(content));
                if (TextUtils.isEmpty(thumbUrl)) {
                    umWeb.setThumb(new UMImage(activity, R.drawable.share_default_image));
                } else {
                    umWeb.setThumb(new UMImage(activity, thumbUrl));
                }
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_tencent))) { //腾讯微博
                umWeb = new UMWeb(url);
                media = SHARE_MEDIA.TENCENT;
                umWeb.setTitle(title + url);
                umWeb.setThumb(new UMImage(activity, thumbUrl));
                umWeb.setDescription(title + " " + url + " ");
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_email))) { //电子邮件
                umWeb = new UMWeb(url);
                media = SHARE_MEDIA.EMAIL;
                if (!TextUtils.isEmpty(title)) {
                    umWeb.setTitle(title + " ");
                    umWeb.setDescription(title + " " + url + " ");
                } else {
                    umWeb.setTitle(content + " ");
                    umWeb.setDescription(content + " " + url + " ");
                }
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sms))) { //短信
                umWeb = new UMWeb(url);
                media = SHARE_MEDIA.SMS;
                if (!TextUtils.isEmpty(title)) {
                    umWeb.setTitle(title + " ");
                    umWeb.setDescription(title + " " + url + " ");
                } else {
                    umWeb.setTitle(content + " ");
                    umWeb.setDescription(content + " " + url + " ");
                }
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_facebook))) { //Facebook
                // Facebook and Twitter set only the media type, so shareWeb receives a null web
                // object for them.
                media = SHARE_MEDIA.FACEBOOK;
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_twitter))) { //Twitter
                media = SHARE_MEDIA.TWITTER;
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon))) { //oncon
                // The method parameters shadow the fields here, so the sheet gets the shortened or
                // templated url, title, content and thumbnail, while link, extras and flags come
                // from the stored fields.
                sheet.setShareData(link, title, content, extraOne, extraTwo, url, thumbUrl, flagEnabled, flagValue, false);
                handler.sendEmptyMessage(3);
                return;
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon_circle))) { //洽友圈
                sheet.setShareData(link, title, content, extraOne, extraTwo, url, thumbUrl, flagEnabled, flagValue, false);
                handler.sendEmptyMessage(4);
                return;
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.report))) {//举报
                // The report result is posted as message 1 so the toast is built on the handler's
                // thread.
                AccountFetchTask t = new AccountFetchTask(activity, new AccountFetchContract.AccountFetchCallback() {
                    @Override
                    public void onResult(ServiceResult serviceResult) {
                        handler.obtainMessage(1, serviceResult).sendToTarget();
                    }
                });
                t.report(url, "B");
                return;
            } else if (channel.equalsIgnoreCase(activity.getString(R.string.copy_url))) {
                // Copies only when url matches the platform's web-URL pattern; otherwise the user
                // is told the address is empty.
                boolean isUrlValidate = Patterns.WEB_URL.matcher(url).matches();
                if (TextUtils.isEmpty(url) || !isUrlValidate) {
                    Toast.makeText(activity, activity.getString(R.string.url_null), Toast.LENGTH_SHORT).show();
                } else {
                    ClipboardUtil.copy(activity, url);
                    Toast.makeText(activity, activity.getString(R.string.copy_url_success), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
        // Reached only by the web channels above, Facebook and Twitter; media stays null for a
        // label matching no branch.
        ShareHelper.shareWeb(activity, media, umWeb);
    }

    private void shareFile(String channel, String url) {
        // filePath must have been set by showFile, since the File constructor throws on null.
        final File file = new File(filePath);
        SHARE_MEDIA media = null;
        UMImage image = null;
        if (channel.equalsIgnoreCase(activity.getString(R.string.share_weixin))) { //微信
            image = new UMImage(activity, file);
            media = SHARE_MEDIA.WEIXIN;
            // The path is the picture itself, so a non-empty path makes the thumbnail the same
            // file; an empty one uses the bundled default.
            if (TextUtils.isEmpty(filePath)) {
                image.setThumb(new UMImage(activity, R.drawable.share_default_image));
            } else {
                image.setThumb(new UMImage(activity, file));
            }
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_wxcircle))) { //朋友圈
            image = new UMImage(activity, file);
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
            if (TextUtils.isEmpty(filePath)) {
                image.setThumb(new UMImage(activity, R.drawable.share_default_image));
            } else {
                image.setThumb(new UMImage(activity, file));
            }
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_wework))) {
            WeworkShare share = new WeworkShare(activity);
            share.shareImage(filePath);
            media = null;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_qq))) { //qq
            image = new UMImage(activity, file);
            media = SHARE_MEDIA.QQ;
            if (TextUtils.isEmpty(filePath)) {
                image.setThumb(new UMImage(activity, R.drawable.share_default_image));
            } else {
                image.setThumb(new UMImage(activity, file));
            }
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_qzone))) { // 空间
            image = new UMImage(activity, file);
            media = SHARE_MEDIA.QZONE;
            if (TextUtils.isEmpty(filePath)) {
                image.setThumb(new UMImage(activity, R.drawable.share_default_image));
            } else {
                image.setThumb(new UMImage(activity, file));
            }
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sina))) { //新浪微博
            image = new UMImage(activity, file);
            media = SHARE_MEDIA.SINA;
            if (TextUtils.isEmpty(filePath)) {
                image.setThumb(new UMImage(activity, R.drawable.share_default_image));
            } else {
                image.setThumb(new UMImage(activity, file));
            }
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_tencent))) { //腾讯微博
            image = new UMImage(activity, file);
            media = SHARE_MEDIA.TENCENT;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_email))) { //电子邮件
            image = new UMImage(activity, file);
            media = SHARE_MEDIA.EMAIL;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sms))) { //短信
            image = new UMImage(activity, file);
            media = SHARE_MEDIA.SMS;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_facebook))) { //Facebook
            media = SHARE_MEDIA.FACEBOOK;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_twitter))) { //Twitter
            media = SHARE_MEDIA.TWITTER;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon))) { //oncon
            // Sends the picture as an ACTION_SEND image stream to the in-app contact picker, with
            // the launch extra 23 and the original-picture flag set.
            Intent intent = new Intent(activity, ContactMsgCenterActivity.class);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra("original_isSelected", true);
            intent.putExtra("launch", 23);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            activity.startActivity(intent);
            return;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon_circle))) { //洽友圈
            // The circle composer receives the single picture path wrapped in ExtraShareData,
            // marked as an image share in original quality.
            Intent intent = new Intent(activity, FriendCircleNewSendImgTxtActivity.class);
            ExtraShareData extraShareData = new ExtraShareData();
            extraShareData.result = 23;
            extraShareData.mimeType = "image/*";
            extraShareData.picUrls = new ArrayList<String>();
            extraShareData.picUrls.add(filePath);
            extraShareData.original_isSelected = true;
            intent.putExtra("extraShareData", extraShareData);
            activity.startActivity(intent);
            return;
        } else if (channel.equalsIgnoreCase(activity.getString(R.string.report))) {//举报
            AccountFetchTask t = new AccountFetchTask(activity, new AccountFetchContract.AccountFetchCallback() {
                @Override
                public void onResult(ServiceResult serviceResult) {
                    handler.obtainMessage(1, serviceResult).sendToTarget();
                }
            });
            // Reports the stored link url, not the picture path.
            t.report(this.url, "B");
            return;
        }
        // The share content carries only the image; the media type comes from the branch above.
        ShareContent content = new ShareContent();
        content.mMedia = image;
        ShareHelper.shareContent(activity, media, content);
    }

    /**
     * The target must be set before show() so the sheet opens for the chosen destination; called
     * from handler messages 3 and 4.
     */
    private void sendTo(ShareSheet.ShareTarget target) {
        sheet.setShareTarget(target);
        sheet.show();
    }

    /**
     * Fetches a template using shareMode as the request argument, unlike shareTemplate which sends
     * the channel id, then sends the text to the channel through ChatSender; failure posts 6.
     */
    public void shareText(final String channel) {
        AsyncRequester asyncRequester = new AsyncRequester(activity, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(ServiceResult serviceResult) {
                if ("0".equals(serviceResult.getCode())
                        && serviceResult.getData() != null
                        && serviceResult.getData() instanceof ShareTemplateData) {
                    ShareTemplateData data = (ShareTemplateData) serviceResult.getData();
                    String contentToSend = data.title + " " + data.url + " ";
                    ChatSender.send(activity, channel, contentToSend);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }
        });
        asyncRequester.fetchExtra(shareMode + "");
    }

}
