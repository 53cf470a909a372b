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
 * Glide model loader mapping a GroupModel to a composed avatar stream.
 */
public class GroupAvatarLoader implements ModelLoader<GroupModel, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GroupModel model, int i, int i1, @NonNull Options options) {
        return createLoadData(model, i, i1, options);
    }

    @Override
    public boolean handles(@NonNull GroupModel model) {
        return handlesModel(model);
    }

    @Nullable
    public LoadData<InputStream> createLoadData(@NonNull GroupModel model, int i, int i1, @NonNull Options options) {
        // The cache key is the model itself, so GroupModel equality and hashCode decide when a
        // composed avatar is reused.
        return new LoadData<>(new ObjectKey(model), new GroupAvatarFetcher(model));
    }

    /**
     * Accepts every GroupModel; no model is passed on to another loader.
     */
    public boolean handlesModel(@NonNull GroupModel model) {
        // Always
        return true;
    }

    /**
     * Registered with Glide; each build returns a fresh, stateless loader.
     */
    public static class Factory implements ModelLoaderFactory<GroupModel, InputStream> {
        @Override
        public ModelLoader<GroupModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new GroupAvatarLoader();
        }

        @Override
        public void teardown() {
        }
    }

}
