/*
 * Downloads a large image from the model's url into the path HeadBitmapData gives for the model
 * key, then hands Glide a stream over the saved file. Any existing file is deleted first, so each
 * load fetches it again, and a failed or throwing download leaves no file behind.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ralreno.oncon.data.HeadBitmapData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BigBitmapFetcher implements DataFetcher<InputStream> {
    private final BigBitmapModel model;

    /**
     * Stream over the downloaded file, kept so cleanup can close it.
     */
    private InputStream stream;

    public BigBitmapFetcher(BigBitmapModel model) {
        super();
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        FileDownloader fileDownloader = new FileDownloader();
        // The destination path must be set before download runs, and the same path is reopened
        // afterwards.
        fileDownloader.filePath = HeadBitmapData.getBigBitmapLocalPath(model.key);
        fileDownloader.url = model.url;
        File destFile = new File(fileDownloader.filePath);

        if (destFile.exists()) {
            // Deleting first means the file read below can only come from this download, never
            // from an older copy.
            destFile.delete();
        }
        boolean downloaded;
        try {
            downloaded = fileDownloader.download();
        } catch (Throwable e) {
            // If download throws, the partial file is removed before the throwable propagates out
            // of loadData.
            if (destFile.exists()) {
                destFile.delete();
            }
            throw e;
        }
        if (downloaded) {
            try {
                stream = new FileInputStream(fileDownloader.filePath);

                callback.onDataReady(stream);
            } catch (FileNotFoundException e) {
                callback.onLoadFailed(e);
            }
        } else {
            // A failed download deletes the file and fails the load.
            if (destFile.exists()) {
                destFile.delete();
            }
            // The callback is told of failure so Glide can finish the request instead of waiting.
            callback.onLoadFailed(new java.io.IOException("download failed"));
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // Ignored
        } finally {
            stream = null;
        }
    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

}
