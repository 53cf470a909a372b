/*
 * Parses a pushed IM message whose text is JSON into display and redirect data, then fills a
 * message view and acts on taps. parse reads "alert" and the string at "extra.onconParams", which
 * is Base64-decoded and gunzipped into a second JSON object holding sender, recipient, type and
 * content. That content becomes an ExtMsgParams. getUrl, bindView and onClick all read params, so
 * parse must have run first. onClick picks a link or a member app by redirectType.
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
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.MsgHtmlTextView;

import org.json.JSONObject;

public class ExtMessage extends MessageAction
{
    public String fromId;
    public String toId;
    public String alert;
    public String msgId;
    public String msgType;
    public String deviceType;
    public String delay;
    public String content;
    public ExtMsgParams params;

    //消息内容的解析
    public void parse(SIXmppMessage message)
    {
        // Any exception ends parsing and is only printed. Fields assigned before the failure keep
        // their values, and later ones stay null, including params.
        try
        {
            JSONObject json = new JSONObject(message.textContent);
            if (json == null)
            {
                return;
            }
            // Missing keys give "" rather than null. The six payload fields below follow the same
            // rule.
            alert = json.has("alert") ? json.getString("alert") : "";
            JSONObject extra = json.has("extra") ? json.getJSONObject("extra") : null;
            if (extra == null)
            {
                return;
            }
            // A missing or empty onconParams returns early, so params stays null and onClick and
            // bindView do nothing.
            String onconParams = extra.has("onconParams") ? extra.getString("onconParams") : null;
            if (TextUtils.isEmpty(onconParams))
            {
                return;
            }
            // onconParams holds Base64 text without line breaks over gzip bytes. Decoding then
            // gunzipping yields the inner JSON string.
            String jsonParamStr = GzipUtil.gunzip(Base64.decode(onconParams, Base64.NO_WRAP));
            JSONObject paramJson = new JSONObject(jsonParamStr);
            if (paramJson == null)
            {
                return;
            }
            fromId = paramJson.has("msgFrom") ? paramJson.getString("msgFrom") : "";
            toId = paramJson.has("msgTo") ? paramJson.getString("msgTo") : "";
            msgType = paramJson.has("msgType") ? paramJson.getString("msgType") : "";
            deviceType = paramJson.has("devicetype") ? paramJson.getString("devicetype") : "";
            delay = paramJson.has("delay") ? paramJson.getString("delay") : "";
            content = paramJson.has("msgContent") ? paramJson.getString("msgContent") : "";

            // msgId comes from the transport message, not from the payload. The next step turns
            // the "msgContent" text into a key/value map that ExtMsgParams reads by fixed keys.
            msgId = message.id;

            //扩展消息参数解析
            params = new ExtMsgParams(OnconIMMessage.parseExtMsg(content));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends onconExtra as a query string, joining with "&" when the redirect value already
     * contains "?" and with "?" otherwise. For example, "page?a=1" plus "b=2" gives
     * "page?a=1&b=2", and "page" plus "b=2" gives "page?b=2". The caller must ensure params is
     * non-null.
     */
    public String getUrl()
    {
        String ret = params.redirectValue;
        if (!TextUtils.isEmpty(params.onconExtra))
        {
            if (ret.contains("?"))
            {
                ret += "&" + params.onconExtra;
            }
            else
            {
                ret += "?" + params.onconExtra;
            }
        }
        return ret;
    }

    @Override
    public String getTitle()
    {
        return alert;
    }

    @Override
    public void onClick(View v)
    {
        // params is null when parse returned early or failed, so taps on such a message are
        // ignored.
        if (params == null)
        {
            return;
        }
        // Type "0" and unlisted values do nothing. Types "1" and "2" both open the link. Type "3"
        // opens the app whose identifier is in redirectValue.
        if ("0".equals(params.redirectType))
        {

        }
        else if ("1".equals(params.redirectType))
        {
            openLink(v.getContext());
        }
        else if ("2".equals(params.redirectType))
        {
            openLink(v.getContext());
        }
        else if ("3".equals(params.redirectType))
        {
            openMemberChat(v.getContext());
        }
    }

    @Override
    public void bindView(View v)
    {
        // The view passed in must be a MsgHtmlTextView, or the cast throws ClassCastException.
        MsgHtmlTextView view = (MsgHtmlTextView) v;
        if (params != null)
        {
            view.titleView.setText(params.title);
            ImageViewLoader.loadImage(params.pic, "", R.drawable.file_post, view.imageView);
            // body is passed through HtmlUtil.parseHtml before display rather than set as plain
            // text.
            view.bodyView.setText(HtmlUtil.parseHtml(params.body));
        }
    }

    private void openLink(Context context)
    {
        try
        {
            // Builds the URL the same way getUrl does, so the two must be changed together.
            String url = params.redirectValue;
            if (!TextUtils.isEmpty(params.onconExtra))
            {
                if (url.contains("?"))
                {
                    url += "&" + params.onconExtra;
                }
                else
                {
                    url += "?" + params.onconExtra;
                }
            }
            // The built URL and params.title are passed on. Any failure is printed and the tap has
            // no further effect.
            new ScanResultSender(context).openUrl(url, params.title, true, "", "");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * redirectValue is used as the app identifier. The member is looked up by the stored enter
     * code and the account's bound phone number, and both are handed to openApp.
     */
    private void openMemberChat(Context context)
    {
        AppCenterManager mgr = new AppCenterManager(context);
        com.ralreno.oncon.data.PersonAppData appInfo = mgr.findApp2(params.redirectValue);
        MemberHelper helper = new MemberHelper(AccountData.getInstance().getBindphonenumber());
        com.ralreno.oncon.data.MemberData member = helper.findMem(MyApplication.getInstance().appPreferences.getEnterCode(),
                AccountData.getInstance().getBindphonenumber());
        mgr.openApp(appInfo, member);
    }

}
