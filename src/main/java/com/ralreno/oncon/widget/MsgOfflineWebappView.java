/*
 * Shows a chat bubble for a message that invokes an offline web app: a title naming the app and a
 * brief with the decoded message text. init inflates the layout once and caches its child views in
 * public fields. setMessage only restyles and refills them, so the same view can be bound again.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.data.PersonAppData;

import java.util.HashMap;

import unnamed.AppCenterManager;

public class MsgOfflineWebappView extends LinearLayout {
    public TextView title;
    public LinearLayout content;
    public ImageView image;
    public TextView brief;
    public Context context;

    public MsgOfflineWebappView(Context context) {
        super(context);
        init();
    }

    public MsgOfflineWebappView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgOfflineWebappView(Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgOfflineWebappView(Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.context = getContext();
        LayoutInflater.from(getContext()).inflate(
                R.layout.message_offlinewebapp, this);
        title = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        brief = (TextView) findViewById(R.id.brief);
        content = (LinearLayout) findViewById(R.id.content);
        // Bubble width is two thirds of BaseActivity.screenWidth; for example, 720 px on a 1080 px
        // screen, with integer division rounding down.
        LinearLayout.LayoutParams param = new LayoutParams(
                2 * BaseActivity.screenWidth / 3, LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(param);
    }

    /**
     * The background follows the message direction for any content type. The title and brief are
     * filled only for TYPE_INVOKE_OFFLINE_WEBAPP; otherwise they keep their earlier text.
     */
    public void setMessage(SIXmppMessage message) {
        AppCenterManager helper = new AppCenterManager(
                getContext());
        // 消息气泡背景
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            content.setBackgroundResource(R.drawable.bg_msg_outgoing);
        } else {
            content.setBackgroundResource(R.drawable.bg_msg_incoming);
        }
        if (message.contentType == SIXmppMessage.ContentType.TYPE_INVOKE_OFFLINE_WEBAPP) {
            HashMap<String, String> param = OnconIMMessage
                    .parseExtMsg(message.textContent);
            // Parameters come from the message text as a key-value map. appname and content are
            // Base64 encoded with NO_WRAP, so a content entry has to be present for the decode.
            String appid = param.get("appid1");
            String cdnid = param.get("path");
            String appName = param.get("appname");
            if (!TextUtils.isEmpty(appName))
                appName = new String(Base64.decode(appName, Base64.NO_WRAP));
            // This local String named content shadows the content field, so below this line the
            // field is reachable only as this.content.
            String content = new String(Base64.decode(param.get("content"), Base64.NO_WRAP));
            PersonAppData appData = helper.getAppHelper().findApp(appid);
            // The title prefers the name of an app found by findApp, then the decoded appname,
            // then "AppId:" plus the id. With no app and no name, an id of 42 shows "AppId:42".
            this.title.setText(appData == null ? (TextUtils.isEmpty(appName) ? "AppId:"
                    + appid
                    : appName)
                    : appData.app_name);
            this.brief.setText(content);
        }
    }
}
