/*
 * Extends the image library's request builder so that chained configuration calls hand back this
 * subclass instead of the base type. Each call here either overrides a base method with a narrowed
 * return type that calls the base version and casts the result, or forwards to a with-prefixed
 * method that does that. Options, transitions, listeners, thumbnails and the model to load all
 * pass through the base class unchanged; only the static type the caller sees differs. The
 * download-only path builds a second builder, typed to File, from this one's state.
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
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Every cast in this class assumes the base methods return the receiver or a copy with the same
 * runtime class. A base call that returned a plain base-class builder would make the cast throw
 * ClassCastException.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements
        Cloneable {

    /**
     * This constructor takes its state from an existing builder while retyping the result, which
     * is how the download-only request turns this request into a File request.
     */
    AppRequestBuilder(@NonNull Class<TranscodeType> transcodeClass,
                      @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
    /**
     * The copy is typed to File and then gets the base class's shared download-only options
     * through withOptions, so the result is still an AppRequestBuilder.
     */
    @Override
    @CheckResult
    @NonNull
    protected AppRequestBuilder<File> getDownloadOnlyRequest() {
        return new AppRequestBuilder<>(File.class, this).withOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        return withOptions(requestOptions);
    }

    /**
     * This calls super.apply rather than apply, because apply is overridden to come back here and
     * calling it would recurse without end.
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> withOptions(@NonNull RequestOptions toApply) {
        return (AppRequestBuilder<TranscodeType>) super.apply(toApply);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super
            TranscodeType> transitionOptions) {
        return this.withTransition(transitionOptions);
    }

    /**
     * As with withOptions, the super call is what stops transition and withTransition from calling
     * each other forever.
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> withTransition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * In the base library, listener sets the request's listener while addListener appends another,
     * so this pair and the next are not interchangeable.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return withListener(requestListener);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> withListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> addListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return withAddedListener(requestListener);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> withAddedListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> error(
            @Nullable RequestBuilder<TranscodeType> errorBuilder) {
        return (AppRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @CheckResult
    @Override
    @SafeVarargs
    @SuppressWarnings("unchecked")
    @NonNull
    public final AppRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... thumbnails) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnails);
    }

    /**
     * The multiplier scales the target size for the thumbnail load; for example, 0.25 on a 400 by
     * 400 target asks for 100 by 100.
     */
    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * Both resource annotations are present so that lint accepts either a raw or a drawable
     * resource id here.
     */
    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * super.clone keeps the runtime class, so the cast to this subclass holds and the caller gets
     * a separate builder to change.
     */
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        AppRequestBuilder<TranscodeType> result =
                (AppRequestBuilder<TranscodeType>) super.clone();
        return result;
    }
}
