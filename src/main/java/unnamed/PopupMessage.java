/*
 * Handles popup-type IM messages. parse decodes the fields from the message's extension map.
 * bindView fills a MsgHtmlTextView row, and onClick opens the url as a web page or a Weex page.
 * show puts the message into a PopupMessageDialog on the main activity. parse must run first,
 * since the other methods only read the fields it sets.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.MsgHtmlTextView;

import java.util.HashMap;

public class PopupMessage extends MessageAction {

    public String title;
    public String content;
    public String url;
    public String urlType; // 跳转类型, http或者weex
    public String display;
    public PopupData popupData;

    /**
     * Every field except urlType is Base64-decoded into a String with the platform default
     * charset, and a missing key gives an empty string. An empty display is rejected by PopupData,
     * so popupData stays null. Any failure is printed and stops parsing, leaving later fields as
     * they were.
     */
    public void parse(SIXmppMessage message) {
        try {
            HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);

            title = map.containsKey("title") ? new String(Base64.decode(map.get("title"), Base64.NO_WRAP)) : "";
            content = map.containsKey("content") ? new String(Base64.decode(map.get("content"), Base64.NO_WRAP))
                    : "";
            url = map.containsKey("url") ? new String(Base64.decode(map.get("url"), Base64.NO_WRAP)) : "";
            urlType = map.containsKey("urlType") ? map.get("urlType") : "";

            display = map.containsKey("display") ? new String(Base64.decode(map.get("display"), Base64.NO_WRAP))
                    : "";
            popupData = new PopupData(display);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        return content;
    }

    @Override
    public void onClick(View view) {
        openLink(view.getContext());
    }

    /**
     * Changes the row only when popupData was parsed. The title view is then hidden and content is
     * shown as HTML next to a fixed icon.
     */
    @Override
    public void bindView(View view) {
        MsgHtmlTextView v = (MsgHtmlTextView) view;
        if (popupData != null) {
            v.titleView.setVisibility(View.GONE);
            v.iconView.setImageResource(R.drawable.file_post);
            v.contentView.setText(HtmlUtil.fromHtml(content));
        }
    }

    /**
     * urlType is compared ignoring case; any value other than http or weex does nothing.
     */
    private void openLink(Context context) {
        try {
            if ("http".equalsIgnoreCase(urlType)) {
                new ScanResultSender(context).openUrl(url, title, true, "", "");
            } else if ("weex".equalsIgnoreCase(urlType)) {
                WeexManager.getInstance().openWeexPage(url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without showing anything when no FragmentMainActivity is found.
     */
    public void show() {
        final Activity activity = MyApplication.getInstance().appController.findActivity(FragmentMainActivity.class);
        if (activity == null) {
            return;
        }
        // the message comes on the IM engine's thread: the dialog is made and filled on the main one
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PopupMessageDialog dialog = PopupMessageDialog.getInstance(activity);
                    dialog.showMessage(PopupMessage.this);
                    dialog.show();
                } catch (Throwable e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        });
    }

}
