package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * Glide model loader for department head pictures: the picture is downloaded once into its local
 * path (DownloadFetcher) and streamed from there.
 */
public class DeptHeadLoader implements ModelLoader<DeptHeadModel, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull DeptHeadModel model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model), new DownloadFetcher(new DownloadModel(model.url, model.localPath())));
    }

    @Override
    public boolean handles(@NonNull DeptHeadModel model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<DeptHeadModel, InputStream> {
        @Override
        public ModelLoader<DeptHeadModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new DeptHeadLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
