/*
 * Handles TYPE_WEBPAGE2 IM messages. parse copies the sender and id, reads fields from the
 * message's extension map, and Base64-decodes redirectValue, onconExtra and display. display is
 * JSON holding title, content and image. bindView fills a MsgHtmlTextView row. onClick acts on
 * redirectType: 0 does nothing, 1 and 2 open redirectValue with onconExtra added as query text,
 * and 3 opens a personal app. parse must run before the other methods, which only read the fields
 * it sets.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.MsgHtmlTextView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * TYPE_WEBPAGE2 类型消息解析
 */
public class WebPageMessage extends MessageAction {

    public String from;
    public String messageId;

    public String sendSysId;
    public String promotionId;

    public String contentType;
    public String redirectType;
    public String redirectValue;
    public String appLogin;
    public String ssoLogin;
    public String onconExtra;
    public String expireTime;
    public String display;

    public String title;
    public String content;
    public String imageUrl;

    /**
     * Missing keys leave their fields null. Any exception is printed and stops parsing at that
     * point, so later fields keep their earlier values. This includes display JSON that lacks
     * title, content or image.
     */
    public void parse(SIXmppMessage message) {
        try {
            this.from = message.from;
            this.messageId = message.id;
            HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
            sendSysId = map.get("sendsysId");
            promotionId = map.get("promotionId");
            contentType = map.get("contentType");
            redirectType = map.get("redirectType");
            redirectValue = map.get("redirectValue");
            // Only present values are decoded, so an absent key stays null and the remaining
            // fields are still read.
            if (!TextUtils.isEmpty(redirectValue)) {
                redirectValue = new String(Base64.decode(redirectValue, Base64.NO_WRAP));
            }
            appLogin = map.get("appLogin");
            ssoLogin = map.get("ssoLogin");
            onconExtra = map.get("onconExtra");
            if (!TextUtils.isEmpty(onconExtra)) {
                onconExtra = new String(Base64.decode(onconExtra, Base64.NO_WRAP));
            }

            expireTime = map.get("expireTime");
            display = map.get("display");
            if (!TextUtils.isEmpty(display)) {
                display = new String(Base64.decode(display, Base64.NO_WRAP));
                // Checked again because the decoded text can be empty, and JSONObject rejects an
                // empty string.
                if (!TextUtils.isEmpty(display)) {
                    JSONObject object = new JSONObject(display);
                    title = object.getString("title");
                    content = object.getString("content");
                    imageUrl = object.getString("image");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * redirectValue 拼接 onconExtra 参数后的地址
     */
    public String getRedirectUrl() {
        String url = redirectValue;
        if (!TextUtils.isEmpty(onconExtra)) {
            if (url.contains("?")) {
                url = url + "&" + onconExtra;
            } else {
                url = url + "?" + onconExtra;
            }
        }
        return url;
    }

    @Override
    public String getTitle() {
        return content;
    }

    @Override
    public void onClick(View view) {
        if ("0".equals(redirectType)) {
            // 不跳转
        } else if ("1".equals(redirectType)) {
            openLink(view.getContext());
        } else if ("2".equals(redirectType)) {
            openLink(view.getContext());
        } else if ("3".equals(redirectType)) {
            // 跳转到个人应用
            openPersonApp(view.getContext());
        }
    }

    @Override
    public void bindView(View view) {
        // Unlike PopupMessage, the title view is kept and set. R.drawable.file_post is passed to
        // ImageViewLoader together with imageUrl.
        MsgHtmlTextView v = (MsgHtmlTextView) view;
        v.titleView.setText(title);
        ImageViewLoader.displayImage(imageUrl, "", R.drawable.file_post, v.iconView);
        v.contentView.setText(HtmlUtil.fromHtml(content));
    }

    /**
     * Builds the same url as getRedirectUrl and opens it through ScanResultSender; failures are
     * printed, not thrown.
     */
    private void openLink(Context context) {
        try {
            String url = redirectValue;
            if (!TextUtils.isEmpty(onconExtra)) {
                if (url.contains("?")) {
                    url = url + "&" + onconExtra;
                } else {
                    url = url + "?" + onconExtra;
                }
            }
            new ScanResultSender(context).openUrl(url, title, true, "", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Here redirectValue serves as the app key. Returns without action when findApp2 finds no app,
     * or when no member is found for the bound phone number and the stored enter code.
     */
    private void openPersonApp(Context context) {
        AppCenterManager manager = new AppCenterManager(context);
        PersonAppData app = manager.findApp2(redirectValue);
        if (app == null) {
            return;
        }
        MemberData data = new MemberHelper(AccountData.getInstance()
                .getBindphonenumber()).findMem(MyApplication.getInstance()
                .appPreferences.getEnterCode(), AccountData.getInstance()
                .getBindphonenumber());
        if (data == null) {
            return;
        }
        manager.openApp(app, data);
    }

}
