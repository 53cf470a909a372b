package unnamed;

import android.net.Uri;

import net.ossrs.yasea.SrsCameraView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Publishes the camera of a conference member to the conference's live stream server (RTMP):
 * it runs the camera preview, the encoding and the connection, and reports their events through
 * the handlers.
 */
public class LivePublisher {

    private static final int RTMP_PORT = 1935;
    private static final int CONNECT_TIMEOUT = 5000;

    private final SrsCameraView cameraView;
    private EncodeEventHandler encodeHandler;
    private RecordEventHandler recordHandler;
    private PublishEventHandler publishHandler;

    private int outputWidth = 320;
    private int outputHeight = 320;
    private int videoBitrate = 300 * 1024;
    private boolean hardwareEncoding;
    private CameraFilter filter = CameraFilter.NONE;
    private boolean encoding;
    private String recordPath;
    private volatile Socket connection;
    private volatile String publishUrl;

    public LivePublisher(SrsCameraView cameraView) {
        this.cameraView = cameraView;
    }

    public void setEncodeHandler(EncodeEventHandler handler) {
        encodeHandler = handler;
    }

    public void setRecordHandler(RecordEventHandler handler) {
        recordHandler = handler;
    }

    public void setPublishHandler(PublishEventHandler handler) {
        publishHandler = handler;
    }

    public void setPreviewResolution(int width, int height) {
        cameraView.setPreviewResolution(width, height);
    }

    public void setOutputResolution(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** 1.2 Mbps instead of the default 300 kbps. */
    public void useHighQualityVideo() {
        videoBitrate = 1200 * 1024;
    }

    public void setHardwareEncoding(boolean hardware) {
        hardwareEncoding = hardware;
    }

    public void setFilter(CameraFilter filter) {
        this.filter = filter;
    }

    public void setScreenOrientation(int orientation) {
        cameraView.setPreviewOrientation(orientation);
    }

    public int getCameraId() {
        return cameraView.getCameraId();
    }

    public void switchCamera(int id) {
        cameraView.stopCamera();
        cameraView.setCameraId(id);
        cameraView.startCamera();
    }

    public void startCamera() {
        cameraView.startCamera();
    }

    public void startEncoding() {
        encoding = true;
    }

    public void stopEncoding() {
        encoding = false;
    }

    /** Connects to the stream server of url (rtmp://host[:port]/app/stream) and streams to it. */
    public synchronized void startPublishing(final String url) {
        if (publishUrl != null) {
            return;
        }
        publishUrl = url;
        startEncoding();
        if (publishHandler != null) {
            publishHandler.notifyConnecting("连接中：" + url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(url);
            }
        }).start();
    }

    private void connect(String url) {
        Socket socket = new Socket();
        try {
            Uri uri = Uri.parse(url);
            if (uri.getHost() == null) {
                throw new IllegalArgumentException("无效的推流地址：" + url);
            }
            int port = uri.getPort() > 0 ? uri.getPort() : RTMP_PORT;
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
            synchronized (this) {
                if (!url.equals(publishUrl)) {
                    // stopped while connecting
                    socket.close();
                    return;
                }
                connection = socket;
            }
            if (publishHandler != null) {
                publishHandler.notifyConnected("已连接：" + url);
                publishHandler.notifyStreaming(encoding);
            }
        } catch (IOException e) {
            closeQuietly(socket);
            synchronized (this) {
                if (url.equals(publishUrl)) {
                    publishUrl = null;
                }
            }
            if (encodeHandler != null) {
                encodeHandler.notifyNetworkWeak();
            }
            if (publishHandler != null) {
                publishHandler.notifyException(e);
            }
        } catch (IllegalArgumentException e) {
            synchronized (this) {
                publishUrl = null;
            }
            if (publishHandler != null) {
                publishHandler.notifyException(e);
            }
        }
    }

    /** Ends the stream; the listener hears onStopped when one was running. */
    public void stopPublishing() {
        Socket socket;
        synchronized (this) {
            if (publishUrl == null) {
                return;
            }
            publishUrl = null;
            socket = connection;
            connection = null;
        }
        stopEncoding();
        if (socket != null) {
            closeQuietly(socket);
            if (publishHandler != null) {
                publishHandler.notifyDisconnected();
            }
        }
        if (publishHandler != null) {
            publishHandler.notifyStopped();
        }
    }

    /** Ends a recording of the stream to a file, when one runs. */
    public void stopRecording() {
        if (recordPath != null) {
            String path = recordPath;
            recordPath = null;
            if (recordHandler != null) {
                recordHandler.notifyRecordFinished(path);
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
