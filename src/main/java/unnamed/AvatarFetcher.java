/*
 * Supplies the avatar image for a key to Glide as a stream, trying sources in a fixed order. The
 * keys "800", the team id and "901" get bundled icons. A key the contact resolver maps to a
 * non-empty organization list gets the enter_noti icon. Any other key gets the cached head file on
 * disk, and when that file is missing, HeadBitmapData is asked to update the key and the disk is
 * checked once more. Whatever stream is opened stays in a field so cleanup can close it after
 * Glide has read it.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.Orgnization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class AvatarFetcher implements DataFetcher<InputStream> {
    private final AvatarModel model;

    /**
     * Stream handed to the callback and kept so cleanup can close it; null until a load opens one
     * and again after cleanup.
     */
    private InputStream stream;

    public AvatarFetcher(AvatarModel model) {
        super();
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        if (model.key.equals("800") || model.key.equals(AppConfig2.teamId)) {
            stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.oncon_team);

            callback.onDataReady(stream);
        } else if (model.key.equals("901")) {
            stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.head_901);

            callback.onDataReady(stream);
        } else {
            ContactNameResolver resolver = ChatSessionManager.getInstance().getContactHelper();
            // ids that map to an organization get the enter_noti icon
            if (resolver != null
                    && resolver.getOrgs() != null
                    && resolver.getOrgs().containsKey(model.key)) {
                ArrayList<Orgnization> list = resolver.getOrgs().get(model.key);
                // The organization icon is used only when the list is non-empty and its first
                // entry is non-null; otherwise the lookup falls through to the cached file on
                // disk.
                if (list != null && list.size() > 0 && list.get(0) != null) {

                    stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.enter_noti);

                    callback.onDataReady(stream);

                    return;
                }
            }

            HeadBitmapData.getInstance();

            String path = HeadBitmapData.getBitmapLocalPath(model.key);

            File image = new File(path);

            // File.exists queries the disk on each call, so the second check below sees a file
            // that the update call wrote under the same path.
            if (image.exists()) {
                try {
                    stream = new FileInputStream(image);

                    callback.onDataReady(stream);
                } catch (FileNotFoundException e) {
                    callback.onLoadFailed(e);
                }

                // Returning here keeps the update path from running once a cached file was found,
                // even if opening it then failed.
                return;
            }

            // Only reached when no cached file exists; the file is checked again afterward. If it
            // is still missing, the load fails.
            HeadBitmapData.getInstance().checkHeadBitmapUpdate(model.key);

            if (image.exists()) {
                try {
                    stream = new FileInputStream(path);

                    callback.onDataReady(stream);
                } catch (FileNotFoundException e) {
                    callback.onLoadFailed(e);
                }
            } else {
                callback.onLoadFailed(new FileNotFoundException(path));
            }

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

    /**
     * Left empty, so cancelling does not stop a load already in progress.
     */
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
