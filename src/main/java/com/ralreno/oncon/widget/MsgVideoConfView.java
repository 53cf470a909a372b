/*
 * Renders a video-conference message as a card with an image, a title, content text and an enter
 * button. setMessage takes the room id from the message text, asks ConfRoomLoader for the
 * conference data, and draws whatever comes back at once. When the loader calls back later, the
 * new data is stored and UiHandler redraws on the view's thread. Tags set on this view are copied
 * onto the inner root layout, and long-click listeners are attached only to that layout.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.VideoConfData;
import com.ralreno.oncon.data.db.FaceHelper;

import unnamed.CachePaths;
import unnamed.ImUtils;
import unnamed.CallHelperImpl;
import unnamed.ConfRoomLoader;

public class MsgVideoConfView extends LinearLayout{


    /**
     * Pixel sizes read once from the application resources when the class loads.
     */
    public static final int dp3Px = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp3);
    public static final int dp8Px = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp8);
    public static final int dp10Px = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp10);
    public LinearLayout rootLayout;
    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;
    public TextView enterView;

    private VideoConfData confData;
    private String roomId;
    private String messageId;
    private ConfRoomLoader confLoader;
    private CallHelperImpl confJoiner;

    /**
     * A Handler created here uses the constructing thread's looper, so a loader callback on
     * another thread still reaches refreshView on that thread.
     */
    private UiHandler uiHandler = new UiHandler();
    public MsgVideoConfView(Context context) {
        super(context);
        initViews();
    }

    public MsgVideoConfView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgVideoConfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgVideoConfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_videoconf, this);
        imageView = (ImageView)findViewById(R.id.image);
        titleView = (TextView)findViewById(R.id.title);
        contentView = (TextView)findViewById(R.id.content);
        enterView = (TextView)findViewById(R.id.enter);
        rootLayout = (LinearLayout)findViewById(R.id.rootLL);
        confLoader = new ConfRoomLoader(getContext());
        confLoader.init();
    }

    public void setMessage(SIXmppMessage message) {

        // A new joiner is created on each binding, and the enter button uses it.
        confJoiner = new CallHelperImpl(getContext());

        try {
            messageId = message.id;
            String textContent = message.textContent;
            // The room id is all the text that follows a fixed marker in the message content.
            roomId = textContent.substring(textContent.indexOf("1b5764c3687efbdf?roomid=")+"1b5764c3687efbdf?roomid=".length());

            // The returned data is drawn right away. The callback later replaces confData and asks
            // uiHandler for a redraw.
            confData = confLoader.findOrFetchVideoConf(message.id,roomId, new ConfRoomLoader.VideoConfCallback() {
                @Override
                public void onVideoConfLoaded(VideoConfData confData) {
                    MsgVideoConfView.this.confData = confData;
                    uiHandler.sendEmptyMessage(0);
                }
            });
            refreshView();

            enterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confJoiner.enterVideoConf(roomId,roomId);
                }
            });
        }catch (Exception e){

        }
    }

    private void refreshView(){


        // With no data yet, the card keeps the texts and image from the layout or from an earlier
        // binding.
        if(confData != null) {
            titleView.setText(confData.title);
            contentView.setText(confData.content);

            if (!TextUtils.isEmpty(confData.image)) {
                String image = confData.image;
                String name = TextUtils.isEmpty(image)?"":ImUtils.getFileNameFromPath(image);
                // The cache path joins the cache directory, the message id and the image's file
                // name, so each message gets its own cached copy of the same image.
                String saveFile = CachePaths.cacheDir+messageId+name;
                // The Glide helper is given the remote image, the cache file path and a fallback
                // icon.
                FaceHelper.loadPicByGlide(getContext(), image, saveFile, R.drawable.ic_msg_videoconf, imageView);
            }
        }
    }

    @Override
    public void setTag(int key, Object tag) {
        // Copying the tag lets code that reads tags from the long-clicked root layout find the
        // values set on this view.
        super.setTag(key, tag);
        rootLayout.setTag(key,tag);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener is not passed to super, so this outer view never receives long clicks
        // itself.
        rootLayout.setOnLongClickListener(l);
    }

    @SuppressLint("HandlerLeak")
    class UiHandler extends Handler{
        private UiHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 triggers a redraw, and that is the value the loader callback sends.
            if(msg.what == 0){
                refreshView();
            }
        }
    }
}
