/*
 * Configures the app's Glide instance. It registers one loader factory per custom image model so
 * Glide can turn each model into an InputStream, and leaves every other option at Glide's
 * defaults.
 */
package com.ralreno.oncon.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import unnamed.AvatarLoader;
import unnamed.AvatarModel;
import unnamed.BigBitmapLoader;
import unnamed.BigBitmapModel;
import unnamed.DeptHeadLoader;
import unnamed.DeptHeadModel;
import unnamed.DownloadLoader;
import unnamed.DownloadModel;
import unnamed.GroupAvatarLoader;
import unnamed.GroupModel;

@GlideModule
public class HeadImageGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append adds each loader after any already registered for the same model and data type;
        // each model class here gets exactly one factory.
        registry.append(AvatarModel.class, InputStream.class, new AvatarLoader.Factory());
        registry.append(BigBitmapModel.class, InputStream.class, new BigBitmapLoader.Factory());
        registry.append(GroupModel.class, InputStream.class, new GroupAvatarLoader.Factory());
        registry.append(DownloadModel.class, InputStream.class, new DownloadLoader.Factory());
        registry.append(DeptHeadModel.class, InputStream.class, new DeptHeadLoader.Factory());
    }

    /**
     * Returning false stops Glide from also looking for module declarations in the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
