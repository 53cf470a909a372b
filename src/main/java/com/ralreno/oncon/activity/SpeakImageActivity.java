/*
 * Lets the user record a spoken clip for a photo and return the image and audio paths to the
 * caller. It can also post the photo to the SINA and TENCENT platforms of the Umeng share API.
 * Pressing the record button starts an IlbcRecorder writing to a new file under
 * ChatMessageUtils.tempDir, and releasing stops it. A release inside the amplitude view's vertical
 * band marks the take as cancelled. The recorder's completion callback posts RECORD_COMPLETE to
 * UiHandler, which checks the length and then posts RECORD_HANDLE to keep or delete the file and
 * switch to the preview layout. Playback of the kept clip goes through PlayHandler, with a Timer
 * posting a progress tick each second to the seek bar.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcPlayer;
import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.audio.CancelSendAudioView;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;
import com.ralreno.oncon.widget.HorizontialListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig2;
import unnamed.StringUtils;
import unnamed.ChatMessageUtils;

public class SpeakImageActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    // messages for the playback handler
    private static final int PLAY_START = 0;
    /**
     * RECORD_COMPLETE also has the value 1, but the two do not clash: PLAY_AUDIO is only sent to
     * playHandler and RECORD_COMPLETE only to uiHandler.
     */
    private static final int PLAY_AUDIO = 1;

    // messages for the UI handler
    private static final int RECORD_COMPLETE = 1;
    /**
     * What codes read only by UiHandler.
     */
    private static final int RECORD_HANDLE = 203;
    private static final int PLAY_PROGRESS = 204;
    private static final int REPLAY = 205;
    /**
     * Posted from the OAuth completion callback in authorizePlatform, so the share icons and flags
     * are updated inside UiHandler.
     */
    private static final int OAUTH_SINA = 9001;
    private static final int OAUTH_TENCENT = 9002;

    private HorizontialListView filterList;

    private RelativeLayout speakLayout;
    private RelativeLayout photoDetailLayout;
    private CancelSendAudioView cancelSendView;
    private IlbcAmplitudeView amplitudeView;

    private TextView recordButtonText;
    /**
     * Stamped with System.currentTimeMillis() on press and on release of the record button.
     */
    long recordStartTime;
    long recordEndTime;
    /**
     * Taken from getX/getY on press; on move they are subtracted from getRawX/getRawY to give
     * dragX and dragY.
     */
    float touchDownX;
    float touchDownY;
    int dragX;
    int dragY;
    private ImageView dragView;

    /**
     * Set on release from whether the release Y falls inside recordArea. RECORD_HANDLE and
     * onResume read it to decide whether the take is deleted and whether the record layout stays
     * on screen.
     */
    boolean recordCancelled;
    /**
     * Built once in initData from imagePath; shareRecording decodes the share bitmap from it.
     */
    File imageFile;
    /**
     * A new Timer is made on each startPlayback. It is cancelled and nulled by stopPlayback, or by
     * PLAY_AUDIO when the countdown runs out.
     */
    Timer playTimer;
    TimerTask playTimerTask;

    private ImageView speakImage;
    private ImageView photoImage;

    private TextView durationText;
    private SeekBar previewSeekBar;
    private FrameLayout recordButton;
    private ImageView cancelButton;
    private ImageView okButton;

    private ImageView sinaShareIcon;
    private ImageView tencentShareIcon;
    private FrameLayout sinaCircle;
    private FrameLayout tencentCircle;
    private EditText shareTextEdit;

    /**
     * Replaced by the "filePath" extra in onCreate when the intent carries extras, before initData
     * builds imageFile from it.
     */
    private String imagePath = "";

    /**
     * Whole seconds of the kept take (milliseconds divided by 1000 and truncated). It is also the
     * seek bar maximum.
     */
    private long recordDuration = 0;
    /**
     * Seconds left in the playback countdown; PLAY_AUDIO lowers it by one per tick and it is reset
     * to recordDuration.
     */
    private long playPosition = 0;

    /**
     * String resources for the labels of twelve filter thumbnails.
     */
    private Integer[] filterTextIds = new Integer[]{R.string.filter_thumb_1_text_normal,
            R.string.filter_thumb_2_text_normal, R.string.filter_thumb_3_text_normal,
            R.string.filter_thumb_4_text_normal, R.string.filter_thumb_5_text_normal,
            R.string.filter_thumb_6_text_normal, R.string.filter_thumb_7_text_normal,
            R.string.filter_thumb_8_text_normal, R.string.filter_thumb_9_text_normal,
            R.string.filter_thumb_10_text_normal, R.string.filter_thumb_11_text_normal,
            R.string.filter_thumb_12_text_normal};

    /**
     * Set when a press arrives while a recording is still active, so the matching release skips a
     * second stopRecord call.
     */
    private boolean pendingStop = false;
    /**
     * True from the press that starts a recording until RECORD_HANDLE, the short-take path or a
     * recorder failure clears it; while true, a press does not start a new recording.
     */
    private boolean recording = false;
    /**
     * newRecordPath names the file currently being written; RECORD_HANDLE moves it into
     * recordPath, which playback and the OK result use.
     */
    private String newRecordPath = null;
    private String recordPath = null;
    /**
     * Refilled by getGlobalVisibleRect on move and release while recording; it stays empty until
     * then.
     */
    private Rect recordArea = new Rect();

    /**
     * Created in initData; onResume also uses a null recorder as the sign that views and data
     * still need building.
     */
    private IlbcRecorder recorder = null;// 录制
    /**
     * Static, so one player is shared by every instance of this activity.
     */
    private static IlbcPlayer player = new IlbcPlayer();// 播放


    /**
     * Chosen through the share icons or a finished OAuth; shareRecording posts only to the
     * platforms whose flag is true.
     */
    private boolean sinaShared = false;
    private boolean tencentShared = false;

    /**
     * The mention texts come from request code 21. content is a snapshot of the share text field
     * taken in initData.
     */
    public String sinaAtText = "";
    public String tencentAtText = "";
    public String content = "";


    /**
     * finalContent comes from request code 23. contentEdited switches shareRecording to use it,
     * with length trimming.
     */
    public String finalContent = "";
    public boolean recordDone = false;
    public boolean contentEdited = false;

    /**
     * Given to the recorder before each startRecord so completion reaches uiHandler.
     */
    private RecordCompleteListener recordCompleteListener = new RecordCompleteListener();

    /**
     * Created by a field initializer, so the no-argument Handler constructor binds it to the
     * looper of the thread that builds the activity.
     */
    private UiHandler uiHandler = new UiHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // imagePath must be read here before initData, because initData builds imageFile from it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("filePath");
        }
        initViews();
        initData();

    }

    /**
     * The record button gets both a click and a touch listener, but all its work happens in
     * onTouch. The screen starts in record mode, with speakLayout shown and photoDetailLayout
     * hidden.
     */
    private void initViews() {
        setContentView(R.layout.speak_image);
        recordButton = (FrameLayout) findViewById(R.id.btnCameraOptBarRecord);
        recordButton.setOnClickListener(this);
        recordButtonText = (TextView) findViewById(R.id.btnCameraOptBarRecordText);
        filterList = (HorizontialListView) findViewById(R.id.speak_typeBar);
        speakImage = (ImageView) findViewById(R.id.speak_image);
        speakLayout = (RelativeLayout) findViewById(R.id.speak_relative);
        photoDetailLayout = (RelativeLayout) findViewById(R.id.photo_detail);
        recordButton.setOnTouchListener(this);
        cancelSendView = (CancelSendAudioView) findViewById(R.id.cancel_send_mic);
        amplitudeView = (IlbcAmplitudeView) findViewById(R.id.im_message__mic);
        photoImage = (ImageView) findViewById(R.id.photo_image);
        durationText = (TextView) findViewById(R.id.replay_icon);
        durationText.setOnClickListener(this);
        previewSeekBar = (SeekBar) findViewById(R.id.preview_seekbar);
        previewSeekBar.setOnSeekBarChangeListener(this);
        cancelButton = (ImageView) findViewById(R.id.speak_cancel);
        cancelButton.setOnClickListener(this);
        okButton = (ImageView) findViewById(R.id.speak_ok);
        okButton.setOnClickListener(this);

        speakLayout.setVisibility(View.VISIBLE);
        photoDetailLayout.setVisibility(View.GONE);

        sinaShareIcon = (ImageView) findViewById(R.id.share_sina_iv);
        tencentShareIcon = (ImageView) findViewById(R.id.share_tencent_iv);
        sinaCircle = (FrameLayout) findViewById(R.id.circle_right_sina);
        tencentCircle = (FrameLayout) findViewById(R.id.circle_right_tencent);

        shareTextEdit = (EditText) findViewById(R.id.share_show_text_et);


    }


    /**
     * The three button hints below mark the idle, holding and cancel states used by onTouch and
     * updateDragIndicator.
     */
    private void showRecordHint() {
        recordButtonText.setText(R.string.publisher_record_text);
    }

    private void showReleaseHint() {
        recordButtonText.setText(R.string.publisher_record_text_down);
    }

    private void showCancelHint() {
        recordButtonText.setText(R.string.publisher_record_text_cancel);
    }

    private void initData() {
        imageFile = new File(imagePath);
        // A missing or zero-length file leaves the image view empty instead of loading it.
        if (imageFile.exists() && imageFile.length() > 0) {
            speakImage.setImageURI(Uri.fromFile(imageFile));
        }
        recorder = new IlbcRecorder();

        // The amplitude view is bound to this recorder instance, so a recorder made later would
        // need binding again.
        amplitudeView.setIlbcRecorder(recorder);

        // Read once at startup; later typing does not change content, and only request code 23
        // supplies new text through finalContent.
        content = shareTextEdit.getText().toString();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first completed recording, a resume only builds the views and the recorder
        // if they do not exist yet. After that, the screen restores the preview state instead,
        // mirroring RECORD_HANDLE.
        if (recordDone) {
            if (!recordCancelled) {
                speakLayout.setVisibility(View.GONE);
                photoDetailLayout.setVisibility(View.VISIBLE);
            }

            durationText.setText(recordDuration + "s");
            File file = new File(imagePath);
            if (file.exists() && file.length() > 0) {
                photoImage.setImageURI(Uri.fromFile(file));
            }
            if (recording) {

                amplitudeView.stop();
                if (recordCancelled) {
                    recordPath = newRecordPath;
                    newRecordPath = null;
                    if (recordPath != null) {
                        File f = new File(recordPath);
                        if (f != null && !f.exists()) {
                            recordPath = null;
                        }

                        // delete the newly recorded file
                        if (recordPath != null) {
                            f.delete();
                        }
                    }
                    recording = false;
                    recordCancelled = false;
                } else {
                    recordPath = newRecordPath;
                    newRecordPath = null;
                    if (recordPath != null && !new File(recordPath).exists()) {
                        recordPath = null;
                    }
                    recording = false;
                }
            }

        } else if (recorder == null) {
            initViews();
            initData();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back and cancel buttons finish without setResult, so the caller receives
        // RESULT_CANCELED.
        int id = v.getId();
        if (id == R.id.btnCameraOptBarRecord) {
            // handled in onTouch
        } else if (id == R.id.btnCameraOptBarback) {
            finish();
        } else if (id == R.id.replay_icon) {
            // The seek bar is shown and zeroed before toggling; a second tap while playing stops
            // playback.
            previewSeekBar.setVisibility(View.VISIBLE);
            previewSeekBar.setProgress(0);
            togglePlayback();
        } else if (id == R.id.speak_cancel) {
            finish();
        } else if (id == R.id.speak_ok) {
            // Sharing is started before the result is set. audiopath is null when no take has been
            // kept.
            shareRecording();
            Intent mIntent = new Intent();
            mIntent.putExtra("imagepath", imagePath);
            mIntent.putExtra("audiopath", recordPath);
            setResult(RESULT_OK, mIntent);
            SpeakImageActivity.this.finish();
        } else if (id == R.id.share_sina_iv) {
            // If selected, the icon deselects. If the platform is already authorized, it selects
            // at once. Otherwise it starts OAuth, and selection happens later on OAUTH_SINA.
            if (sinaCircle.getVisibility() == View.VISIBLE) {
                sinaShareIcon.setImageResource(R.drawable.sina_black);
                sinaCircle.setVisibility(View.GONE);
                sinaShared = false;
            } else if (UMShareAPI.get(this).isAuthorize(this,
                    SHARE_MEDIA.SINA)) {
                sinaShareIcon.setImageResource(R.drawable.sina_light);
                sinaCircle.setVisibility(View.VISIBLE);
                sinaShared = true;
            }
            else {
                authorizePlatform(SHARE_MEDIA.SINA);
            }

        } else if (id == R.id.share_tencent_iv) {
            // Same three-way toggle as the Sina icon, finishing through OAUTH_TENCENT.
            if (tencentCircle.getVisibility() == View.VISIBLE) {
                tencentShareIcon.setImageResource(R.drawable.tencent_black);
                tencentCircle.setVisibility(View.GONE);
                tencentShared = false;
            } else if (UMShareAPI.get(this).isAuthorize(this,
                    SHARE_MEDIA.TENCENT)) {
                tencentShareIcon.setImageResource(R.drawable.tencent_light);
                tencentCircle.setVisibility(View.VISIBLE);
                tencentShared = true;
            }
            else {
                authorizePlatform(SHARE_MEDIA.TENCENT);
            }

        } else if (id == R.id.share_at_add_ll) {
            // Only warns when no platform is chosen; otherwise the tap does nothing here.
            if (!sinaShared && !tencentShared) {
                Toast.makeText(this, getString(R.string.share_choose_one_playform),
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.share_theme_picture_iv) {
            // onActivityResult has no case for request code 22, so this screen's result is
            // ignored.
            startActivityForResult(new Intent(this, ShareAddThemeActivity.class), 22);
        } else if (id == R.id.share_add_text_iv) {
            if (!sinaShared && !tencentShared) {
                Toast.makeText(this, getString(R.string.share_choose_one_playform),
                        Toast.LENGTH_LONG).show();
            } else {
                // The combined mention length is passed on as "sum"; for example, Sina text of
                // length 5 and Tencent text of length 7 give 12.
                int ssum = 0;
                int sqsum = 0;
                if (sinaAtText != null && !"".equals(sinaAtText)) {
                    ssum = sinaAtText.length();
                }
                if (tencentAtText != null && !"".equals(tencentAtText)) {
                    sqsum = tencentAtText.length();
                }
                Intent intent = new Intent(this, ShareEditContentActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("imagepath", imagePath);
                bundle2.putInt("sum", ssum + sqsum);
                bundle2.putString("content", content);
                intent.putExtras(bundle2);
                startActivityForResult(intent, 23);

            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read; cancelled sub-screens leave mention text and content
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 21:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A missing key makes getString return null; shareRecording turns a null
                        // mention into "" before use.
                        sinaAtText = bundle.getString("at_sina");
                        tencentAtText = bundle.getString("at_tencent");
                    }
                    break;
                case 23:
                    Bundle bundle3 = data.getExtras();
                    if (bundle3 != null) {
                        // Besides storing the text, this flags it as edited and shows it in the
                        // share field.
                        finalContent = bundle3.getString("content_finally");
                        contentEdited = true;

                        shareTextEdit.setText(finalContent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void shareRecording() {
        // Decodes the photo through the content resolver. On IOException the bitmap stays null and
        // is still wrapped in the UMImage for each platform.
        Uri uri = Uri.fromFile(imageFile);
        //share image for sina and tencent by uri
        Bitmap imageBitmap = null;
        try {
            imageBitmap = MediaStore.Images.Media.getBitmap(
                    this.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (sinaShared) {
            if (sinaAtText == null) {
                sinaAtText = "";
            }

            // Unedited text is the mention plus the startup snapshot and is not length-checked.
            String shareContent = sinaAtText + this.content;
            if ( contentEdited ) {
                shareContent = sinaAtText + finalContent;
                int sum = StringUtils.calcTextLength(shareContent);
                // Each pass drops the first and last character, so the text shrinks by two
                // characters per pass until StringUtils.calcTextLength reports 140 or less.
                while (sum > 140) {
                    shareContent = shareContent.substring(1, shareContent.length() - 1 );
                    sum = StringUtils.calcTextLength(shareContent);
                }
            }

            // Only a successful share gives feedback (a toast); start, error and cancel callbacks
            // are empty.
            new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(new UMShareListener() {

                        @Override
                        public void onStart(SHARE_MEDIA platform) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA platform) {
                            Toast.makeText(SpeakImageActivity.this,
                                    getString(R.string.share_sina_s),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, Throwable t) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {

                        }

                    }).withText(shareContent)
                    .withMedia(new UMImage(this, imageBitmap)).share();
        }
        // Same steps as the Sina branch, built from the Tencent mention text and showing the
        // Tencent success toast.
        if (tencentShared) {
            if (tencentAtText == null) {
                tencentAtText = "";
            }
            String shareContent2 = tencentAtText + this.content;
            if (contentEdited) {
                shareContent2 = tencentAtText + finalContent;
                int sum = StringUtils.calcTextLength(shareContent2);
                while (sum > 140) {
                    shareContent2 = shareContent2.substring(1, shareContent2.length() - 1 );
                    sum = StringUtils.calcTextLength(shareContent2);
                }
            }
            new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA platform) {
                            Toast.makeText(SpeakImageActivity.this,
                                    getString(R.string.share_tencent_s),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, Throwable t) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {

                        }

                    }).withText(shareContent2)
                    .withMedia(new UMImage(this, imageBitmap)).share();
        }
    }

    /**
     * Completion is passed to uiHandler as OAUTH_SINA or OAUTH_TENCENT, chosen from the platform
     * argument rather than the callback's media. Failure or cancel only shows a toast and leaves
     * the share flags unchanged.
     */
    public void authorizePlatform(SHARE_MEDIA platform) {
        mShareAPI.doOauthVerify(SpeakImageActivity.this, platform,
                new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                        if (platform == SHARE_MEDIA.SINA) {
                            uiHandler.sendEmptyMessage(OAUTH_SINA);
                        }
                        if (platform == SHARE_MEDIA.TENCENT) {
                            uiHandler.sendEmptyMessage(OAUTH_TENCENT);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, int action, Throwable t) {
                        Toast.makeText(SpeakImageActivity.this, "Authorize fail", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media, int action) {
                        Toast.makeText(SpeakImageActivity.this, "Authorize cancel", Toast.LENGTH_SHORT).show();
                    }


                });

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on any other view are not consumed.
        if (view.getId() == R.id.btnCameraOptBarRecord) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordButton
                            .setBackgroundResource(R.drawable.publisher_record_text_layout_pressed);
                    // Each press resets the cancel flag and drag offsets, so a cancel decision
                    // covers only one press.
                    recordCancelled = false;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    dragX = 0;
                    dragY = 0;
                    showReleaseHint();
                    recordStartTime = System.currentTimeMillis();
                    // A press while the previous take is still active does not restart recording;
                    // it only marks pendingStop.
                    if (!recording) {
                        pendingStop = false;
                        recording = true;

                        amplitudeView.start();

                        // The file name is tempDir followed by the current millisecond count and
                        // ".caf", so each take gets its own file.
                        newRecordPath = ChatMessageUtils.tempDir + System.currentTimeMillis() + ".caf";
                        File f = new File(newRecordPath);
                        if (f != null) {
                            File dir = f.getParentFile();
                            // The temp directory is created on demand before the recorder opens
                            // the file.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            try {
                                // Path and listener must be set before startRecord, or completion
                                // would not reach RECORD_COMPLETE for this file.
                                recorder.setSavePath(newRecordPath);
                                recorder.setOnRecordCompleteListener(recordCompleteListener);
                                recorder.startRecord();
                            } catch (final Exception e) {
                                recording = false;
                                amplitudeView.stop();

                                toastToMessage(R.string.im_mic_inuse);
                                Log.e(AppConfig2.logTag, e.getMessage(), e);
                            }
                        }
                    } else {
                        pendingStop = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    recordButton
                            .setBackgroundResource(R.drawable.publisher_record_text_layout_pressed);
                    // The cancel band is measured again on each move, because the amplitude view
                    // can be hidden and shown while dragging.
                    if (recording)
                        amplitudeView.getGlobalVisibleRect(recordArea);

                    dragX = (int) (event.getRawX() - touchDownX);
                    dragY = (int) (event.getRawY() - touchDownY);
                    if (recording) {
                        // Only the raw Y decides cancel or send inside updateDragIndicator; dragX
                        // is passed but not compared.
                        updateDragIndicator(dragX, event.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    try {

                        recordButton
                                .setBackgroundResource(R.drawable.publisher_opt_bar_bg_normal);
                        recordEndTime = System.currentTimeMillis();
                        if (recording) {
                            amplitudeView.getGlobalVisibleRect(recordArea);
                        }

                        // The release point in screen coordinates is compared against the
                        // absolute top and bottom of the amplitude view. If the view was never
                        // measured, recordArea stays empty (0,0,0,0), so only a release at
                        // screen y 0 counts as a cancel.
                        int releaseY = (int) event.getRawY();
                        if (releaseY <= recordArea.bottom
                                && releaseY >= recordArea.top) {
                            recordCancelled = true;
                        } else {
                            recordCancelled = false;
                        }
                        // The drag indicator is dropped and the cancel overlay hidden before
                        // stopping, whatever the outcome.
                        removeDragIndicator();
                        cancelSendView.setVisibility(View.GONE);
                        // stopRecord is called only when this press started the recording. The
                        // result arrives later through RecordCompleteListener, not here.
                        if (recording) {
                            if (!pendingStop) {
                                try {
                                    recorder.stopRecord();
                                } catch (final Exception e) {
                                    recording = false;
                                    amplitudeView.stop();
                                }
                            }
                        }
                        showRecordHint();
                    } catch (Throwable e) {
                        Toast.makeText(SpeakImageActivity.this,
                                getString(R.string.inner_error), Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                default:
                    // Other actions fall through unconsumed.
                    return false;
            }
            return true;// 消费掉TOUCH事件
        }
        return false;
    }

    /**
     * The first call of a press only creates the image. Later calls compare y with recordArea:
     * inside shows the cancel overlay and hint, outside shows the amplitude view and release hint.
     */
    private void updateDragIndicator(float x, float y) {
        if (dragView == null) {
            dragView = new ImageView(this);
            dragView.setImageResource(R.drawable.record_drag_bg);
        } else if (y <= recordArea.bottom && y >= recordArea.top) {
            dragView.setImageResource(R.drawable.record_drag_delbg);
            amplitudeView.setVisibility(View.GONE);
            cancelSendView.setVisibility(View.VISIBLE);
            showCancelHint();
        } else {
            dragView.setImageResource(R.drawable.record_drag_bg);
            amplitudeView.setVisibility(View.VISIBLE);
            cancelSendView.setVisibility(View.GONE);
            showReleaseHint();
        }

    }

    /**
     * Clearing the reference means the next press starts with a fresh image, whose first move only
     * creates it.
     */
    private void removeDragIndicator() {
        if (dragView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            dragView.setImageDrawable(null);
            dragView = null;
        }
    }


    public void togglePlayback() {
        if (isPlaying()) {
            stopPlayback();
        } else {
            // With no kept take, the tap does nothing beyond the seek bar reset in onClick.
            if (recordPath != null) {

                startPlayback();
            }
        }

    }

    /**
     * Returns whether the audio attachment is currently playing.
     */
    public boolean isPlaying() {
        // Set true by PLAY_START and false by stopPlayback.
        return playing;
    }

    /**
     * Play the audio attachment.
     */
    public void startPlayback() {
        // An immediate PLAY_AUDIO draws the first progress step. The timer then posts one each
        // second from its own thread, and the handler runs them on its looper thread.
        playHandler.sendEmptyMessage(PLAY_AUDIO);
        playTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Send a message to reload the UI
                playHandler.sendEmptyMessage(PLAY_AUDIO);

            }

        };
        // 每秒更新一次进度
        playTimer = new Timer();
        // Zero delay, so the first timer tick follows the direct message at once, then one tick
        // every 1000 ms.
        playTimer.schedule(playTimerTask, 0, 1000);
        // Queued after the first tick; if recordPath is null, PLAY_START does nothing and only the
        // countdown runs.
        playHandler.sendEmptyMessage(PLAY_START);
    }

    /**
     * Read by togglePlayback to choose start or stop, and guards stopPlayback against running
     * twice.
     */
    private boolean playing = false;

    /**
     * Stop playing the audio attachment.
     */
    public void stopPlayback() {
        if (playing) {
            playing = false;
            // Rewinding the countdown means the next startPlayback begins its progress from 0.
            playPosition = recordDuration;
            player.stop();

            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
            if (playTimerTask != null) {
                playTimerTask = null;
            }
            previewSeekBar.setProgress(0);
        }
    }

    /**
     * The seek bar only shows progress; dragging it does not move playback.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private PlayHandler playHandler = new PlayHandler();

    class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case PLAY_START:
                    if (recordPath == null) {
                        break;
                    }
                    // Marked as playing before play so togglePlayback can stop a clip that has
                    // just started.
                    playing = true;

                    player.play(recordPath, new IlbcPlayer.OnPlayCompleteListener() {
                        @Override
                        public void onComplete() {
                            // End of the clip goes through the same teardown as a manual stop:
                            // timer cancelled, countdown rewound, bar zeroed.
                            stopPlayback();
                        }
                    });

                    break;
                case PLAY_AUDIO:
                    // When the countdown is used up, the timer stops and the countdown rewinds to
                    // the full duration before the bar is drawn.
                    if (playPosition <= 0) {
                        if (playTimer != null) {
                            playTimer.cancel();
                            playTimer = null;
                        }
                        if (playTimerTask != null) {
                            playTimerTask = null;
                        }
                        previewSeekBar.setProgress(0);
                        playPosition = recordDuration;
                    }
                    // Progress is elapsed seconds plus one, except at the very start. With
                    // recordDuration 3, the positions 3, 2, 1 draw 0, 2, 3.
                    if (recordDuration - playPosition == 0) {
                        previewSeekBar
                                .setProgress((int) (recordDuration - playPosition));
                    } else {
                        previewSeekBar
                                .setProgress((int) (recordDuration - playPosition) + 1);
                    }

                    playPosition--;
                    break;
                default:
                    break;
            }
        }

    }

    class UiHandler extends Handler {
        private UiHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_COMPLETE:
                    // The check uses whole seconds, so a take of 800 ms gives 0 and is rejected.
                    // recording is cleared, but newRecordPath is not moved into recordPath.
                    if (recorder != null && recorder.getRecordDuration() / 1000 < 1) {
                        amplitudeView.stop();
                        recording = false;
                        Toast.makeText(SpeakImageActivity.this,
                                getString(R.string.record_time_short),
                                Toast.LENGTH_SHORT).show();

                    } else {
                        // A take of 2500 ms becomes 2, which sets the seek bar maximum to 2 and
                        // the duration text to "2s".
                        recordDuration = recorder.getRecordDuration()
                                / 1000;
                        playPosition = recordDuration;
                        previewSeekBar
                                .setMax((int) recordDuration);
                        Message msg1 = Message.obtain();
                        msg1.obj = recordDuration
                                + "s";
                        msg1.what = RECORD_HANDLE;
                        uiHandler.sendMessage(msg1);
                    }
                    break;
                case RECORD_HANDLE:
                    // recordDone lets onResume restore this preview state later.
                    recordDone = true;
                    // A cancelled take leaves the record layout on screen so the user can record
                    // again.
                    if (!recordCancelled) {
                        speakLayout.setVisibility(View.GONE);
                        photoDetailLayout.setVisibility(View.VISIBLE);
                    }

                    durationText.setText((String) msg.obj);
                    File file = new File(imagePath);
                    if (file.exists() && file.length() > 0) {
                        // Failures while loading the preview image are swallowed so the rest of
                        // the take handling still runs.
                        try {

                            photoImage.setImageURI(Uri.fromFile(file));
                        } catch (Throwable e) {

                        }
                    }
                    // Skipped when a stop failure has already cleared recording, leaving
                    // recordPath as it was.
                    if (recording) {

                        amplitudeView.stop();
                        if (recordCancelled) {
                            // The cancelled take's path is copied into recordPath, and the file is
                            // deleted only if it exists.
                            recordPath = newRecordPath;
                            newRecordPath = null;
                            if (recordPath != null) {
                                File f = new File(recordPath);
                                if (f != null && !f.exists()) {
                                    recordPath = null;
                                }

                                // delete the newly recorded file
                                if (recordPath != null) {
                                    f.delete();
                                }
                            }
                            recording = false;
                            recordCancelled = false;
                        } else {
                            // A kept take replaces any earlier recordPath; a path whose file is
                            // missing becomes null.
                            recordPath = newRecordPath;
                            newRecordPath = null;
                            if (recordPath != null && !new File(recordPath).exists()) {
                                recordPath = null;
                            }
                            recording = false;
                        }
                    }
                    break;

                case PLAY_PROGRESS:

                    // The message object must be an Integer holding the progress value.
                    int cur = (Integer) msg.obj;
                    previewSeekBar.setProgress(cur);
                    break;
                case REPLAY:
                    previewSeekBar.setVisibility(View.GONE);
                    break;
                // Marks Sina as selected, the same way tapping its icon does once authorized.
                case OAUTH_SINA:
                    Toast.makeText(SpeakImageActivity.this,
                            getString(R.string.oauth_success),
                            Toast.LENGTH_LONG).show();

                    sinaShareIcon.setImageResource(R.drawable.sina_light);
                    sinaCircle.setVisibility(View.VISIBLE);
                    sinaShared = true;
                    break;
                case OAUTH_TENCENT:
                    Toast.makeText(SpeakImageActivity.this,
                            getString(R.string.oauth_success),
                            Toast.LENGTH_LONG).show();

                    tencentShareIcon.setImageResource(R.drawable.tencent_light);
                    tencentCircle.setVisibility(View.VISIBLE);
                    tencentShared = true;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The recorder calls complete(); posting to uiHandler moves the result handling onto the
     * handler's looper thread, where views are touched.
     */
    class RecordCompleteListener implements IlbcRecorder.OnRecordCompleteListener {
        private RecordCompleteListener() {
        }

        @Override
        public void complete() {
            uiHandler.sendEmptyMessage(RECORD_COMPLETE);
        }
    }

}
