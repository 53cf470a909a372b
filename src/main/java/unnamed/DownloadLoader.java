/*
 * Lets Glide load DownloadModel values through DownloadFetcher: the factory returns this loader,
 * which claims every such model and builds a load keyed by the model with a new fetcher for it.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class DownloadLoader implements ModelLoader<DownloadModel, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull DownloadModel model, int i, int i1, @NonNull Options options) {
        // The requested width, height and options are forwarded but not used, so every target size
        // maps to the same file.
        return createLoadData(model, i, i1, options);
    }

    @Override
    public boolean handles(@NonNull DownloadModel model) {
        return handlesModel(model);
    }

    @Nullable
    public LoadData<InputStream> createLoadData(@NonNull DownloadModel model, int i, int i1, @NonNull Options options) {
        // Cache hits depend on ObjectKey, which compares models with their own equals and
        // hashCode.
        return new LoadData<>(new ObjectKey(model), new DownloadFetcher(model));
    }

    public boolean handlesModel(@NonNull DownloadModel model) {
        // Always
        return true;
    }

    public static class Factory implements ModelLoaderFactory<DownloadModel, InputStream> {
        @Override
        public ModelLoader<DownloadModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each build returns a new stateless loader, so teardown has nothing to clean up.
            return new DownloadLoader();
        }

        @Override
        public void teardown() {
        }
    }

}
