/*
 * Subclasses the library's request options so that chains of option calls keep returning this
 * class. Each base setter is overridden to forward to a final with-prefixed method, which calls
 * the base version through super and casts the result. The override keeps the base return type,
 * while the with-method exposes AppRequestOptions at compile time. Because the chain always runs
 * override, then with-method, then super, no call bounces back into an override and loops. The
 * class declares no fields, so all option state lives in the base, and lock and autoClone decide
 * whether later calls may change this object or must act on a copy.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The casts throughout assume each base setter returns this object or a clone of it. Cloning keeps
 * the runtime class, so the result is an AppRequestOptions; a setter that built a fresh base
 * instance would throw ClassCastException instead.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * This returns the same object withAutoClone does, typed as the base class. The library then
     * makes later setters act on a clone instead of on this object.
     */
    @NonNull
    @Override
    public RequestOptions autoClone() {
        return withAutoClone();
    }

    // The overrides below delegate to the typed variants so that chained calls keep this subclass.

    @Override
    @CheckResult
    @NonNull
    public RequestOptions apply(@NonNull RequestOptions other) {
        return withOptions(other);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerCrop() {
        return withCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerInside() {
        return withCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions circleCrop() {
        return withCircleCrop();
    }

    /**
     * This goes through copyOptions, whose super.clone keeps the runtime class, so a caller
     * holding a base-typed reference still receives an AppRequestOptions copy.
     */
    @Override
    @CheckResult
    public RequestOptions clone() {
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions decode(@NonNull Class<?> resourceClass) {
        return withDecodeType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions disallowHardwareConfig() {
        return withHardwareConfigDisallowed();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions dontAnimate() {
        return withNoAnimation();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions dontTransform() {
        return withNoTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return withEncodeFormat(format);
    }

    /**
     * The annotation bounds quality from 0 to 100, as with Bitmap.compress. It only matters for
     * lossy formats: 90 with JPEG gives up a little fidelity for size, while PNG ignores the
     * value.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return withEncodeQuality(quality);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions error(@DrawableRes int resourceId) {
        return withError(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions error(@Nullable Drawable errorDrawable) {
        return withError(errorDrawable);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions fitCenter() {
        return withFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions format(@NonNull DecodeFormat decodeFormat) {
        return withDecodeFormat(decodeFormat);
    }

    /**
     * The long holds a time in microseconds, so picking a frame two seconds in takes 2,000,000.
     * The annotation forbids negative values.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return withFrameTime(frameTimeMicros);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions onlyRetrieveFromCache(boolean flag) {
        return withOnlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterInside() {
        return withOptionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCircleCrop() {
        return withOptionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return withOptionalTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <T> RequestOptions optionalTransform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return withOptionalTransformation(resourceClass, transformation);
    }

    /**
     * A single size is used for both dimensions, so 200 requests 200 by 200. This forwards to
     * withOverride, not to withOverrideSize.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions override(int size) {
        return withOverride(size);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions placeholder(@DrawableRes int resourceId) {
        return withPlaceholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions placeholder(@Nullable Drawable placeholderDrawable) {
        return withPlaceholder(placeholderDrawable);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions priority(@NonNull Priority priority) {
        return withPriority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> RequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return withOption(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions signature(@NonNull Key signature) {
        return withSignature(signature);
    }

    /**
     * The annotation limits the factor to 0 through 1; for example, 0.5 against a 400 by 300
     * target loads at 200 by 150.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions skipMemoryCache(boolean skip) {
        return withSkipMemoryCache(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions theme(@Nullable Resources.Theme theme) {
        return withTheme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions timeout(@IntRange(from = 0) int timeout) {
        return withTimeout(timeout);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return withTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <T> RequestOptions transform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return withTransformation(resourceClass, transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public RequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return withTransformations(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions useAnimationPool(boolean flag) {
        return withAnimationPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return withUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * Like every with-method, this calls the base through super. Calling sizeMultiplier on this
     * object would reach the override, which calls back here without end.
     */
    @NonNull
    @CheckResult
    public final AppRequestOptions withSizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withAnimationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }


    /**
     * With true, the library does not fetch from the source, and the load fails when nothing is
     * cached.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withOnlyRetrieveFromCache(boolean flag) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withPriority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withPlaceholder(@Nullable Drawable placeholderDrawable) {
        return (AppRequestOptions) super.placeholder(placeholderDrawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withPlaceholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    /**
     * Fallback is the image the library shows when the model to load is null. It differs from
     * error, which is used when a load fails.
     */
    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public RequestOptions fallback(@Nullable Drawable drawable) {
        return withFallback(drawable);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public RequestOptions fallback(@DrawableRes int resId) {
        return withFallback(resId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withFallback(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.fallback(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withFallback(@DrawableRes int resId) {
        return (AppRequestOptions) super.fallback(resId);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withError(@Nullable Drawable errorDrawable) {
        return (AppRequestOptions) super.error(errorDrawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withError(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withTheme(@Nullable Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    /**
     * Only the memory cache is bypassed; disk caching is still governed separately by
     * withDiskCacheStrategy.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withSkipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * These are fixed target dimensions in pixels, and width and height may differ, for example
     * 640 by 480. The base override(int, int) receives them unchanged.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withOverrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withOverride(int size) {
        return (AppRequestOptions) super.override(size);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withSignature(@NonNull Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }



    /**
     * The type parameter ties the value to its option, so an Option<Boolean> accepts only a
     * Boolean. The base set call stores the pair.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final <Y> AppRequestOptions withOption(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withDecodeType(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withEncodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (AppRequestOptions) super.encodeFormat(format);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withEncodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (AppRequestOptions) super.encodeQuality(quality);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withFrameTime(@IntRange(from = 0) long frameTimeMicros) {
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withDecodeFormat(@NonNull DecodeFormat decodeFormat) {
        return (AppRequestOptions) super.format(decodeFormat);
    }

    /**
     * This stops the library from decoding into hardware bitmaps, which is needed when pixels must
     * be read or drawn in software afterwards.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withHardwareConfigDisallowed() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withDownsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withTimeout(@IntRange(from = 0) int timeout) {
        return (AppRequestOptions) super.timeout(timeout);
    }

    /**
     * The optional crop, fit and inside variants skip resource types that have no matching
     * transformation. The plain variants below make such loads fail instead.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withOptionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withCenterCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withOptionalFitCenter() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withFitCenter() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.fitCenter();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withOptionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withCenterInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withOptionalCircleCrop() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withCircleCrop() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.circleCrop();
    }

    /**
     * This applies one bitmap transformation. The two-argument version further down targets
     * whatever resource class its Class argument names.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @SuppressWarnings({"unchecked"})
    @NonNull
    @SafeVarargs
    @CheckResult
    public final AppRequestOptions withTransformations(@NonNull Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.transforms(transformations);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withOptionalTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final <T> AppRequestOptions withOptionalTransformation(@NonNull Class<T> resourceClass, @NonNull Transformation<T>
            transformation) {
        return (AppRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final <T> AppRequestOptions withTransformation(@NonNull Class<T> resourceClass,
                                             @NonNull Transformation<T> transformation) {
        return (AppRequestOptions) super.transform(resourceClass, transformation);
    }

    /**
     * This removes every transformation already set on these options.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withNoTransform() {
        return (AppRequestOptions) super.dontTransform();
    }

    /**
     * This asks the library for static resources, so an animated source such as a GIF comes back
     * as a still image.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final AppRequestOptions withNoAnimation() {
        return (AppRequestOptions) super.dontAnimate();
    }

    /**
     * Values set on other are copied onto this object, or onto a clone once auto-cloning is on.
     * Going through super.apply keeps the overridden apply from looping back here.
     */
    @SuppressWarnings({"unchecked", "CheckResult"})
    @NonNull
    @CheckResult
    public final AppRequestOptions withOptions(@NonNull RequestOptions other) {
        return (AppRequestOptions) super.apply(other);
    }

    /**
     * Casting super.clone to this class is sound because cloning keeps the runtime class. Both
     * clone and this method rely on it to produce an AppRequestOptions.
     */
    @SuppressWarnings({"unchecked", "CheckResult"})
    @CheckResult
    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.clone();
    }

    /**
     * This overrides only to narrow the return type. After lock, the library rejects further
     * changes to this object, so a caller that needs a variant must copy it first.
     */
    @NonNull
    @Override
    public final AppRequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }

    /**
     * This is the typed form of autoClone. After it, setters leave this object alone and return
     * modified clones, so one instance can be shared and still serve as a starting point.
     */
    @NonNull
    public final AppRequestOptions withAutoClone() {
        return (AppRequestOptions) super.autoClone();
    }
}
