/*
 * A horizontal call-control bar for a conference screen. It inflates four toggle buttons (mute,
 * speaker, transmit, camera) and a hang-up button, and keeps each toggle's on/off state in a
 * boolean field that is mirrored in the icon background and label colour. Mute and speaker act on
 * the SIP core obtained from SipManager. Transmit and camera start or stop a LivePublisher stream
 * whose URL is built from the conference. The publisher exists only after setCameraView, and
 * publishing needs setConf to have supplied a conference, so the host must call both before those
 * toggles are tapped.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.sip.data.CallInfo;
import com.ralreno.oncon.app.sip.util.RhtxService;

import java.io.IOException;
import java.net.SocketException;

import net.ossrs.yasea.SrsCameraView;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import com.ralreno.oncon.data.AccountData;
import unnamed.CameraFilter;
import unnamed.ConfHelper;
import unnamed.ConfInfo;
import unnamed.EncodeEventHandler;
import unnamed.LivePublisher;
import unnamed.PublishEventHandler;
import unnamed.RecordEventHandler;
import unnamed.SipManager;

public class ControlPannel extends LinearLayout implements EncodeEventHandler.Listener, RecordEventHandler.Listener, PublishEventHandler.Listener {

    /**
     * Light grey for the label of a toggle that is on; labels of toggles that are off are white.
     */
    private static final int activeColor = Color.parseColor("#dfdfdf");

    View muteView, speakerView, transmitView, cameraView;
    ImageView muteIcon, speakerIcon, transmitIcon, cameraIcon, hangUpButton;
    TextView muteLabel, speakerLabel, transmitLabel, cameraLabel;

    ConfInfo conf;

    public TransmitToggleListener transmitListener;
    /**
     * transmitOn starts false and cameraOn starts true, so the first time transmit is turned on,
     * the camera button appears already in its "on" look.
     */
    boolean transmitOn = false;

    public CameraToggleListener cameraListener;
    boolean cameraOn = true;

    /**
     * These two flags are static, so their values outlive this view and are shared by every
     * instance, for example after the activity is recreated.
     */
    static boolean speakerOn = true;
    static boolean micMuted = false;

    ConfHelper confHelper;
  /**
   * Created by setCameraView. Every method that publishes, records or handles a configuration
   * change dereferences it, so setCameraView must run first.
   */
  private LivePublisher publisher;

  public ControlPannel(Context context) {
        super(context);
        initViews();
    }

    public ControlPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ControlPannel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ControlPannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Shared by all four constructors. It inflates the layout into this view, wires the clicks to
     * the toggle methods, and looks up the icons and labels by id.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_control_pannel, this);

        muteView = findViewById(R.id.mute);
        muteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
            }
        });

        speakerView = findViewById(R.id.speaker);
        speakerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpeaker();
            }
        });

        transmitView = findViewById(R.id.transmit);
        transmitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTransmit();
            }
        });

        cameraView = findViewById(R.id.camera);
        cameraView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCamera();
            }
        });

        muteIcon = (ImageView) findViewById(R.id.muteIV);
        speakerIcon = (ImageView) findViewById(R.id.speakerIV);
        transmitIcon = (ImageView) findViewById(R.id.transmitIV);
        cameraIcon = (ImageView) findViewById(R.id.cameraIV);

        muteLabel = (TextView) findViewById(R.id.muteTV);
        speakerLabel = (TextView) findViewById(R.id.speakerTV);
        transmitLabel = (TextView) findViewById(R.id.transmitTV);
        cameraLabel = (TextView) findViewById(R.id.cameraTV);

        hangUpButton = (ImageView) findViewById(R.id.hangUp);
        hangUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A call that is still unanswered when the user hangs up is relabelled as
                // cancelled in the shared call info before the call is ended.
                if (CallInfo.OpType.NO_ANSWER == RhtxService.getInstance().callInfo.opType) {
                    RhtxService.getInstance().callInfo.opType=CallInfo.OpType.CANCEL;
                }

                // If the SIP core holds no calls there is nothing to terminate, so the hosting
                // activity is closed; otherwise the stream is stopped first and then the call is
                // ended.
                if (SipManager.getCore().getCallsNb() == 0) {
                    finishActivity();
                } else {
                    stopPublishing();
                    hangUpCall();
                }
            }
        });

        confHelper = new ConfHelper(getContext());
    }

    /**
     * Builds a new publisher around the given camera view and registers this panel as the listener
     * for all three of its event kinds. It sets a 320x480 preview and a 320x320 output with
     * hardware encoding and the beauty filter, then starts the camera. Calling it again replaces
     * the earlier publisher.
     */
    public void setCameraView(SrsCameraView cameraCameraView) {
      publisher = new LivePublisher(cameraCameraView);
      publisher.setEncodeHandler(new EncodeEventHandler(this));
      publisher.setRecordHandler(new RecordEventHandler(this));
      publisher.setPublishHandler(new PublishEventHandler(this));
      publisher.setPreviewResolution(320, 480);
      publisher.setOutputResolution(320, 320);
      publisher.useHighQualityVideo();
      publisher.setHardwareEncoding(true);
      publisher.setFilter(CameraFilter.BEAUTY);
      publisher.startCamera();
    }

    @Override
    public void onVideoStreaming() {

    }

    @Override
    public void onAudioStreaming() {

    }

    /**
     * Assumes the hosting context is a BaseActivity; the cast throws for any other host.
     */
    @Override
    public void onStopped() {
      ((BaseActivity) getContext()).showToast(R.string.live_stop);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onVideoBitrateChanged(double speed) {
    }

    @Override
    public void onAudioBitrateChanged(double speed) {
    }

    @Override
    public void onFpsChanged(double fps) {
    }

    @Override
    public void onSocketException(SocketException e) {
      showError(e);
    }

    @Override
    public void onIOException(IOException e) {
      showError(e);
    }

    @Override
    public void onIllegalArgumentException(IllegalArgumentException e) {
      showError(e);
    }

    @Override
    public void onIllegalStateException(IllegalStateException e) {
      showError(e);
    }

  @Override
  public void onNetworkWeak() {
    ((BaseActivity) getContext()).showToast(R.string.network_weak);
  }

  @Override
  public void onNetworkResume() {
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
      showError(e);
    }

    @Override
    public void onRecordPause() {
    }

    @Override
    public void onRecordResume() {
    }

    @Override
    public void onRecordStarted(String msg) {
    }

    @Override
    public void onRecordFinished(String msg) {
    }

    @Override
    public void onRecordIOException(IOException e) {
      showError(e);
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        showError(e);
    }

  /**
   * Shared error path for the encoder, recorder and publisher exception callbacks. It shows the
   * exception message, then stops publishing and recording. Any exception thrown here, such as a
   * failed cast or a null publisher, is caught and ignored, so reporting an error never throws out
   * of the callback.
   */
  private void showError(Exception e) {
    try {
      BaseActivity baseActivity = (BaseActivity)getContext();
      baseActivity.showMessage(e.getMessage());
      publisher.stopPublishing();
      publisher.stopRecording();
    } catch (Exception e1) {
    }
  }

  /**
   * Connection progress messages from the publisher are passed straight to the host activity.
   */
  @Override
  public void onConnecting(String msg) {
    ((BaseActivity) getContext()).showMessage(msg);
  }

  @Override
  public void onConnected(String msg) {
    ((BaseActivity) getContext()).showMessage(msg);
  }

    /**
     * Implemented by the host and assigned to cameraListener; it receives the new camera state
     * after every camera toggle.
     */
    public interface CameraToggleListener {
        void onCameraToggled(boolean cameraEnabled);
    }

    public interface TransmitToggleListener {
        void onTransmitToggled(boolean transmitEnabled);
    }

    public void setConf(ConfInfo _conf) {
        this.conf = _conf;
    }

    /**
     * Flips the static flag, pushes it to the SIP core and redraws the icon. The flag is not read
     * back from the core, so if the core is muted elsewhere the flag can differ from it until
     * getMuted runs.
     */
    private void toggleMute() {
        LinphoneCore lc = SipManager.getCore();
        micMuted = !micMuted;
        lc.muteMic(micMuted);

        updateMuteIcon();
    }

    /**
     * Reloads the static flag from the SIP core and returns it; applyStoredState calls it only for
     * that reload.
     */
    private boolean getMuted() {
        LinphoneCore lc = SipManager.getCore();
        micMuted = lc.isMicMuted();
        return micMuted;
    }

    private void enableMuteButton() {
        muteView.setEnabled(true);
    }

    private void updateMuteIcon() {
        if (micMuted) {
            muteIcon.setBackgroundResource(R.drawable.bg_video_btn_h);
            muteLabel.setTextColor(activeColor);
        } else {
            muteIcon.setBackgroundColor(Color.TRANSPARENT);
            muteLabel.setTextColor(Color.WHITE);
        }
    }

    /**
     * Flips speakerOn and reroutes the audio. Turning it on routes audio to the speaker and
     * enables the core's speaker. Turning it off only routes audio to the earpiece and updates the
     * icon.
     */
    private void toggleSpeaker() {
        speakerOn = !speakerOn;

        if (speakerOn) {
            SipManager.getAudioRouter().routeToSpeaker();
            speakerIcon.setBackgroundResource(R.drawable.bg_video_btn_h);
            speakerLabel.setTextColor(activeColor);
            SipManager.getCore().enableSpeaker(speakerOn);
        } else {
            SipManager.getAudioRouter().routeToEarpiece();
            speakerIcon.setBackgroundColor(Color.TRANSPARENT);
            speakerLabel.setTextColor(Color.WHITE);
        }
    }

    /**
     * Pushes the stored speaker flag to the SIP core without changing the routing or the icon.
     */
    private void applySpeakerState() {
        SipManager.getCore().enableSpeaker(speakerOn);
    }

    private void enableSpeakerButton() {
        speakerView.setEnabled(true);
    }

    private void updateSpeakerIcon() {
        if (speakerOn) {
            speakerIcon.setBackgroundResource(R.drawable.bg_video_btn_h);
            speakerLabel.setTextColor(activeColor);
        } else {
            speakerIcon.setBackgroundColor(Color.TRANSPARENT);
            speakerLabel.setTextColor(Color.WHITE);
        }
    }

    /**
     * Moves to the next camera id and wraps after the last one; for example, with 2 cameras, id 1
     * becomes (1+1)%2 = 0.
     */
    public void switchCamera() {
      publisher.switchCamera((publisher.getCameraId()+1) % Camera.getNumberOfCameras());
   }

    /**
     * Flips cameraOn, updates the icon and the label text (the text names the action the next tap
     * will take), starts or stops publishing, then notifies cameraListener if one is set. Turning
     * the camera on also routes audio to the speaker.
     */
    private void toggleCamera() {
        cameraOn = !cameraOn;

        if (cameraOn) {
            SipManager.getAudioRouter().routeToSpeaker();
            cameraIcon.setBackgroundResource(R.drawable.bg_video_btn_h);
            cameraLabel.setTextColor(activeColor);
            cameraLabel.setText(R.string.turn_off_camera);

          startPublishing();
        } else {
            cameraIcon.setBackgroundColor(Color.TRANSPARENT);
            cameraLabel.setTextColor(Color.WHITE);
            cameraLabel.setText(R.string.turn_on_camera);

          stopPublishing();
        }

        if (cameraListener != null) {
            cameraListener.onCameraToggled(cameraOn);
        }
    }

    public void showCameraButton() {
        cameraView.setVisibility(VISIBLE);
    }

    public void hideCameraButton() {
        cameraView.setVisibility(GONE);
    }

    /**
     * Gives the same look as toggleCamera without changing state or the stream; toggleTransmit
     * uses it when it shows or hides the camera button.
     */
    public void updateCameraIcon() {
        if (cameraOn) {
            cameraIcon.setBackgroundResource(R.drawable.bg_video_btn_h);
            cameraLabel.setTextColor(activeColor);
            cameraLabel.setText(R.string.turn_off_camera);
        } else {
            cameraIcon.setBackgroundColor(Color.TRANSPARENT);
            cameraLabel.setTextColor(Color.WHITE);
            cameraLabel.setText(R.string.turn_on_camera);
        }
    }


    /**
     * Flips transmitOn and tells transmitListener before the UI changes. Turning it on shows the
     * camera button and starts publishing; turning it off hides the button and stops publishing.
     * cameraOn itself is left as it was.
     */
    private void toggleTransmit() {
        transmitOn = !transmitOn;

        if (transmitListener != null) {
            transmitListener.onTransmitToggled(transmitOn);
        }

        if (transmitOn) {
            transmitIcon.setBackgroundResource(R.drawable.bg_video_btn_h);
            transmitLabel.setTextColor(activeColor);
            showCameraButton();
            updateCameraIcon();

            startPublishing();
        } else {
            transmitIcon.setBackgroundColor(Color.TRANSPARENT);
            transmitLabel.setTextColor(Color.WHITE);
            hideCameraButton();
            updateCameraIcon();

            stopPublishing();
        }
    }

    private void enableTransmitButton() {
        transmitView.setEnabled(true);
    }

    private void updateTransmitIcon() {
        if (transmitOn) {
            transmitIcon.setBackgroundResource(R.drawable.bg_video_btn_h);
            transmitLabel.setTextColor(activeColor);
        } else {
            transmitIcon.setBackgroundColor(Color.TRANSPARENT);
            transmitLabel.setTextColor(Color.WHITE);
        }
    }

    private void finishActivity() {
        ((Activity) getContext()).finish();
    }

    /**
     * Ends the current call if there is one; otherwise ends the conference if the core is in one;
     * otherwise ends every call the core holds.
     */
    private void hangUpCall() {
        LinphoneCore mCore = SipManager.getCore();

        LinphoneCall currentCall = mCore.getCurrentCall();
        if (currentCall != null) {
            mCore.terminateCall(currentCall);
        } else if (mCore.isInConference()) {
            mCore.terminateConference();
        } else {
            mCore.terminateAllCalls();
        }
    }

  public void onResume() {
  }

  public void onPause() {
    }

    /**
     * Stops publishing and recording, and prints and ignores any Throwable, for example a null
     * publisher when setCameraView never ran.
     */
    public void stopPreview() {
    try {
      publisher.stopPublishing();
      publisher.stopRecording();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    }

  /**
   * Encoding is stopped and restarted around the orientation change so the output follows the new
   * orientation. Encoding restarts only when the camera is on, but the camera itself is always
   * restarted.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    publisher.stopEncoding();
    publisher.stopRecording();
    publisher.setScreenOrientation(newConfig.orientation);
    if (cameraOn) publisher.startEncoding();
    publisher.startCamera();
  }

  /**
   * Needs setConf to have run, because conf is dereferenced here. For example, prefix P, user u1
   * and conference id 7 give "Pu1?user=u1&conf_id=7".
   */
  private void startPublishing() {
    // Push URL: conference prefix + user, with user and conference id as query parameters
    final String url = conf.pushUrl+AccountData.getInstance().getUsername()+"?user="+AccountData.getInstance().getUsername()+"&conf_id="+conf.id;
    publisher.startPublishing(url);
    publisher.startCamera();
  }

  private void stopPublishing() {
    publisher.stopPublishing();
    publisher.stopRecording();
  }

  /**
   * Opens the live list screen with the conference and a tag supplied by the caller; the result
   * comes back to the host activity under ConferenceActivity.REQUEST_LIVE_LIST.
   */
  public void openLiveList(String from) {
    Intent intent = new Intent(getContext(), ConfLiveListActivity.class);
    intent.putExtra("conf", conf);
    intent.putExtra("from", from);
    ((Activity) getContext()).startActivityForResult(intent, ConferenceActivity.REQUEST_LIVE_LIST);
  }

  /**
   * Pushes the static speaker flag to the core, reloads the mute flag from the core, then redraws,
   * so the speaker follows this panel while mute follows the core.
   */
  public void applyStoredState() {
    applySpeakerState();
    getMuted();
    refreshAllViews();
  }

  /**
   * Reads the four flags under these keys; a missing key yields false. Only the mute, speaker and
   * transmit buttons are redrawn, so the camera icon keeps its old look until updateCameraIcon
   * runs.
   */
  public void restoreState(Bundle state) {
    speakerOn = state.getBoolean("isSpeakerEnabled");
    micMuted = state.getBoolean("isMicMuted");
    transmitOn = state.getBoolean("isTransmitEnabled");
    cameraOn = state.getBoolean("isCameraEnabled");
    refreshAllViews();
    }

    /**
     * Re-enables the mute, speaker and transmit buttons and redraws each one from its current
     * flag.
     */
    private void refreshAllViews() {
        enableMuteButton();
        updateMuteIcon();

        enableSpeakerButton();
        updateSpeakerIcon();

        enableTransmitButton();
        updateTransmitIcon();
    }
}
