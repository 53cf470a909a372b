package com.renvoria.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvoria.cameralibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.CameraMediaFiles;

/**
 * The camera screen's preview with its zoom bar and recording time. Pictures go to the root
 * folder's Image folder and videos to its Video folder, each with a thumbnail of the same name in
 * Thumbnail (a video's name starts with "video").
 */
public class CameraContainer extends RelativeLayout {

    public interface TakePictureListener {
        void onTakePictureEnd(Bitmap bitmap);

        void onThumbnailReady(Bitmap bitmap, boolean isVideo);
    }

    static final int THUMBNAIL_SIZE = 213;

    private final CameraView cameraView;
    private final SeekBar zoomSeekBar;
    private final TextView recordInfo;
    private String rootPath = "Cameras";
    private File recordingFile;
    private long recordStart;
    private final Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            if (recordingFile == null) {
                return;
            }
            long seconds = (System.currentTimeMillis() - recordStart) / 1000;
            recordInfo.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            postDelayed(this, 1000);
        }
    };

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cameracontainer, this);
        cameraView = (CameraView) findViewById(R.id.cameraView);
        zoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);
        recordInfo = (TextView) findViewById(R.id.recordInfo);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    cameraView.setZoom(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public CameraView.FlashMode getFlashMode() {
        return cameraView.getFlashMode();
    }

    public void setFlashMode(CameraView.FlashMode flashMode) {
        cameraView.setFlashMode(flashMode);
    }

    public void setZoom(int zoom) {
        cameraView.setZoom(zoom);
        zoomSeekBar.setProgress(zoom);
    }

    public void switchCamera() {
        cameraView.switchCamera();
    }

    /** Shows or hides the zoom bar, sized to the camera's zoom steps. */
    public void openSettings() {
        if (zoomSeekBar.getVisibility() == View.VISIBLE) {
            zoomSeekBar.setVisibility(View.GONE);
        } else {
            zoomSeekBar.setMax(cameraView.getMaxZoom());
            zoomSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /** Takes a picture; the listener hears the end (null bitmap on failure) and then the thumbnail. */
    public void takePicture(final TakePictureListener listener) {
        boolean started = cameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                String name = String.valueOf(System.currentTimeMillis());
                Bitmap thumbnail = null;
                try {
                    write(new File(CameraMediaFiles.getMediaDir(getContext(), CameraMediaFiles.TYPE_IMAGE, rootPath), name + ".jpg"), data);
                    if (bitmap != null) {
                        thumbnail = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                        saveJpeg(thumbnail, new File(CameraMediaFiles.getMediaDir(getContext(), CameraMediaFiles.TYPE_THUMBNAIL, rootPath), name + ".jpg"));
                    }
                } catch (IOException e) {
                    bitmap = null;
                }
                cameraView.resumePreview();
                listener.onTakePictureEnd(bitmap);
                if (thumbnail != null) {
                    listener.onThumbnailReady(thumbnail, false);
                }
            }
        });
        if (!started) {
            listener.onTakePictureEnd(null);
        }
    }

    /** Starts recording into the Video folder; false when it cannot start. */
    public boolean startRecord() {
        File file = new File(CameraMediaFiles.getMediaDir(getContext(), CameraMediaFiles.TYPE_VIDEO, rootPath),
                "video_" + System.currentTimeMillis() + ".mp4");
        if (!cameraView.startRecord(file)) {
            return false;
        }
        recordingFile = file;
        recordStart = System.currentTimeMillis();
        recordInfo.setVisibility(View.VISIBLE);
        post(recordTicker);
        return true;
    }

    /** Ends a recording and hands its thumbnail (the first frame) to the listener; nothing when none ran. */
    public void stopRecord(TakePictureListener listener) {
        File file = recordingFile;
        recordingFile = null;
        removeCallbacks(recordTicker);
        recordInfo.setVisibility(View.GONE);
        if (file == null) {
            return;
        }
        boolean stopped = cameraView.stopRecord();
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            if (!stopped) {
                file.delete();
            }
            frame = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        try {
            saveJpeg(thumbnail, new File(CameraMediaFiles.getMediaDir(getContext(), CameraMediaFiles.TYPE_THUMBNAIL, rootPath),
                    CameraMediaFiles.baseName(file) + ".jpg"));
        } catch (IOException e) {
            return;
        }
        if (listener != null) {
            listener.onThumbnailReady(thumbnail, true);
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void saveJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
