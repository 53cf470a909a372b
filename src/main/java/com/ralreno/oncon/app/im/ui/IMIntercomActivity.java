/*
 * Push-to-talk intercom screen for one peer, given by the "number" extra. onCreate closes the
 * screen unless the number is set, CallManager is reachable and the IM connection status is 0. It
 * then dials "1*" plus the session id, unless the current call already goes to this peer. Holding
 * the speak button unmutes the mic and releasing it mutes it again, with a short cue sound each
 * time. A one-second poll redraws the sound wave from the core's playback and mic gains. IM
 * intercom callbacks and Linphone call states become message codes for IntercomHandler: 0 leave, 1
 * refresh members, 3 preparing, 4 connected, 5 hang up and leave.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.linphone.LinphoneUtils;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

import unnamed.CallManager;
import unnamed.ChatSessionManager;
import unnamed.ImUtils;
import unnamed.ChatSession;
import unnamed.DensityUtil;
import unnamed.ImManager;
import unnamed.IntercomMemberNameAdapter;
import unnamed.StringUtils;

/**
 * 对讲界面
 */
public class IMIntercomActivity extends BaseActivity implements View.OnTouchListener, SIXmppIntercomManageListener,
        LinphoneCoreListener.LinphoneCallStateListener {
    /**
     * 标题栏
     */
    private TitleView titleView;
    /**
     * Created on the first updateGroupView that finds the group; later refreshes only notify it.
     */
    private IntercomMemberNameAdapter memberAdapter;
    private GridView memberGrid;
    private TextView memberCountText;
    private ImageView speakButton;
    private TextView statusText;
    private TextView speakingText;
    /**
     * Looked up from ChatSessionManager's threads keyed by peerNumber and kept once found, so
     * later refreshes skip the lookup.
     */
    private ChatSession group;
    private String peerNumber = "";
    private String peerName = "";
    private AlertDialog.Builder exitDialog;
    /**
     * Set at the end of a successful onCreate and cleared in onDestroy, so isActive is false for
     * screens that finished early.
     */
    private static IMIntercomActivity activeInstance = null;
    private MediaPlayer player;
    private Handler handler = new Handler();
    /**
     * Cleared by the poll itself when no call existed at start; onDestroy and hangUpCall remove it
     * from the handler.
     */
    private Runnable pollTask;
    /**
     * The previous values are kept so the sound wave is redrawn only when a gain actually changes.
     */
    private float prevPlaybackGain, playbackGain, prevMicGain, micGain;
    private SoundWaveView soundWave;

    public static IMIntercomActivity getInstance() {
        return activeInstance;
    }

    public static boolean isActive() {
        return activeInstance != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // This check reads the intent directly, before extras are copied, so an empty or missing
        // number closes the screen with nothing initialised.
        if (StringUtils.isEmpty(getIntent().getStringExtra("number"))) {
            finish();
            return;
        }

        if (extras != null) {
            peerNumber = extras.getString("number");
            peerName = extras.getString("name");
        }
        try {
            // getInstance throws when the call layer is not ready, which closes the screen.
            CallManager.getInstance();
        } catch (Exception e) {
            finish();
            return;
        }
        try {
            // Any connection status other than 0, or an exception while reading it, closes the
            // screen.
            if (ImManager.getInstance().getConnection()
                    .getConnectionStatus() != 0) {
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }

        // The remote user name comes from the call log: From for incoming calls, To for outgoing
        // ones. A current call whose name starts with "1*" and contains peerNumber is reused. For
        // example, "1*abc" with peerNumber "abc" starts no new call. Any other call, or no call,
        // dials a new one.
        if (CallManager.getCore().getCurrentCall() != null) {
            String peer;
            if (CallDirection.Incoming.toString()
                    .equals(CallManager.getCore().getCurrentCall().getCallLog().getDirection().toString())) {
                peer = CallManager.getCore().getCurrentCall().getCallLog().getFrom().getUserName();
            } else {
                peer = CallManager.getCore().getCurrentCall().getCallLog().getTo().getUserName();
            }
            if (peer.startsWith("1*")) {
                if (peer.indexOf(peerNumber) < 0) {
                    startIntercomCall();
                }
            } else {
                startIntercomCall();
            }
        } else {
            startIntercomCall();
        }


        // initViews must run before registerListeners and updateGroupView, which use speakButton
        // and titleView.
        initViews();
        registerListeners();

        updateGroupView();

        activeInstance = this;

        // Periodically refresh the sound wave from the call's playback and mic gains
        handler.postDelayed(pollTask = new Runnable() {
            // Captured once, when the runnable is built; if it is null then, the first run clears
            // pollTask and the loop stops.
            LinphoneCall currentCall = CallManager.getCore().getCurrentCall();

            @Override
            public void run() {
                try {
                    if (currentCall == null) {
                        pollTask = null;
                        return;
                    }

                    prevPlaybackGain = playbackGain;
                    playbackGain = CallManager.getCore().getPlaybackGain();

                    prevMicGain = micGain;
                    micGain = CallManager.getCore().getMicGain();

                    // Either gain changing is enough to push both to the sound wave view.
                    if (prevPlaybackGain != playbackGain || prevMicGain != micGain) {
                        soundWave.setVolumeLevels(playbackGain, micGain);
                    }


                    // Reschedules itself each second; an exception skips this line, so the poll
                    // ends after logging.
                    handler.postDelayed(this, 1000);
                } catch (Exception e) {
                    Log.e("com.ralreno.rhtx", e.getMessage(), e);
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Call states reach callState only while the screen is in the foreground, since the
        // listener is removed in onPause.
        CallManager.getCore().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallManager.getCore().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // The receiver is registered only in startIntercomCall, so it may not be registered;
            // unregisterReceiver throws in that case, and the error is ignored.
            unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
        }

        try {
            ImManager.getInstance().getConnection().removeIntercomManageListener(IMIntercomActivity.this);
        } catch (Exception e) {
        }

        if (player != null) {
            player.release();
        }
        // hangUpCall may already have removed the task; removing it again has no effect.
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
        pollTask = null;
        super.onDestroy();
        activeInstance = null;
    }

    /**
     * Capture hardware volume keys to control in call volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed when LinphoneUtils handles them, so they change call volume
        // rather than media volume.
        if (LinphoneUtils.onKeyVolumeAdjust(keyCode)) return true;
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        setContentView(R.layout.app_im_intercom);

        // 顶部导航栏
        titleView = (TitleView) findViewById(R.id.im_intercom_title);
        titleView.setBG(0);
        titleView.setTvCenterTextColor(getResources().getColor(R.color.white));
        // 按住说话按钮
        speakButton = (ImageView) findViewById(R.id.im_intercom_speak);
        // The speak button is a square sized to whichever is smaller: screen width minus 80dp or
        // height minus 290dp. For example, on 1080x1920 where 80dp is 240px and 290dp is 870px, it
        // is min(840, 1050) = 840px.
        WindowManager mDisplay = getWindowManager();
        int ww = mDisplay.getDefaultDisplay().getWidth();
        int hh = mDisplay.getDefaultDisplay().getHeight();
        int wDis = ww - DensityUtil.dip2px(this, 80);
        int hDis = hh - DensityUtil.dip2px(this, 290);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                Math.min(wDis, hDis), Math.min(wDis, hDis));
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        speakButton.setLayoutParams(params1);

        memberGrid = (GridView) findViewById(R.id.im_intercom_mems_GV);
        memberCountText = (TextView) findViewById(R.id.im_intercom_mems_TV);
        statusText = (TextView) findViewById(R.id.im_intercom_status_TV);
        speakingText = (TextView) findViewById(R.id.im_intercom_speaking);

        // speakingText is an 8dp indicator placed at the speak button's top right, 10dp in from
        // each side.
        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));
        text_params.addRule(RelativeLayout.RIGHT_OF, R.id.im_intercom_speak);
        text_params.addRule(RelativeLayout.ALIGN_TOP, R.id.im_intercom_speak);
        text_params.leftMargin = DensityUtil.dip2px(this, 10);
        text_params.topMargin = DensityUtil.dip2px(this, 10);
        speakingText.setLayoutParams(text_params);

        // Confirm hangs up only when the current call's remote name starts with "1*" and contains
        // peerNumber. It does not finish the screen itself; that follows the CallEnd state in
        // callState, through message 0.
        exitDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.im_intercom_exit_msg)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Stays empty when there is no call, so the startsWith test fails
                                // and nothing is hung up.
                                String peer = "";
                                if (CallManager.getCore().getCurrentCall() != null) {
                                    if (CallDirection.Incoming.toString()
                                            .equals(CallManager.getCore().getCurrentCall().getCallLog().getDirection().toString())) {
                                        peer = CallManager.getCore().getCurrentCall().getCallLog().getFrom().getUserName();
                                    } else {
                                        peer = CallManager.getCore().getCurrentCall().getCallLog().getTo().getUserName();
                                    }
                                }
                                if (peer.startsWith("1*")) {
                                    if (peer.indexOf(peerNumber) >= 0) {
                                        hangUpCall();
                                    }

                                }
                            }

                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

        soundWave = (SoundWaveView) findViewById(R.id.im_intercom_soundwave);
    }

    private void registerListeners() {
        ImManager.getInstance().getConnection().addIntercomManageListener(this);
        speakButton.setOnTouchListener(this);
    }

    /**
     * 更新对讲组界面
     *
     */
    private void updateGroupView() {
        // The title is set even when the group is not found yet, so the peer's name shows from the
        // start.
        titleView.setTitle(StringUtils.toDisplayText(peerName));
        if (group == null) {
            group = ChatSessionManager.getInstance().getThreads().get(peerNumber);
        }
        if (group == null)
            return;

        {
            // 设置成员数量
            memberGrid.setStretchMode(android.widget.GridView.NO_STRETCH);
            // getPosition serves both as the column count and as the displayed member count. The
            // grid width is n × 65dp − 15dp; for example, 3 members gives 180dp.
            memberGrid.setNumColumns(group.getPosition());
            memberGrid.setLayoutParams(new LinearLayout.LayoutParams(group.getPosition()
                    * DensityUtil.dip2px(this, 65) - DensityUtil.dip2px(this, 15
            ), LinearLayout.LayoutParams.WRAP_CONTENT));
            if (memberAdapter == null) {
                memberAdapter = new IntercomMemberNameAdapter(this,
                        group.getMemberList());
                memberGrid.setAdapter(memberAdapter);
            } else {
                memberAdapter.notifyDataSetChanged();
            }
            // 设置成员数量
            memberCountText.setText(group.getPosition() + "");
        }
    }

    private void startIntercomCall() {
        // The mic is unmuted before dialling; message 4 mutes it again two seconds after the
        // streams run.
        CallManager.getCore().muteMic(false);
        IntercomTextItem item = new IntercomTextItem();
        // The "1*" prefix on the dialled address is what every later peer check in this class
        // matches on.
        item.setText("1*" + ImUtils.buildSessionId(getIntent().getStringExtra("number"), getIntent().getStringExtra("numType")));
        CallManager.getInstance().newOutgoingCall(item, false);
        // The initial audio route follows the headset state; headsetReceiver keeps it in step
        // afterwards.
        if (CallManager.getInstance().isHeadsetPlugged()) {
            CallManager.getInstance().routeAudioToReceiver();
        } else {
            CallManager.getInstance().routeAudioToSpeaker();
        }
        registerReceiver(headsetReceiver, new IntentFilter(
                "android.intent.action.HEADSET_PLUG"));
    }

    /**
     * Minimal CallManager.CallAddress that carries only the text to dial; getDisplayedName returns
     * null because nothing assigns displayedName.
     */
    class IntercomTextItem implements CallManager.CallAddress {
        private String displayedName;
        private String text;

        @Override
        public String getDisplayedName() {
            return displayedName;
        }

        @Override
        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text.toString();
        }
    }


    /**
     * Terminates whatever call is current, without checking the peer, and stops the gain poll;
     * pollTask keeps its reference.
     */
    private void hangUpCall() {
        LinphoneCore lc = CallManager.getCore();
        if (lc.getCurrentCall() != null) {
            lc.terminateCall(lc.getCurrentCall());
        }
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
    }

    /**
     * 强制停止对讲
     */
    @Override
    public void destoryIntercom(SIXmppThreadInfo ifno) {
        // A forced stop for this peer posts message 5: hang up, then finish.
        if (ifno.username.equals(peerNumber)) {
            messageHandler.sendEmptyMessage(5);
        }
    }

    /**
     * 初始化对讲
     */
    @Override
    public void initIntercom(List<SIXmppThreadInfo> list) {
        // If the initial intercom list lacks this peer, the screen hangs up and closes (5);
        // otherwise the member view refreshes (1).
        SIXmppThreadInfo threadInfo = null;
        for (SIXmppThreadInfo info : list) {
            if (info.username.equals(peerNumber)) {
                threadInfo = info;
                break;
            }
        }
        if (threadInfo == null) {
            try {
                messageHandler.sendEmptyMessage(5);
            } catch (Exception e) {
            }
        } else {
            messageHandler.sendEmptyMessage(1);
        }


    }


    /**
     * 有新的对讲组加入
     */
    @Override
    public void newIntercom(SIXmppThreadInfo info, SIXmppMessage message) {
        // A new intercom for this peer refreshes the member view; other peers are ignored.
        if (info.username.equals(peerNumber)) {
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 成员更新
     */
    @Override
    public void updIntercomMems(SIXmppThreadInfo info) {
        // Member changes for other peers are ignored.
        if (info.username.equals(peerNumber)) {
            messageHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        // The right title button asks before hanging up. The hide button only finishes, so the
        // call keeps running without this screen.
        if (id == R.id.common_title_TV_right) {
            exitDialog.show();
        } else if (id == R.id.im_intercom_hide) {
            finish();
        }

    }

    /**
     * Static handler holding the activity weakly, so queued messages do not keep a destroyed
     * screen alive. It is built during field initialisation, so it uses the looper of the thread
     * that creates the activity.
     */
    static class IntercomHandler extends Handler {
        WeakReference<IMIntercomActivity>
                activityRef;

        IntercomHandler(IMIntercomActivity activity) {
            this.activityRef = new WeakReference<IMIntercomActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IMIntercomActivity contextActivity = this.activityRef.get();

            switch (msg.what) {
                // Code 0 comes from callState when this intercom call ends or fails; the listener
                // is removed before finishing so no further intercom events arrive.
                case 0:

                    // 被动退出

                    contextActivity.toastToMessage(R.string.im_intercom_exit_memo);
                    try {
                        ImManager.getInstance().getConnection().removeIntercomManageListener(contextActivity);
                    } catch (Exception e) {

                    }
                    contextActivity.finish();
                    break;

                case 1:
                    // 更新成员

                    contextActivity.updateGroupView();
                    break;
                case 3:
                    // Code 3 is posted when the outgoing intercom call is initialising.
                    contextActivity.statusText.setText(R.string.im_intercom_prepare);
                    break;
                case 4:
                    contextActivity.statusText.setText("");
                    // Code 4 is posted when streams run. The mic is muted after a 2-second sleep
                    // on a background thread, so the user stays silent until pressing the speak
                    // button.
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {

                            }
                            try {
                                CallManager.getCore().muteMic(true);
                            } catch (Exception e) {
                                Log.e("com.ralreno.rhtx", e.getMessage(), e);
                            }

                        }

                        ;
                    }.start();
                    break;
                // Falls through into default, which only breaks.
                case 5:
                    contextActivity.hangUpCall();
                    contextActivity.finish();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Initialised when the activity object is constructed, so it exists before onCreate and before
     * any listener can post to it.
     */
    private IntercomHandler messageHandler = new IntercomHandler(this);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {

            case R.id.im_intercom_speak:
                try {
                    // If the call layer is gone, the screen closes and the touch is not consumed.
                    CallManager.getInstance();
                } catch (Exception e) {
                    finish();
                    return false;
                }
                String peer = "";
                if (CallManager.getCore().getCurrentCall() != null) {
                    if (CallDirection.Incoming.toString()
                            .equals(CallManager.getCore().getCurrentCall().getCallLog().getDirection().toString())) {
                        peer = CallManager.getCore().getCurrentCall().getCallLog().getFrom().getUserName();
                    } else {
                        peer = CallManager.getCore().getCurrentCall().getCallLog().getTo().getUserName();
                    }
                }
                // The button image always follows the finger. The cue, the mute change and the
                // indicator apply only while the current call is this peer's "1*" call. Down
                // unmutes and shows the indicator; up, cancel and outside mute and hide it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        speakButton.setBackgroundResource(R.drawable.btn_intercom_speak_h);
                        if (peer.startsWith("1*")) {
                            if (peer.indexOf(peerNumber) >= 0) {
                                // The cue is not restarted while a previous one is still playing.
                                if (!getPlayer().isPlaying()) {
                                    getPlayer().start();
                                }
                                CallManager.getCore().muteMic(false);
                                speakingText.setVisibility(View.VISIBLE);
                            }
                        }


                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        speakButton.setBackgroundResource(R.drawable.btn_intercom_speak_n);
                        if (peer.startsWith("1*")) {
                            if (peer.indexOf(peerNumber) >= 0) {
                                if (!getPlayer().isPlaying()) {
                                    getPlayer().start();
                                }
                                CallManager.getCore().muteMic(true);
                                speakingText.setVisibility(View.INVISIBLE);
                            }
                        }


                        break;

                    default:
                        break;
                }
                // Returning true keeps the move and up events coming to this listener after the
                // down event.
                return true;
        }
        return false;
    }

    /**
     * Lazily creates the cue player on the music stream, non-looping; onDestroy releases it.
     */
    private MediaPlayer getPlayer() {
        if (this.player == null) {
            this.player = MediaPlayer.create(this, R.raw.intercom);
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);
            return this.player;
        }
        return this.player;
    }

    /**
     * Headset state 1 routes audio to the receiver; any other value, including a missing extra,
     * routes it to the speaker.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                if (intent.getIntExtra("state", 0) == 1) {
                    CallManager.getInstance().routeAudioToReceiver();
                } else {
                    CallManager.getInstance().routeAudioToSpeaker();
                }
            }
        }
    };

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {

        // Only calls whose remote name starts with "1*" and contains peerNumber are handled.
        // OutgoingInit posts 3, StreamsRunning posts 4, and CallEnd or Error posts 0.
        if (cstate == LinphoneCall.State.OutgoingInit) {
            if (call.getRemoteAddress().getUserName().startsWith("1*")) {
                if (call.getRemoteAddress().getUserName().indexOf(peerNumber) >= 0) {
                    messageHandler.sendEmptyMessage(3);
                }
            }
        } else if (cstate == LinphoneCall.State.StreamsRunning) {
            if (call.getRemoteAddress().getUserName().startsWith("1*")) {
                if (call.getRemoteAddress().getUserName().indexOf(peerNumber) >= 0) {
                    messageHandler.sendEmptyMessage(4);
                }
            }
        } else if (cstate == LinphoneCall.State.CallEnd || cstate == LinphoneCall.State.Error) {
            if (call.getRemoteAddress().getUserName().startsWith("1*")) {
                if (call.getRemoteAddress().getUserName().indexOf(peerNumber) >= 0) {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }
    }
}
