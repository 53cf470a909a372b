/*
 * Shows a chat picture full screen, plays the voice clip attached to it, and lets the user save or
 * share the picture. onCreate reads the fileid, filepath and audioid extras, measures the clip
 * length, and starts playback. It then either decodes the local file or downloads it with Fastdfs
 * and decodes it when ImageHandler gets message 1. Playback state is shared by the click handlers,
 * a one-second Timer that posts ticks to PlaybackHandler, and the player's completion callback.
 * currentProgress counts down from totalDuration and drives the seek bar. layoutImage shrinks
 * large bitmaps to the display and swaps the loading spinner for the seek bar and replay icon.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcPlayer;
import com.ringdroid.soundfile.CheapAMR;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;

public class TalkPicImageShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so one player is shared by every instance of this activity; stopPlayback stops it.
     */
    private static IlbcPlayer player = new IlbcPlayer();

    /**
     * Destination folder for the save button, under external storage.
     */
    static final String imageDir = Environment.getExternalStorageDirectory() + "/"
        + AppConfig.appDirName + "/oncon/images/";

    /**
     * Display size measured in onCreate and used by layoutImage as the fitting bounds.
     */
    private int displayWidth;

    private int displayHeight;

    /**
     * Seconds left in the countdown; it is reset to totalDuration whenever playback stops or the
     * countdown reaches zero.
     */
    private int currentProgress = 0;

    private int totalDuration = 0;

    /**
     * Created by startPlayback; stopPlayback, pausePlayback and the zero-countdown branch each
     * cancel it and set it to null.
     */
    Timer progressTimer;

    TimerTask progressTask;

    private String filePath;

    private String fileId;

    private String audioId;

    private SeekBar seekBar;

    private PhotoView photoView;

    private Bitmap bitmap = null;

    private Button backButton;

    private Button saveButton;

    private Button shareButton;

    private TextView replayIcon;

    private ProgressBar progressBar;

    /**
     * Set true only in PlaybackHandler message 0, and set false by stopPlayback and pausePlayback.
     */
    private boolean playing = false;

    /**
     * Both handlers are built during field setup with the no-argument Handler constructor, so they
     * post to the looper of the thread that creates the activity.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();

    private ImageHandler imageHandler = new ImageHandler();

    /**
     * Kept as fields by the save branch of onClick and closed in its finally block.
     */
    private FileInputStream inStream = null;

    private FileOutputStream outStream = null;

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        // requestWindowFeature comes before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The intent must carry extras; any of the three keys may be missing and then reads as
        // null.
        Bundle extras = getIntent().getExtras();
        fileId = extras.getString("fileid");
        filePath = extras.getString("filepath");
        audioId = extras.getString("audioid");
        setContentView(R.layout.talkpicimageshow);

        backButton = (Button) findViewById(R.id.imageshow_back);
        saveButton = (Button) findViewById(R.id.imageshow_save);
        shareButton = (Button) findViewById(R.id.imageshow_share);
        seekBar = (SeekBar) findViewById(R.id.talk_preview_seekbar);
        photoView = (PhotoView) findViewById(R.id.talkimageshow_image);
        replayIcon = (TextView) findViewById(R.id.talk_replay_icon);
        progressBar = (ProgressBar) findViewById(R.id.talk_progressbar);

        bindViews();

        // Duration is in whole seconds and serves as both the seek bar maximum and the starting
        // countdown value.
        totalDuration = getAudioDuration();
        currentProgress = totalDuration;
        seekBar.setMax(totalDuration);

        // With no path given, the picture is looked up, or downloaded, under the temp folder using
        // the file id as its name.
        if (filePath == null || filePath.equals("")) {
            filePath = SIXmppMessage.FILE_TEMP_DIC + fileId;
        }

        // playing is still false here, so this starts playback when an audio id was given.
        togglePlayback();

        File file = new File(filePath);
        // 如果图片已存在，则直接设置图片
        if (file.exists() && file.length() > 0) {
            // 防止程序因图片过大而内存溢出
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }

            // decodeFile returns null for an unreadable file; layoutImage is then skipped, so the
            // spinner stays and the seek bar stays hidden.
            bitmap = BitmapFactory.decodeFile(filePath);
            photoView.setImageBitmap(bitmap);
            if (bitmap != null) {
                layoutImage();
            }
        } else
            // 否则，根据文件ID号下载图片
            if (fileId != null) {

                // The parent folders are created so the download can write to filePath.
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                FastdfsFactory.create(this, FastdfsFactory.NetworkType.HTTP)
                    .download(fileId, filePath,
                        new Fastdfs.OnDownloadFinishLisener() {
                            @Override
                            public void onDownloadFinish(
                                boolean result) {
                                // The callback only posts to imageHandler, so decoding and the
                                // error toast run on the handler's thread.
                                if (result)
                                    imageHandler.sendEmptyMessage(1);
                                else
                                    imageHandler.sendEmptyMessage(2);
                            }
                        });
            }
    }

    private void bindViews() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        replayIcon.setOnClickListener(this);
    }

    public void togglePlayback() {
        if (isPlaying()) {
            stopPlayback();
        } else if (audioId != null) {
            startPlayback();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void startPlayback() {

        // Message 0 starts the player; the timer then posts a progress tick right away and every
        // 1000 ms after that.
        playbackHandler.sendEmptyMessage(0);

        progressTask = new TimerTask() {
            @Override
            public void run() {
                playbackHandler.sendEmptyMessage(1);
            }
        };

        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 1000);

    }

    public void stopPlayback() {
        // Message 2 is always sent, so the replay icon reappears once loading is done even when
        // nothing was playing.
        playbackHandler.sendEmptyMessage(2);
        if (playing == true) {
            playing = false;
            currentProgress = totalDuration;
            player.stop();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (progressTask != null) {
                progressTask = null;
            }
            // A full stop puts the bar back at 0 and resets the countdown to the full duration.
            seekBar.setProgress(0);
        }
    }

    public void pausePlayback() {
        // Unlike stopPlayback, this keeps currentProgress so the countdown position is retained,
        // and it sets the bar to one past it.
        playbackHandler.sendEmptyMessage(2);
        if (playing == true) {
            playing = false;
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (progressTask != null) {
                progressTask = null;
            }
            seekBar.setProgress(currentProgress + 1);
        }
    }

    public void resumePlayback() {
        // Posts message 2 and then a single progress tick, which moves the bar by one step.
        playbackHandler.sendEmptyMessage(2);
        playbackHandler.sendEmptyMessage(1);
    }

    /**
     * Returns 0 for a missing or empty audio path, for a file type other than .amr or .caf, or on
     * any exception, and writes the result such as "10s" on the replay icon.
     */
    public int getAudioDuration() {
        int duration = 0;
        try {
            String url = audioId;
            if (!TextUtils.isEmpty(url)) {
                File file = new File(url);
                if (file.exists()) {
                    if (url.endsWith(".amr")) {
                        CheapAMR cheapAMR = new CheapAMR();
                        try {
                            cheapAMR.ReadFile(file);
                            // The frame count is divided by 200 and the result taken as seconds.
                            duration = (int) Math
                                .ceil(cheapAMR.getNumFrames() / 200);
                        } catch (FileNotFoundException e) {
                            Log.e(AppConfig.logTag, e.getMessage(), e);
                        } catch (IOException e) {
                            Log.e(AppConfig.logTag, e.getMessage(), e);
                        }
                    } else if (url.endsWith(".caf")) {
                        // file.length() is a long, so the division truncates before ceil; for
                        // example, 19068 bytes give 19000 / 1900 = 10.
                        duration = (int) Math
                            .ceil((file.length() - 68) / 1900);
                    }
                }
            }
            // Checked against null because the method is usable before the views are bound.
            if (replayIcon != null) {
                replayIcon.setText(duration + "s");
                replayIcon.invalidate();
            }
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        }
        return duration;
    }

    class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the replay icon while audio plays; the completion callback resets
                // everything through stopPlayback.
                case 0://开始播放录音
                    if (audioId != null) {
                        replayIcon.setVisibility(View.GONE);
                        playing = true;
                        player.play(audioId,
                            new IlbcPlayer.OnPlayCompleteListener() {
                                @Override
                                public void onComplete() {
                                    stopPlayback();
                                }
                            });
                    }
                    break;

                case 1://录音播放进度

                    // Once the countdown is spent, the timer is cancelled and the bar and counter
                    // reset; the tick then still runs the steps below. With totalDuration 3,
                    // successive ticks set the bar to 0, 2 and 3, then reset it to 0 and leave
                    // currentProgress at 2.
                    if (currentProgress <= 0) {
                        if (progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer = null;
                        }
                        if (progressTask != null) {
                            progressTask = null;
                        }
                        seekBar.setProgress(0);
                        currentProgress = totalDuration;
                    }

                    // 差值为0则设置两个值相同的seekbar，否则出现滑到中间的情况
                    if ((totalDuration - currentProgress) == 0) {
                        seekBar.setProgress(totalDuration - currentProgress);
                    } else {
                        // The +1 offset lets the bar reach its maximum one tick before the counter
                        // reaches zero.
                        seekBar.setProgress(1
                            + (totalDuration - currentProgress));
                    }
                    currentProgress--;
                    break;
                case 2://录音播放暂停
                    // 如果此时没有在缓冲，则显示播放图标

                    if (progressBar.getVisibility() == View.GONE) {

                        replayIcon.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        }

    }

    /**
     * Message 1 follows a successful download and decodes the new file; message 2 reports a failed
     * download.
     */
    class ImageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (photoView != null) {
                        // 防止程序因图片过大出错
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            System.gc();
                        }

                        bitmap = BitmapFactory.decodeFile(filePath);
                        photoView.setImageBitmap(bitmap);
                        if (bitmap != null) {
                            layoutImage();
                        }
                        photoView.invalidate();
                    }
                    break;
                case 2:
                    Toast.makeText(TalkPicImageShowActivity.this,
                        R.string.im_imageshow_error, Toast.LENGTH_SHORT).show();
                    break;

            }
            // The message goes on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    }

    /** 因图片过大，为适应手机，将图片缩小 */
    private void layoutImage() {
        // The scale is the larger of the width and height ratios, so both sides fit; for example,
        // 2000x1000 on a 1080x1920 display gives a scale of about 1.85 and a size of 1080x540.
        photoView.setVisibility(View.VISIBLE);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int l, t;

        if (width > displayWidth || height > displayHeight) {

            float wScale = (float) width / displayWidth;
            float hScale = (float) height / displayHeight;
            float scale = wScale >= hScale ? wScale : hScale;
            if (scale <= 0) {
                scale = 1;
            }

            width = (int) (width / scale);
            height = (int) (height / scale);
            l = (displayWidth - width) / 2;
            t = (displayHeight - height) / 2;
        } else {
            l = (displayWidth - width) / 2;
            t = (displayHeight - height) / 2;
        }

        // Only the computed width and height are applied; the vertical position comes from the
        // BELOW and ABOVE rules, and the horizontal one from centering.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
            height);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.imageshow_controllerayout);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.talk_preview_seekbar);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoView.setLayoutParams(layoutParams);

        // After this the spinner is GONE, so later message 2 calls show the replay icon.
        seekBar.setVisibility(View.VISIBLE);
        replayIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.talk_replay_icon) {
            togglePlayback();

        } else if (id == R.id.imageshow_back) {
            finish();

        } else if (id == R.id.imageshow_save) {
            // Copies the picture into imageDir under its own file name; FileOutputStream
            // overwrites any file there with that name.
            if (filePath != null) {
                try {
                    File src = new File(filePath);
                    inStream = new FileInputStream(src);

                    File dir = new File(imageDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String filename = src.getName();
                    outStream = new FileOutputStream(new File(imageDir
                        + filename));

                    // 缓冲区长度为1024字节
                    int length = 1024;
                    byte[] buf = new byte[length];
                    while (true) {
                        // read returns -1 at end of file; each chunk of up to 1024 bytes is
                        // written and flushed.
                        int len = inStream.read(buf);
                        if (len == -1) {
                            break;
                        } else {
                            outStream.write(buf, 0, len);
                            outStream.flush();
                        }
                    }

                    // 保存完后提示用户,同时需要更新系统图库
                    Toast
                        .makeText(
                            this,
                            getString(R.string.im_images_saveto) + imageDir,
                            Toast.LENGTH_LONG).show();
                    // The copy is handed to the media scanner so it shows up in the gallery.
                    MediaScannerConnection.scanFile(this,
                        new String[] {imageDir + filename}, null, null);

                } catch (FileNotFoundException e) {
                    // A missing source, or a destination that cannot be opened, shows a
                    // save-failed toast; an IOException during the copy is only logged.
                    Log.e(AppConfig.logTag, e.getMessage(), e);
                    Toast.makeText(this, R.string.im_imageshow_save_failed,
                        Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Log.e(AppConfig.logTag, e.getMessage(), e);
                } finally {
                    try {
                        if (inStream != null)
                            inStream.close();
                        if (outStream != null)
                            outStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else if (id == R.id.imageshow_share) {
            // The picture is shared as a file Uri with ACTION_SEND; any failure while starting the
            // chooser is logged and shown as a not-supported toast.
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.im_imageshow_share_pic));
                    intent.putExtra(Intent.EXTRA_TITLE,
                        getString(R.string.im_imageshow_share));
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.setType("image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(Intent.createChooser(intent, getTitle()));
                } catch (Exception e) {
                    Log.e(AppConfig.logTag, e.getMessage(), e);
                    Toast.makeText(this, R.string.im_imageshow_not_surpport,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.im_imageshow_pic_not_exist,
                    Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.talk_replay_pause) {
            // Toggles between pause and resume based on the playing flag.
            if (playing) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the viewer directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the audio and timer whenever the screen leaves the foreground, which also resets
        // the countdown.
        stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The decoded bitmap is recycled and dropped here to free its memory.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        super.onDestroy();
    }
}
