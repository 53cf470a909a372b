// Stand-in for the RecordButton widget (cn.zeffectn.view.recordbutton): a button that records
// audio while it is held down and hands the file on when it is let go.
package cn.zeffectn.view.recordbutton.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

public class RecordButton extends Button {

    public interface OnFinishedRecordListener {
        /** The recording's path, or null when nothing was recorded. */
        void onFinishedRecord(String audioPath);
    }

    private String savePath;
    private OnFinishedRecordListener listener;
    private MediaRecorder recorder;
    private String currentFile;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    /** The folder (or file path ending in .amr) recordings are written to. */
    public void setSavePath(String path) {
        this.savePath = path;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setText("松开 结束");
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText("按住 说话");
                String path = stopRecording();
                if (listener != null) {
                    listener.onFinishedRecord(event.getAction() == MotionEvent.ACTION_UP ? path : null);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecording() {
        File target;
        if (savePath != null && savePath.endsWith(".amr")) {
            target = new File(savePath);
        } else {
            File dir = savePath != null ? new File(savePath) : getContext().getCacheDir();
            dir.mkdirs();
            target = new File(dir, "record_" + System.currentTimeMillis() + ".amr");
        }
        currentFile = target.getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(currentFile);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e("RecordButton", "cannot record", e);
            releaseRecorder();
            currentFile = null;
        }
    }

    private String stopRecording() {
        if (recorder == null) {
            return null;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped too soon after starting: nothing usable was recorded
            currentFile = null;
        }
        releaseRecorder();
        return currentFile;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
