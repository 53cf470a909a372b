/*
 * A LinearLayout that shows an avatar and an unread-notification text, inflated from
 * friendcircle_unreadview into itself by initView, which every constructor calls.
 * updateNotification saves the mobile and the formatted text in fields and then posts refreshTask
 * to handler, which copies them onto the avatar and the count view.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.StringUtils;

public class FriendCircleNotificationNum extends LinearLayout{
    
    
    private HeadImageView headerImage;//头像

    private TextView notificationNum;//未读通知数量
    private String notificationText = "";
    private String mobile = "";
    
    public LinearLayout notificationLayout;
    
    public FriendCircleNotificationNum(Context context) {
        super(context);
        initView();
    }
    
    public FriendCircleNotificationNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("NewApi")
    public FriendCircleNotificationNum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.friendcircle_unreadview, this);

        notificationLayout = (LinearLayout) findViewById(R.id.meaasge_notification);
        headerImage = (HeadImageView) findViewById(R.id.headerview_image);
        notificationNum = (TextView) findViewById(R.id.headerview_notification_num);
    }
    
    /**
     * 设置动态消息提醒<br/>
     * @param context
     * @param num
     * @param mobile
     */
    public void updateNotification(Context context, String num, String mobile ) {
        // An empty mobile makes the call do nothing, so num is ignored as well; otherwise num is
        // inserted into the fc_notification_num string.
        if (!StringUtils.isEmpty(mobile)) {
            this.mobile = mobile;
            this.notificationText = context.getResources().getString(R.string.fc_notification_num, num);
            handler.post(refreshTask);
        }
    }
    
    /**
     * Created in a field initializer, it uses the looper of the thread that constructs the view,
     * so refreshView runs on that thread even when updateNotification is called from another one.
     */
    final Handler handler = new Handler();
    final Runnable refreshTask = new Runnable() { 
        @Override
        public void run() { 
            refreshView();
        } 
    }; 
    
    private void refreshView() {
        headerImage.setMobile(mobile);
        notificationNum.setText(notificationText);
    }


}
