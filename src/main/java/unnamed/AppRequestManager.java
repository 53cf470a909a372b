/*
 * Specializes Glide's RequestManager so that the request builders it hands out are typed as
 * AppRequestBuilder and its stored default options are AppRequestOptions. Each public override of
 * the superclass passes straight to a typed companion method, which calls the superclass version
 * through super and narrows the result with a cast. The casts hold because the superclass builds
 * its requests through as(Class), which this class routes to asType. Default options pass through
 * setRequestOptions, where plain RequestOptions are wrapped before being stored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class AppRequestManager extends RequestManager {

	@Override
	@NonNull
	public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
		// withDefaultOptions reaches the superclass method through super, so this override and its
		// companion never call each other in a loop.
		return withDefaultOptions(requestOptions);
	}

	@Override
	@CheckResult
	@NonNull
	public <ResourceType> RequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
		return asType(resourceClass);
	}

	@Override
	@CheckResult
	@NonNull
	public RequestBuilder<Bitmap> asBitmap() {
		// bitmapRequest calls super.asBitmap rather than asBitmap; calling the overridden method
		// there would recurse without end, and the same holds for every override and companion
		// pair here.
		return bitmapRequest();
	}

	@Override
	@CheckResult
	@NonNull
	public RequestBuilder<Drawable> asDrawable() {
		return drawableRequest();
	}

	@Override
	@CheckResult
	@NonNull
	public RequestBuilder<File> asFile() {
		return asFileRequest();
	}

	@Override
	@CheckResult
	@NonNull
	public RequestBuilder<GifDrawable> asGif() {
		return gifRequest();
	}

	@Override
	@CheckResult
	@NonNull
	public RequestBuilder<File> download(@Nullable Object model) {
		return downloadObject(model);
	}

	@Override
	@CheckResult
	@NonNull
	public RequestBuilder<File> downloadOnly() {
		return downloadOnlyFile();
	}

	@Override
	@NonNull
	public RequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
		return setDefaultOptions(requestOptions);
	}

	/**
	 * The superclass constructor sets the inherited glide and context fields that asType later
	 * passes to each new AppRequestBuilder.
	 */
	public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);

	}

	@CheckResult
	@NonNull
	public <ResourceType> AppRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
		// This is the factory that the cast-returning methods below rely on; a builder of any
		// other class reaching them would make their casts throw ClassCastException.
		return new AppRequestBuilder<>(glide, this, resourceClass, context);
	}

	@NonNull
	public AppRequestManager withDefaultOptions(@NonNull RequestOptions requestOptions) {
		// The superclass merges the options into its current ones and returns this manager, so the
		// cast only narrows the declared type.
		return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
	}

	@NonNull
	public AppRequestManager setDefaultOptions(@NonNull RequestOptions requestOptions) {
		return (AppRequestManager) super.setDefaultRequestOptions(requestOptions);
	}

	@Override
	protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
		// Options already of the app type are stored as given; anything else is copied into a
		// fresh AppRequestOptions through withOptions, so the stored options are of the app type
		// in both branches.
		if (requestOptions instanceof AppRequestOptions) {
			super.setRequestOptions(requestOptions);
		} else {
			super.setRequestOptions(new AppRequestOptions().withOptions(requestOptions));
		}
	}

	@CheckResult
	@NonNull
	public AppRequestBuilder<Bitmap> bitmapRequest() {
		// The cast holds only because the superclass builds this request through as(Class), which
		// resolves to asType here.
		return (AppRequestBuilder<Bitmap>) super.asBitmap();
	}

	@CheckResult
	@NonNull
	public AppRequestBuilder<GifDrawable> gifRequest() {
		return (AppRequestBuilder<GifDrawable>) super.asGif();
	}

	@CheckResult
	@NonNull
	public AppRequestBuilder<Drawable> drawableRequest() {
		return (AppRequestBuilder<Drawable>) super.asDrawable();
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
		// Each load variant starts a Drawable request and sets the given model on it, so the
		// returned builder comes from asType.
		return (AppRequestBuilder<Drawable>) super.load(bitmap);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
		return (AppRequestBuilder<Drawable>) super.load(drawable);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable String string) {
		return (AppRequestBuilder<Drawable>) super.load(string);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
		return (AppRequestBuilder<Drawable>) super.load(uri);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable File file) {
		return (AppRequestBuilder<Drawable>) super.load(file);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
		return (AppRequestBuilder<Drawable>) super.load(resourceId);
	}

	@Deprecated
	@CheckResult
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable URL url) {
		return (AppRequestBuilder<Drawable>) super.load(url);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable byte[] model) {
		return (AppRequestBuilder<Drawable>) super.load(model);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable Object model) {
		// Catch-all for models whose declared type matches no more specific overload; Java picks
		// the overload at compile time from the declared type, not the runtime type.
		return (AppRequestBuilder<Drawable>) super.load(model);
	}

	@CheckResult
	@NonNull
	public AppRequestBuilder<File> downloadOnlyFile() {
		return (AppRequestBuilder<File>) super.downloadOnly();
	}

	@CheckResult
	@NonNull
	public AppRequestBuilder<File> downloadObject(@Nullable Object model) {
		// Unlike downloadOnlyFile, this also sets model as the request's source, so the returned
		// builder is ready to start.
		return (AppRequestBuilder<File>) super.download(model);
	}

	@CheckResult
	@NonNull
	public AppRequestBuilder<File> asFileRequest() {
		return (AppRequestBuilder<File>) super.asFile();
	}


}
