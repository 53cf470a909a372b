package unnamed;

/**
 * Uploads a file other than a picture (a friend-circle video) to the media server as it is: the
 * caller has already compressed it when the original was not asked for. The server path of the
 * stored file comes back through the callback, as FileTransfer reports it.
 */
public class FileUploader {

    public interface UploadCallback {
        /** success, and the server path of the uploaded file */
        void onResult(boolean uploadSuccess, String uploadedFilePath);
    }

    /**
     * Uploads the file at path into the media server's folder dir ("" for the default one).
     * original only tells whether the file is the unaltered one; the bytes are sent unchanged
     * either way.
     */
    public void uploadWithCallback(String path, boolean original, final UploadCallback callback, String dir) {
        new FileTransfer().uploadImage(path, true, new FileTransfer.UploadCallback() {
            @Override
            public void onUploadResult(boolean success, String uploadedPath) {
                callback.onResult(success, uploadedPath);
            }
        }, dir);
    }
}
