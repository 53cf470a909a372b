/*
 * Connects BigBitmapFetcher to Glide: the nested factory creates this loader, which accepts every
 * BigBitmapModel and wraps it in a new fetcher keyed by the model itself.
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

public class BigBitmapLoader implements ModelLoader<BigBitmapModel, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull BigBitmapModel avatarModel, int i, int i1, @NonNull Options options) {
        // Width, height and options go to createLoadData, which ignores them, so the download does
        // not depend on the requested size.
        return createLoadData(avatarModel, i, i1, options);
    }

    @Override
    public boolean handles(@NonNull BigBitmapModel avatarModel) {
        return handlesModel(avatarModel);
    }

    @Nullable
    public LoadData<InputStream> createLoadData(@NonNull BigBitmapModel model, int i, int i1, @NonNull Options options) {
        // The cache key is an ObjectKey over the model, so models that are equal by their own
        // equals reuse one cached result.
        return new LoadData<>(new ObjectKey(model), new BigBitmapFetcher(model));
    }

    public boolean handlesModel(@NonNull BigBitmapModel model) {
        // Always
        return true;
    }

    public static class Factory implements ModelLoaderFactory<BigBitmapModel, InputStream> {
        @Override
        public ModelLoader<BigBitmapModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new BigBitmapLoader();
        }

        @Override
        public void teardown() {
        }
    }

}
