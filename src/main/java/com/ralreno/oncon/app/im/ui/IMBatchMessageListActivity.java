/*
 * Shows one chat sent to several recipients at once. Their ids arrive joined by commas in the
 * "data" extra, and that whole string is the single key for the chat session, the saved draft and
 * every outgoing message. The input bar, the message list and its adapter are all handed one
 * messages list; new messages are appended to it and to the session, and list refreshes go through
 * uiHandler. Send-status callbacks, time zone changes and keyboard changes feed that refresh path.
 * onActivityResult turns results from pickers, the camera and editing screens into sends through
 * OnconIMCore, sometimes after a further editing screen.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraPathHelper;
import unnamed.ChatSessionManager;
import unnamed.ImUtils;
import unnamed.ChatSession;
import unnamed.ContactNameResolver;
import unnamed.DensityUtil;
import unnamed.ImManager;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.InputTouchListener;
import unnamed.ChatMessageAdapter;
import unnamed.CallHelperImpl;
import unnamed.StringListHolder;
import unnamed.StringStore;
import unnamed.StringUtils;

public class IMBatchMessageListActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        SIXmppSendMessageListener {
    private TitleView titleView;
    private ContactNameResolver nameResolver;
    private IMMessageListView messageList;
    private IMMessageInputBar inputBar;
    private String onconId;
    private ChatSession thread;
    private ChatMessageAdapter adapter;
    private CallHelperImpl sipController;
    /**
     * The same list object is passed in onCreate to the input bar, the list view and the adapter,
     * and addMessage appends to it.
     */
    private ArrayList<SIXmppMessage> messages;
    private String displayNames;
    private ChatSession.ChatType threadType;
    private RelativeLayout rootLayout;
    private String entrance;
    /**
     * Last measured gap between the root view and the content layout; onGlobalLayout compares
     * against it to spot a change.
     */
    private int keyboardHeight;

    private BroadcastReceiver timeZoneReceiver;

    public IMBatchMessageListActivity() {
        onconId = "";
        messages = new ArrayList<>();
        displayNames = "";
        entrance = "";
        keyboardHeight = 0;

        // The receiver reads uiHandler only when a broadcast arrives, by which time the
        // constructor has assigned it.
        timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_TIMEZONE_CHANGED
                        .equals(intent.getAction())) {
                    uiHandler.sendEmptyMessage(300);
                }
            }
        };

        uiHandler = new UiHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        threadType = ChatSession.ChatType.BATCH;

        nameResolver = new ContactNameResolver(this);
        sipController = new CallHelperImpl(this);
        // The extra is required, since it is split below without a null check. The session is
        // looked up by the whole comma-joined string, not per recipient.
        onconId = getIntent().getStringExtra("data");
        thread = ChatSessionManager.getInstance().getThreads().get(this.onconId);
        if (getIntent().hasExtra("entrance")) {
            entrance = getIntent().getStringExtra("entrance");
        }

        // Builds the title from each recipient's display name in order, keeping the commas; for
        // example "111,222" becomes the two resolved names joined by a comma.
        StringBuffer bf = new StringBuffer();
        String[] ns = onconId.split(",");
        int index = 0;
        for (String n : ns) {
            if (index > 0) {
                bf.append(",");
            }
            bf.append(nameResolver.getDisplayName(n));
            index++;
        }

        displayNames = bf.toString();

        // A first visit creates an empty BATCH session and registers it, so later openings and
        // addMessage use the same one.
        if (thread == null) {
            thread = new ChatSession(this.onconId, this.displayNames,
                    new ArrayList<String>(), threadType);
            ChatSessionManager.getInstance().addThread(this.onconId, thread);
        }

        setContentView(R.layout.app_im_message);

        // The input bar is set up before the list because setupMessageList builds an
        // InputTouchListener from it.
        inputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_layout);
        inputBar.setSIPController(sipController);
        inputBar.init(threadType, this.onconId, this.displayNames, this.messages, false);

        messageList = (IMMessageListView) findViewById(R.id.im_message__list);
        setupMessageList();

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(displayNames);

        // 增加发送消息监听
        ImManager.getInstance().getConnection().addSendMessageListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.topLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // 监听时区变化
        registerTimeZoneReceiver();

    }

    /**
     * Registered once in onCreate and unregistered in onDestroy.
     */
    public void registerTimeZoneReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeZoneReceiver, filter);
    }

    public void setupMessageList() {
        if (this.onconId != null) {
            // loadChat receives the shared list before the adapter wraps the same list.
            messageList.loadChat(this.onconId, messages);
            adapter = new ChatMessageAdapter(this, sipController, this.onconId, this.displayNames,
                    messages, threadType);
            messageList.setAdapter(adapter);
            messageList.setOnTouchListener(new InputTouchListener(inputBar));
        }
    }

    @Override
    protected void onResume() {
        // Restores the draft that onPause stored for this chat and places the cursor after its
        // last character.
        this.inputBar.setText(StringStore.getInstance().get(this.onconId));
        this.inputBar.setTextSelection(this.inputBar.getText().length());
        this.inputBar.resume();

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            exitWithAnimation();
        } else if (id == R.id.common_title_TV_right) {
            Intent intent = new Intent(IMBatchMessageListActivity.this,
                    IMBatchSettingActivity.class);
            intent.putExtra("onconid", this.onconId);
            startActivity(intent);
        }
    }

    public void exitWithAnimation() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press first closes any open input panel; only when hidePanels reports nothing
            // to close does the screen leave, with the slide animation.
            if (inputBar.hidePanels()) {
                return true;
            }

            exitWithAnimation();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stores the unsent text under the chat's id, so onResume, in this or a later instance,
        // can put it back.
        StringStore.getInstance().put(this.onconId, inputBar.getText());
        inputBar.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ImManager.getInstance().getConnection()
                .removeSendMessageListener(this);
        messageList.unregisterListener();
        super.onDestroy();
        if (timeZoneReceiver != null) {
            unregisterReceiver(timeZoneReceiver);
        }
    }

    @Override
    public void statusChanged(ArrayList<SIXmppMessage> messages) {

    }

    @Override
    public void statusChanged(final SIXmppMessage msg) {
        try {
            boolean find = false;
            for (SIXmppMessage message : messages) {
                // Matching is by id, ignoring case. The matched message always takes the new time,
                // but a list refresh is posted only when the status really changed.
                if (!msg.id.equalsIgnoreCase(message.id)) {
                    continue;
                } else {
                    find = true;
                }

                message.time = msg.time;

                boolean needUpdateMessageList = false;

                if (message.status != msg.status) {
                    message.status = msg.status;
                    needUpdateMessageList = true;
                }

                if (needUpdateMessageList) {
                    uiHandler.sendEmptyMessage(300);
                }

                break;

            }

            // A message not yet in the list is added only if it is addressed to this batch's whole
            // id string and is flagged for storage.
            if (!find) {
                if (msg.to.equals(this.onconId) && msg.needDB) {
                    addMessage(msg);
                }
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("HandlerLeak")
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Both codes lead to the same full refresh: 300 is sent after status, time zone and
            // snap-time changes, and 301 after addMessage, with the message attached as obj.
            switch (msg.what) {
                case 300:
                    messageList.refreshMessages();
                    break;
                case 301:
                    messageList.refreshMessages();
                    break;
            }
        }
    }

    public UiHandler uiHandler;

    @Override
    public void onGlobalLayout() {
        // The difference between the window's root view and the content layout approximates the
        // soft keyboard's height. For example, a 1920 px root with a 1200 px layout gives 720, so
        // the list jumps to the bottom and panels close, but only when 720 differs from the last
        // value; repeated layouts at 720 do nothing. Small values are stored too, so closing and
        // reopening the keyboard triggers it again.
        int heightDiff = rootLayout.getRootView().getHeight()
                - rootLayout.getHeight();
        if (heightDiff > 100) { // keyboard is open
            if (keyboardHeight != heightDiff) {
                messageList.scrollToBottom();
                inputBar.hidePanels();
            }
        }
        keyboardHeight = heightDiff;
    }

    public void addMessage(SIXmppMessage mm) {
        // Adds to the session store and the local list before posting, so the refresh sees the new
        // entry.
        ChatSessionManager.getInstance().addMessage(onconId, mm);
        messages.add(mm);
        int what = 301;
        Message msg = uiHandler.obtainMessage(what, mm);
        msg.sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Carries a picked or camera image path from the first blocks to the later dispatch on the
        // same request code.
        String filePath = null;
        if (resultCode == RESULT_OK) {
            // Codes 2 and 1002 return a URI in getData; on KITKAT and later it is resolved to a
            // path by DensityUtil.getPath and used as it is.
            if (requestCode == 2 || requestCode == 1002) {
                if (resultIntent != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        filePath = DensityUtil.getPath(this,
                                resultIntent.getData());
                    } else {
                        Uri u = resultIntent.getData();
                        if (u.toString().startsWith("file:///")) {
                            filePath = u.toString().substring(7);
                        } else if (u.toString().startsWith(
                                "content://com.alensw.PicFolder")) {
                            filePath = u.toString()
                                    .substring(43);
                        } else {
                            filePath = ImUtils.getDisplayName(u);
                        }
                        if (filePath == null) {
                            toastToMessage(R.string.read_photo_fail);
                            return;
                        }
                        File file = new File(filePath);
                        if (!file.exists()) {
                            toastToMessage(R.string.read_photo_fail);
                            return;
                        }
                        // On older versions a new path is built from the original, with a .png
                        // name switched to .jpg ("p.png" becomes "p.jpg"). Both paths go to
                        // ThumbnailUtils, and the rest of the flow continues with the new path.
                        String new_file = CameraPathHelper
                                .buildPicturePath(filePath);
                        if (file != null && file.exists()) {
                            if (new_file.endsWith(".png")) {
                                new_file = new_file.substring(0,
                                        new_file.length() - 4) + ".jpg";
                            }
                            ThumbnailUtils.createImageThumbnail(new_file, filePath,
                                    1, false);

                            filePath = new_file;

                        }

                    }
                }
            }
            if (requestCode == 1 || requestCode == 1001) {
                // Codes 1 and 1001 expect the camera image at the path CameraPathHelper returns;
                // if no file is there, the flow ends with a failure toast.
                filePath = CameraPathHelper.getCameraImagePath();
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    ThumbnailUtils.createImageThumbnail(filePath, filePath,
                            1, false);
                }
                if (file != null && !file.exists()) {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
            }
            if (200100 == requestCode) {
                List<ImageItem> items = ImageSelection.getSelectedImages();
                if (items != null && items.size() > 0) {
                    // Each selected item is sent on its own. A video gets a thumbnail first when
                    // none exists at thumbnailPath, and an image is sent with the item's
                    // originalSelected flag.
                    for (int i = 0; i < items.size(); i++) {
                        ImageItem imageItem = items.get(i);
                        if(imageItem!=null){
                            if(imageItem.isVideo()){
                                File f = new File(imageItem.thumbnailPath);
                                if(!f.exists()){
                                    DensityUtil.createVideoThumbnail(imageItem.videoPath,imageItem.thumbnailPath);
                                }
                                OnconIMCore.getInstance().sendVideoMessage(
                                        onconId,imageItem.thumbnailPath,imageItem.videoPath, SIXmppThreadInfo.Type.BATCH);
                            }else{
                                OnconIMCore.getInstance().sendImageMessage(
                                        onconId, imageItem.imagePath, imageItem.originalSelected,SIXmppThreadInfo.Type.BATCH);
                            }
                        }
                    }
                    StringListHolder.list.clear();
                    ImageSelection.allImages.clear();
                }
            }




            // A plain photo (1 or 2) goes through ImageFilterActivity, whose result comes back as
            // code 3. The speak variants (1001, 1002) go to SpeakImageActivity and come back as
            // 10000. These run in the same call, after the path-gathering blocks above.
            if (requestCode == 1 || requestCode == 2) {
                if (filePath != null && onconId != null
                        && !onconId.equals("")) {
                    Intent imageFilterIntent = new Intent(
                            IMBatchMessageListActivity.this, ImageFilterActivity.class);
                    imageFilterIntent.putExtra("image_path", filePath);
                    imageFilterIntent.putExtra("data", onconId);
                    startActivityForResult(imageFilterIntent, 3);

                }
            } else if (requestCode == 1001 || requestCode == 1002) {
                Intent liveIntent = new Intent(IMBatchMessageListActivity.this,
                        SpeakImageActivity.class);
                liveIntent.putExtra("filePath", filePath);
                liveIntent.putExtra("oncon_id", onconId);
                liveIntent.putExtra("type", "0");
                startActivityForResult(liveIntent, 10000);
            } else if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    // The edited image comes back under "imagepath" and is sent with the original
                    // flag set to false.
                    String image_path = resultIntent.getStringExtra("imagepath");
                    OnconIMCore.getInstance()
                            .sendImageMessage(onconId,
                                    image_path, false, SIXmppThreadInfo.Type.BATCH);
                }
            }

            else if (requestCode == 10000) {
                if (resultIntent != null) {
                    Bundle bundle = resultIntent.getExtras();
                    String imagePath = bundle.getString("imagepath");
                    String audioPath = bundle.getString("audiopath");

                    OnconIMCore.getInstance().sendTalkPicMessage(onconId,
                            imagePath, audioPath, SIXmppThreadInfo.Type.BATCH);
                }
            } else if (requestCode == 100100) {
                if (resultIntent != null) {
                    Bundle bundle = resultIntent.getExtras();
                    String imagePath = bundle.getString("imagepath");
                    int second_time = bundle.getInt("snapTime");
                    if (imagePath == null) {
                        return;
                    }

                    OnconIMCore.getInstance().sendSnapPicMessage(onconId,
                            imagePath, second_time, SIXmppThreadInfo.Type.BATCH);
                }
            } else if (requestCode == 101000) {
                if (resultIntent != null) {
                    Bundle bundle = resultIntent.getExtras();
                    int second_time = bundle.getInt("secondtime");
                    int position = bundle.getInt("position");
                    // Code 101000 names a list position; only a received message at that position
                    // gets the new snap time, which is written to IMDataDB before the list
                    // refreshes.
                    SIXmppMessage msgEntity = (SIXmppMessage) adapter
                            .getItem(position);
                    if (msgEntity.sourceType.ordinal() == SIXmppMessage.SourceType.RECEIVE_MESSAGE
                            .ordinal()) {
                        msgEntity.snapTime = second_time;
                        IMDataDB.getInstance().updateMessage(onconId,
                                msgEntity);
                        uiHandler.sendEmptyMessage(300);
                    }
                }
            } else if (100200 == requestCode) {
                // FileSelectActivity hands back the chosen file's path
                if (resultIntent != null && resultIntent.getStringExtra("path") != null) {
                    OnconIMCore.getInstance().sendFileMessage(onconId,
                            resultIntent.getStringExtra("path"), SIXmppThreadInfo.Type.BATCH);
                }
            } else if (100900 == requestCode) {// 发送音乐
                if(resultIntent == null){
                    return;
                }
                Bundle mBundle = resultIntent.getExtras();
                String songId = mBundle.getString("songId");
                String songName = mBundle.getString("songName");
                String singer = mBundle.getString("singer");
                String songPath = mBundle.getString("songPath");
                String bigImgPath = mBundle.getString("bigImgPath");
                String smallImgPath = mBundle.getString("smallImgPath");
                // A result without a song id sends nothing.
                if(StringUtils.isEmpty(songId)){
                    return;
                }
                OnconIMCore.getInstance().sendMusicMessage(onconId, songId, songName, singer, songPath, bigImgPath, smallImgPath, SIXmppThreadInfo.Type.BATCH);
            }
        }
        // The location result uses its own result code 10087 rather than RESULT_OK, so it is
        // checked outside the RESULT_OK block; the coordinate-system label is passed as a fixed
        // string.
        if (requestCode == 10086) {
            if (resultCode == 10087) {
                String longitude = resultIntent.getStringExtra("longitude");
                String latitude = resultIntent.getStringExtra("latitude");
                String addr = resultIntent.getStringExtra("addr");

                OnconIMCore.getInstance().sendLocMessage(onconId, "bd09ll",
                        longitude, latitude, addr, SIXmppThreadInfo.Type.BATCH);
            }
        }
    }
}
