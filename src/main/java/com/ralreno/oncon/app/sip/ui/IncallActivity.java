package com.ralreno.oncon.app.sip.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

import unnamed.AppConfig2;
import unnamed.CallManager;
import unnamed.ContactNameResolver;
import unnamed.IncallAudioFragment;
import unnamed.Logger;

/**
 * 通话中界面：显示对方、通话时长，可开关免提、挂断。通话结束时自动关闭。
 * Video calls (extra "VideoEnabled") are shown with the same audio page.
 */
public class IncallActivity extends FragmentBaseActivity implements LinphoneCoreListener.LinphoneCallStateListener {

    private IncallAudioFragment audioFragment;
    private TextView nameView;
    private Chronometer timer;
    private Button speakerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_incall);
        nameView = (TextView) findViewById(R.id.incall_name);
        timer = (Chronometer) findViewById(R.id.incall_timer);
        speakerButton = (Button) findViewById(R.id.incall_speaker);
        speakerButton.setText(R.string.incall_speaker);
        ((Button) findViewById(R.id.incall_hangup)).setText(R.string.incall_hangup);
        speakerButton.setOnClickListener(this);
        findViewById(R.id.incall_hangup).setOnClickListener(this);

        LinphoneCall call = currentCall();
        if (call == null) {
            finish();
            return;
        }
        if (call.getRemoteAddress() != null) {
            String user = call.getRemoteAddress().getUserName();
            String name = new ContactNameResolver(this).getDisplayName(user);
            nameView.setText(name == null || name.length() == 0 ? user : name);
        }
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.fragment_container, new IncallAudioFragment()).commit();
        }
    }

    private static LinphoneCall currentCall() {
        try {
            LinphoneCore core = CallManager.getCoreIfAvailable();
            return core == null ? null : core.getCurrentCall();
        } catch (Exception e) {
            return null;
        }
    }

    /** Called by the audio page when it attaches. */
    public void setAudioFragment(IncallAudioFragment fragment) {
        audioFragment = fragment;
    }

    /** Called by the audio page when it shows: the call time starts and the speaker state shows. */
    public void onAudioFragmentStart() {
        LinphoneCall call = currentCall();
        int duration = call == null ? 0 : call.getDuration();
        timer.setBase(SystemClock.elapsedRealtime() - 1000L * duration);
        timer.start();
        updateSpeakerButton();
    }

    private void updateSpeakerButton() {
        LinphoneCore core = CallManager.getCoreIfAvailable();
        speakerButton.setSelected(core != null && core.isSpeakerEnabled());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinphoneCore core = CallManager.getCoreIfAvailable();
        if (core != null) {
            core.addListener(this);
        }
        if (currentCall() == null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        LinphoneCore core = CallManager.getCoreIfAvailable();
        if (core != null) {
            core.removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            if (lc.getCurrentCall() == null) {
                timer.stop();
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        LinphoneCore core = CallManager.getCoreIfAvailable();
        if (id == R.id.incall_speaker) {
            if (core != null) {
                core.enableSpeaker(!core.isSpeakerEnabled());
                updateSpeakerButton();
            }
        } else if (id == R.id.incall_hangup) {
            try {
                LinphoneCall call = core == null ? null : core.getCurrentCall();
                if (call != null) {
                    core.terminateCall(call);
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            timer.stop();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        audioFragment = null;
        super.onDestroy();
    }
}
