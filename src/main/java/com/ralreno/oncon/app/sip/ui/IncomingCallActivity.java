/*
 * Shows the ringing screen for an incoming SIP call handled by the Linphone core, which is reached
 * through CallManager. onCreate finishes at once unless the core has a current call with a remote
 * address. It then labels the screen as a video or voice invite. onResume registers for call-state
 * events, finds the ringing call and fills the caller's name and avatar, either from a group for
 * user names prefixed "2*" or "3*", or from contacts. The buttons reject the call, accept it and
 * open a conference or in-call screen, or switch mode by dropping video or redialling through the
 * system dialer.
 */
package com.ralreno.oncon.app.sip.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.sip.data.CallInfo;
import com.ralreno.oncon.app.sip.util.RhtxService;

import java.util.ArrayList;

import org.linphone.LinphonePreferences;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.ChatSessionManager;
import unnamed.CallHelperImpl;
import unnamed.CallManager;
import unnamed.ContactNameResolver;

public class IncomingCallActivity extends BaseActivity implements LinphoneCoreListener.LinphoneCallStateListener {
    /**
     * Static handle to the live screen, set in onCreate and onResume and cleared in onDestroy;
     * isActive and getInstance read it so other code can tell whether the ringing screen is up.
     */
    private static IncomingCallActivity instance;
    private AvatarWithShadow pictureView;
    public static IncomingCallActivity getInstance() {
        return instance;
    }

    public static boolean isActive() {
        return (instance != null);
    }
    private TextView callerNameView;
    private TextView callTypeView;

    private LinearLayout phoneLayout;
    private ImageView phoneIcon;
    private TextView phoneText;

    /**
     * The ringing call that reject, accept and the back key act on; onResume picks it as the first
     * call in IncomingReceived state.
     */
    private LinphoneCall incomingCall;
    private ContactNameResolver contactNameResolver;
    private CallHelperImpl callHelper;
    /**
     * Written only from dialog callbacks and the runnable posted in showDialog, so it changes on
     * the UI thread.
     */
    boolean dialogShowing = false;


    /**
     * Keeps the screen on, and after the views are bound adds flags so the window shows over the
     * lock screen and wakes the display. If the core, its current call or that call's remote
     * address cannot be read, or reading them throws, the screen finishes before any labels are
     * set.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.incoming);
        if (AppConfig2.showFakeStatusBar){
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
        }

        callerNameView = (TextView) findViewById(R.id.incoming_caller_name);
        callTypeView=(TextView)findViewById(R.id.calltype);
        pictureView = (AvatarWithShadow) findViewById(R.id.incoming_picture);
        phoneLayout = (LinearLayout) findViewById(R.id.phone);
        phoneLayout.setOnClickListener(this);
        phoneIcon = (ImageView)findViewById(R.id.phoneIV);
        phoneText = (TextView)findViewById(R.id.phoneTV);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Set before the core check, so isActive reports true even for a screen that finishes at
        // once, until onDestroy clears it.
        instance = this;

        contactNameResolver = new ContactNameResolver(this);
        callHelper = new CallHelperImpl(IncomingCallActivity.this);
        try {
            if (CallManager.getCore() == null || CallManager.getCore().getCurrentCall() == null || CallManager.getCore().getCurrentCall().getRemoteAddress() == null) {
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }
        // When the helper rejects the caller's user name the switch button is hidden here, though
        // showGsmSwitch and showVoiceSwitch can make it visible again later.
        isSipEnabled = callHelper.isSwitchAvailable(CallManager.getCore().getCurrentCall().getRemoteAddress().getUserName());
        if (!isSipEnabled) {
            findViewById(R.id.phone).setVisibility(View.GONE);
        }
        // Labels follow the caller's offer: a video invite offers dropping to voice, a voice
        // invite offers moving to a GSM call.
        if (isVideoCall(CallManager.getCore().getCurrentCall())){
            callTypeView.setText(R.string.sipcall_invite_video_call);
            phoneIcon.setImageResource(R.drawable.ic_change2voice);
            phoneText.setText(R.string.change_to_voice);
        }else {
            callTypeView.setText(R.string.sipcall_invite_voice_call);
            phoneIcon.setImageResource(R.drawable.ic_change2gsm);
            phoneText.setText(R.string.change_to_gsm);
        }
    }

    /**
     * Reads the remote params, so the result reflects what the caller offered rather than what
     * this side will accept; a null call gives false.
     */
    private boolean isVideoCall(LinphoneCall call) {
        if (call != null) {
            return call.getRemoteParams().getVideoEnabled();
        }
        return false;
    }

    /**
     * Registration here is paired with removal in onPause, so callState only runs while the screen
     * is in front.
     */
    protected void onResume() {
        super.onResume();
        instance = this;
        LinphoneCore lc = CallManager.getCoreIfAvailable();
        if (lc != null) {
            lc.addListener(this);
        }
        if (CallManager.getCoreIfAvailable() != null) {
            // Stops at the first call in IncomingReceived. incomingCall keeps any value from an
            // earlier resume, so the screen only finishes when no ringing call has ever been
            // found.
            for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(CallManager.getCore())) {
                if (LinphoneCall.State.IncomingReceived == call.getState()) {
                    incomingCall = call;
                    break;
                }
            }
        }
        if (incomingCall == null) {
            Log.e("com.ralreno.rhtx", "Couldn't find incoming call");
            finish();
            return;
        }
        LinphoneAddress address = incomingCall.getRemoteAddress();
        // Prefixes "2*" and "3*" mark group calls; the group id runs from after the prefix to the
        // next "*". Example: "2*12345*7" gives temp "12345*7", pos 5, id "12345"; "3*777" has no
        // further star and keeps "777". A star right after the prefix gives pos 0, so temp is left
        // whole.
        if (address.getUserName().startsWith("2*")
                || address.getUserName().startsWith("3*")) {
            String temp = address.getUserName().substring(2);
            int pos = temp.indexOf("*");
            if (pos > 0) {
                temp = temp.substring(0, temp.indexOf("*"));
            }
            SIXmppGroupInfo grp = ChatSessionManager.getInstance().getGroup(temp);
            // An unknown group, or one with an empty name, shows the bare id instead.
            if (grp != null && !TextUtils.isEmpty(grp.name)) {
                callerNameView.setText(grp.name);
            } else {
                callerNameView.setText(temp);
            }
            ArrayList usernames = new ArrayList<>();
            if (grp != null && grp.getAllMembers() != null) {
                // At most the first four members go to the avatar; when the group or its member
                // list is null the avatar is left as it is.
                for (int i = 0; i < grp.getAllMembers().size() && i < 4; i++) {
                    usernames.add(grp.getAllMembers().get(i));
                }
                pictureView.getView().setGroupMembers(grp.groupid, usernames);
            }
            // Group calls never offer the switch button on this screen.
            phoneLayout.setVisibility(View.GONE);
        } else {
            // One-to-one call: the name comes from the contact resolver and the avatar is keyed by
            // the raw user name.
            String name = contactNameResolver.getDisplayName(address.getUserName());

            callerNameView.setText(name);
            pictureView.getView().setMobile(address.getUserName());

        }
    }

    protected void onPause() {
        LinphoneCore lc = CallManager.getCoreIfAvailable();
        if (lc != null) {
            lc.removeListener(this);
        }
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Back or Home, while CallManager exists, ends the ringing call and closes the screen; the key
     * event is still passed to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CallManager.isInstantiated() && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            CallManager.getCore().terminateCall(incomingCall);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        // Only the end of the tracked ringing call closes the screen; events for other calls do
        // not.
        if (call == incomingCall) {
            if (LinphoneCall.State.CallEnd == state) {
                finish();
            }
        }
        // Once media flows on any call, the core's own speaker setting is applied again.
        if (state == LinphoneCall.State.StreamsRunning){
            CallManager.getCore().enableSpeaker(CallManager.getCore().isSpeakerEnabled());
        }
    }

    /**
     * Marks the service's shared call info as a rejection, then terminates the ringing call.
     */
    private void rejectCall() {
        RhtxService.getInstance().callInfo.opType = CallInfo.OpType.REJECT;
        CallManager.getCore().terminateCall(incomingCall);
    }

    /**
     * Starts from the core's default params and turns on low-bandwidth mode when the connection is
     * not high-bandwidth. If accepting fails, a toast shows and no call screen opens. On success
     * the video screen opens only when the caller offered video and preferences auto-accept video
     * requests; otherwise the audio screen opens.
     */
    private void acceptCall() {
        LinphoneCallParams params = CallManager.getCore().createDefaultCallParameters();
        boolean isLowBandwidthConnection = !LinphoneUtils.isHightBandwidthConnection(this);
        if (isLowBandwidthConnection) {
            params.enableLowBandwidth(true);
            Log.d("com.ralreno.rhtx", "Low bandwidth enabled in call params");
        }
        if (!CallManager.getInstance().acceptCallWithParams(incomingCall, params)) {
            Toast.makeText(this, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
        } else {
            LinphoneCallParams remoteParams = incomingCall.getRemoteParams();
            if (remoteParams != null && remoteParams.getVideoEnabled() && LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests()) {
                openInCallScreen(incomingCall);
            } else {
                openAudioCallScreen(incomingCall);
            }
        }
    }

    /**
     * Group user names go to the conference screen through an intent whose action is the
     * action_conf string, limited to this package, with ROOMID set to the group id, parsed as in
     * onResume: "3*42*1" gives "42". An empty user name opens nothing, and other callers open
     * IncallActivity with video on.
     */
    public void openInCallScreen(LinphoneCall call) {
        if (call == null) return;
        String from = call.getRemoteAddress().getUserName();
// 会议沟通处理
        if (TextUtils.isEmpty(from)) {
            return;
        } else if (from.startsWith("2*")||from.startsWith("3*")) {
            String temp = from.substring(2);
            int pos = temp.indexOf("*");
            String groupid = pos > 0 ? temp.substring(0, pos) : temp;
            Intent intent = new Intent(getString(R.string.action_conf));
            intent.setPackage(getPackageName());
            intent.putExtra("ROOMID", groupid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, IncallActivity.class);
            intent.putExtra("VideoEnabled", true);
            startActivity(intent);
        }
    }

    public void openAudioCallScreen(LinphoneCall call) {

        // Opens the in-call screen with VideoEnabled false.
        Intent intent = new Intent(this, IncallActivity.class);
        intent.putExtra("VideoEnabled", false);
        startActivity(intent);
    }

    /**
     * Created with the activity, so posted runnables run on the thread that built it; showToast
     * posts through it.
     */
    private Handler handler = new Handler();
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.hangUp) {
            rejectCall();
            finish();
        } else if (id == R.id.accept) {
            acceptCall();
            finish();
        } else if (id == R.id.phone) {
            LinphoneCall currentCall = null;
            // getCore can throw; a failure leaves currentCall null and leads to the dialog branch.
            try {
                currentCall = CallManager.getCore().getCurrentCall();
            } catch (Exception e) {
            }

            if (currentCall != null && isVideoCall(currentCall)) {
                acceptCall();
                switchCallMode(isVideoCall(CallManager.getCore().getCurrentCall()));
                finish();
            } else {
                // When the current call could not be read, the ringing call shown on this screen
                // supplies the number.
                showSimCallDialog((currentCall != null ? currentCall : incomingCall).getRemoteAddress().getUserName());
            }
        }
    }

    /**
     * Normalizes the number once when the dialog is built; the confirm button clears the flag
     * before redialling so a later dialog can open.
     */
    public void showSimCallDialog(final String number) {
        final String normalized = StringUtils.normalizeNumber(number);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.dialog_simcall);
        builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogShowing = false;
                redialViaSystem(normalized);
            }
        });
        showDialog(builder);
    }

    /**
     * Adds cancel handling and a negative button that both clear dialogShowing, then builds and
     * shows the dialog on the UI thread. If show throws, the error is only logged and the flag
     * stays false.
     */
    protected void showDialog(AlertDialog.Builder builder) {
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialogShowing = false;
            }
        });
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = builder.create();
                try {
                    // dialogShowing keeps a second tap from stacking another dialog; both buttons
                    // and a cancel reset it, so the next tap can show the dialog again.
                    if (!dialogShowing) {
                        dialog.show();
                        dialogShowing = true;
                    }
                } catch (Exception e) {
                    Log.e("com.ralreno.rhtx", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Ends any current core call before handing the number to the system dialer, so the SIP call
     * is not left open. A SecurityException shows the phone-permission toast, and the screen
     * finishes whatever the outcome.
     */
    private void redialViaSystem(String number) {
        LinphoneCore lc = CallManager.getCore();
        if (lc.getCurrentCall() != null) {
            lc.terminateCall(lc.getCurrentCall());
        }
        try {
            DeviceInfo.callNumber(this, StringUtils.normalizeNumber(number));
        } catch (SecurityException ex) {
            Toast.makeText(IncomingCallActivity.this, R.string.no_right_tel, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("com.ralreno.rhtx", e.getMessage(), e);
        }
        finish();
    }
    /**
     * True means the current call has video: a copy of its params with video off is sent as an
     * update and the button becomes the GSM switch. False asks for video unless the caller's
     * params enable low bandwidth, in which case a toast explains why, and the button becomes the
     * voice switch.
     */
    private void switchCallMode(boolean currentCall) {
        LinphoneCall call = CallManager.getCore().getCurrentCall();
        if (call == null) {
            return;
        }
        if (currentCall) {
            LinphoneCallParams params = call.getCurrentParamsCopy();
            params.setVideoEnabled(false);
            CallManager.getCore().updateCall(call, params);
            showGsmSwitch();
        } else {
            if (!call.getRemoteParams().isLowBandwidthEnabled()) {
                CallManager.getInstance().addVideo();
            } else {
                showToast(getString(R.string.error_low_bandwidth), Toast.LENGTH_LONG);
            }
            showVoiceSwitch();
        }
    }
    /**
     * The button is shown only while the call is outgoing or in an early update. Even then it
     * needs a non-empty receiver with no "*", so group addresses never get it; a failure reading
     * the receiver leaves it empty and hides the button.
     */
    private void showGsmSwitch() {
        LinphoneCall call = null;
        try {
            call = CallManager.getCore().getCurrentCall();
        } catch (Exception e) {
        }
        String receiver = "";
        try {
            receiver = CallManager.getCore().getCurrentCall().getRemoteAddress().getUserName();
        } catch (Throwable e) {
            Logger.log(e);
        }
        if (call != null && (call.getState() == LinphoneCall.State.OutgoingEarlyMedia || call.getState() == LinphoneCall.State.OutgoingInit || call.getState() == LinphoneCall.State.OutgoingProgress || call.getState() == LinphoneCall.State.OutgoingRinging || call.getState() == LinphoneCall.State.CallEarlyUpdating || call.getState() == LinphoneCall.State.CallEarlyUpdatedByRemote)) {
            if (!TextUtils.isEmpty(receiver) && receiver.indexOf("*") < 0) {
                phoneLayout.setVisibility(View.VISIBLE);
                phoneIcon.setImageResource(R.drawable.ic_change2gsm);
                phoneText.setText(R.string.change_to_gsm);
            } else {
                phoneLayout.setVisibility(View.GONE);
            }
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same state test as showGsmSwitch, without the receiver check, and sets the voice icon and
     * label.
     */
    private void showVoiceSwitch() {
        LinphoneCall call = null;
        try {
            call = CallManager.getCore().getCurrentCall();
        } catch (Exception e) {
        }
        if (call != null && (call.getState() == LinphoneCall.State.OutgoingEarlyMedia || call.getState() == LinphoneCall.State.OutgoingInit || call.getState() == LinphoneCall.State.OutgoingProgress || call.getState() == LinphoneCall.State.OutgoingRinging || call.getState() == LinphoneCall.State.CallEarlyUpdating || call.getState() == LinphoneCall.State.CallEarlyUpdatedByRemote)) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneIcon.setImageResource(R.drawable.ic_change2voice);
            phoneText.setText(R.string.change_to_voice);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Posts to the handler, so callers on any thread get the toast built on the handler's thread,
     * centered and drawn from the custom toast layout.
     */
    public void showToast(final String text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View layout = getLayoutInflater().inflate(
                        R.layout.toast, (ViewGroup) findViewById(R.id.toastRoot));
                TextView toastMessage = (TextView) layout.findViewById(R.id.toastMessage);
                toastMessage.setText(text);

                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(duration);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * Set once in onCreate from the switch helper's check on the caller's user name.
     */
    private boolean isSipEnabled = false;
}
