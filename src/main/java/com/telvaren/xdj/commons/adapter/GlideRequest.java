/*
 * Wraps Glide's RequestBuilder so every chained option call returns GlideRequest instead of the
 * parent type, and callers can keep chaining without casts. Each override only forwards to the
 * parent and casts what it returns; no state is held here beyond what the parent holds. A request
 * is set up by chaining option, listener, thumbnail and error calls, given a model by one of the
 * load overloads, and then started by the parent's into or submit. The casts hold because the
 * parent returns this builder or a clone of it, and a clone keeps the runtime class.
 */
package com.telvaren.xdj.commons.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

@SuppressWarnings("unused")
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Copy constructor: takes the settings of other but transcodes to transcodeClass, which
   * getDownloadOnlyRequest below uses to turn this request into a File request.
   */
  GlideRequest(@android.support.annotation.NonNull Class<TranscodeType> transcodeClass,
      @android.support.annotation.NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Builds an empty request tied to a Glide instance and to the RequestManager that tracks it;
   * GlideRequests.as calls this for each new request.
   */
  GlideRequest(@android.support.annotation.NonNull Glide glide, @android.support.annotation.NonNull RequestManager requestManager,
      @android.support.annotation.NonNull Class<TranscodeType> transcodeClass, @android.support.annotation.NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @android.support.annotation.NonNull
  @SuppressWarnings({"unchecked", "deprecation"})
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Starts from this request's settings and model, switches the result type to File and then
    // applies the parent's DOWNLOAD_ONLY_OPTIONS on top.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // Fraction of the target size to load: 0.5 on a 200x100 view decodes at 100x50; Glide rejects
    // values outside 0 to 1.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType>  useUnlimitedSourceGeneratorsPool(boolean flag) {
    // This flag and useAnimationPool below pick which executor Glide runs the load on; they change
    // threading, not the result.
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    // When true, a miss in both memory and disk caches makes the load fail instead of going to the
    // source.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(@android.support.annotation.NonNull DiskCacheStrategy strategy) {
    // Chooses which forms, source data or transformed resource, this load writes to and reads from
    // the disk cache.
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> priority(@android.support.annotation.NonNull Priority priority) {
    // Orders this load against other loads waiting on the same executor.
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> placeholder(@android.support.annotation.Nullable Drawable drawable) {
    // Shown while loading; the Drawable and resource-id overloads replace each other, so the last
    // one called wins. fallback and error below follow the same rule.
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> placeholder(@android.support.annotation.DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> fallback(@android.support.annotation.Nullable Drawable drawable) {
    // Shown when the model passed to load is null, in place of the error drawable.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> fallback(@android.support.annotation.DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> error(@android.support.annotation.Nullable Drawable drawable) {
    // Shown when the load fails.
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> error(@android.support.annotation.DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> theme(@android.support.annotation.NonNull Resources.Theme theme) {
    // Theme used to resolve resource-id drawables for this request, such as the placeholder.
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    // Skips only the in-memory cache; disk caching still follows diskCacheStrategy.
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Fixed decode size in pixels, used instead of the target view's measured size; override(size)
    // below sets both sides, so override(300) means 300x300.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> signature(@android.support.annotation.NonNull Key key) {
    // Mixed into the cache key, so a new key forces a fresh load of the same model.
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  @android.support.annotation.NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> set(@android.support.annotation.NonNull Option<Y> option, @android.support.annotation.NonNull Y y) {
    // Stores a typed option that decoders and encoders read; setting the same option again
    // replaces the earlier value.
    return (GlideRequest<TranscodeType>) super.set(option, y);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> decode(@android.support.annotation.NonNull Class<?> clazz) {
    // Restricts decoding to resources of clazz.
    return (GlideRequest<TranscodeType>) super.decode(clazz);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> encodeFormat(@android.support.annotation.NonNull Bitmap.CompressFormat format) {
    // This format and encodeQuality below, from 0 to 100, are used when a transformed Bitmap is
    // written to the disk cache.
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
    // For video models, picks the frame at this time in microseconds, so 2000000 takes the frame
    // two seconds in.
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> format(@android.support.annotation.NonNull DecodeFormat format) {
    // Preferred Bitmap config for decoding.
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    // Keeps decoded Bitmaps out of hardware memory so their pixels stay readable and drawable on
    // software canvases.
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> downsample(@android.support.annotation.NonNull DownsampleStrategy strategy) {
    // Rule for how far the source is scaled down to meet the requested size.
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> timeout(int timeout) {
    // Timeout in milliseconds for the HTTP fetch.
    return (GlideRequest<TranscodeType>) super.timeout(timeout);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // The optional forms skip resource types with no matching transformation, while the plain
    // forms such as centerCrop below make the load fail for such types.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    // Fills the target and crops the overflow; fitCenter below fits inside keeping the aspect
    // ratio, and centerInside only ever scales down.
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    // Center-crops and then masks the result to a circle.
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> transform(@android.support.annotation.NonNull Transformation<Bitmap> transformation) {
    // Replaces any earlier Bitmap transformation with this one.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> transform(@android.support.annotation.NonNull Transformation<Bitmap>... transformations) {
    // Applies several Bitmap transformations in the given order, such as a crop followed by
    // rounded corners.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  @SuppressWarnings({"unchecked", "deprecation"})
  @android.support.annotation.NonNull
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> transforms(@android.support.annotation.NonNull Transformation<Bitmap>... transformations) {
    // Same effect as the varargs transform above.
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> optionalTransform(@android.support.annotation.NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  @android.support.annotation.NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(@android.support.annotation.NonNull Class<Y> clazz, @android.support.annotation.NonNull Transformation<Y> transformation) {
    // Sets a transformation for one resource class only; the non-optional form below makes the
    // load fail when clazz has no match.
    return (GlideRequest<TranscodeType>) super.optionalTransform(clazz, transformation);
  }

  @android.support.annotation.NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> transform(@android.support.annotation.NonNull Class<Y> clazz, @android.support.annotation.NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(clazz, transformation);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    // Drops every transformation set so far, including the one a view's scale type would add.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    // Shows the resource without the transition animation.
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> lock() {
    // Freezes these options so that later changes throw; autoClone below makes later changes go to
    // a copy instead.
    return (GlideRequest<TranscodeType>) super.lock();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> autoClone() {
    return (GlideRequest<TranscodeType>) super.autoClone();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> apply(@android.support.annotation.NonNull BaseRequestOptions<?> options) {
    // Merges options in, and values in options override those already on this request.
    return (GlideRequest<TranscodeType>) super.apply(options);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> transition(@android.support.annotation.NonNull TransitionOptions<?, ? super TranscodeType> options) {
    // Transition used when the result is shown, such as a cross-fade.
    return (GlideRequest<TranscodeType>) super.transition(options);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType>  listener(@android.support.annotation.Nullable RequestListener<TranscodeType>  listener) {
    // Replaces all earlier listeners, and null clears them; addListener below appends instead.
    return (GlideRequest<TranscodeType>) super.listener(listener);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> addListener(@android.support.annotation.Nullable RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>) super.addListener(listener);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> error(@android.support.annotation.Nullable RequestBuilder<TranscodeType> errorBuilder) {
    // Starts errorBuilder when this load fails, rather than only showing the error drawable.
    return (GlideRequest<TranscodeType>) super.error(errorBuilder);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> error(@android.support.annotation.Nullable Object errorModel) {
    // Loads errorModel as a second request when the main load fails.
    return (GlideRequest<TranscodeType>) super.error(errorModel);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> thumbnail(@android.support.annotation.Nullable RequestBuilder<TranscodeType> thumbnailBuilder) {
    // Runs thumbnailBuilder alongside and shows its result until the full load finishes; the array
    // and list forms below take several thumbnail requests.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailBuilder);
  }

  @android.support.annotation.NonNull
  @SafeVarargs
  @Override
  public final GlideRequest<TranscodeType> thumbnail(@android.support.annotation.Nullable RequestBuilder<TranscodeType>... requestBuilders) {
    return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilders);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> thumbnail(@android.support.annotation.Nullable List<RequestBuilder<TranscodeType>> list) {
    return (GlideRequest<TranscodeType>) super.thumbnail(list);
  }

  @android.support.annotation.NonNull
  @SuppressWarnings({"unchecked", "deprecation"})
  @Deprecated
  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // Thumbnail from the same model at a fraction of the target size, so 0.1 loads a tenth-size
    // preview.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.Nullable Object model) {
    // Sets the model; each typed overload below does the same for its type, and a null model leads
    // to the fallback or error drawable.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.Nullable Bitmap bitmap) {
    // Bitmap and Drawable models are already in memory, so these loads skip disk caching.
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.Nullable String model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.Nullable Uri model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.Nullable File model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.RawRes @android.support.annotation.DrawableRes @android.support.annotation.Nullable Integer model) {
    // Model is a raw or drawable resource id.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @android.support.annotation.NonNull
  @SuppressWarnings({"unchecked", "deprecation"})
  @Deprecated
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.Nullable URL model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> load(@android.support.annotation.Nullable byte[] model) {
    // Model is the encoded image bytes, decoded like any other source.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<TranscodeType> clone() {
    // Deep copy that can be changed without touching this request, such as a variant built from a
    // shared base request.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
