/*
 * Registers AvatarFetcher with Glide: the factory builds this loader, which accepts every
 * AvatarModel and pairs each one with a fresh fetcher under a cache key made from the model.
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

public class AvatarLoader implements ModelLoader<AvatarModel, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull AvatarModel avatarModel, int i, int i1, @NonNull Options options) {
        // Width, height and options are passed on, but createLoadData does not use them, so one
        // model yields the same load at any size.
        return createLoadData(avatarModel, i, i1, options);
    }

    @Override
    public boolean handles(@NonNull AvatarModel avatarModel) {
        return handlesModel(avatarModel);
    }

    @Nullable
    public LoadData<InputStream> createLoadData(@NonNull AvatarModel avatarModel, int i, int i1, @NonNull Options options) {
        // ObjectKey compares by the model's own equals and hashCode, so two models share a Glide
        // cache entry only when they are equal.
        return new LoadData<>(new ObjectKey(avatarModel), new AvatarFetcher(avatarModel));
    }

    public boolean handlesModel(@NonNull AvatarModel avatarModel) {
        // Always
        return true;
    }

    public static class Factory implements ModelLoaderFactory<AvatarModel, InputStream> {
        @Override
        public ModelLoader<AvatarModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new AvatarLoader();
        }

        @Override
        public void teardown() {
        }
    }

}
