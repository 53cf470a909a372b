// Stand-in for the androidilbc library's IlbcRecorder (a native iLBC encoder, not served by a
// registry): records the microphone with the platform's MediaRecorder as AMR-NB to the save path.
package com.googlecode.androidilbc;

import android.media.MediaRecorder;

public class IlbcRecorder {

    /** Told once a recording has ended and its file is written. */
    public interface OnRecordCompleteListener {
        void complete();
    }

    private String savePath;
    private OnRecordCompleteListener listener;
    private MediaRecorder recorder;
    private long startTime;
    private long duration;

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setOnRecordCompleteListener(OnRecordCompleteListener listener) {
        this.listener = listener;
    }

    public synchronized void startRecord() {
        stopRecorder();
        duration = 0;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            // no microphone: the recording ends at once with no length
            stopRecorder();
            startTime = 0;
        }
    }

    /** Ends the recording and tells the listener. */
    public void stopRecord() {
        synchronized (this) {
            duration = startTime > 0 ? System.currentTimeMillis() - startTime : 0;
            startTime = 0;
            stopRecorder();
        }
        if (listener != null) {
            listener.complete();
        }
    }

    /** Length in milliseconds: so far while recording, else of the last recording. */
    public synchronized long getRecordDuration() {
        return startTime > 0 ? System.currentTimeMillis() - startTime : duration;
    }

    /** Loudness since the last call, 0 to 100. */
    public synchronized int getRecordAmplitude() {
        if (recorder == null) {
            return 0;
        }
        try {
            return recorder.getMaxAmplitude() * 100 / 32767;
        } catch (Exception e) {
            return 0;
        }
    }

    private void stopRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // stopped before any sound was taken
            }
            recorder.release();
            recorder = null;
        }
    }
}
