/*
 * Glide RequestManager that hands out GlideRequest builders, so each request started from
 * asBitmap, asGif, asDrawable, load, download or asFile comes back typed as GlideRequest. The
 * parent builds those requests through as(), which is overridden here to construct GlideRequest,
 * and that is what makes the casts below hold. Default options stored on the manager are kept as
 * GlideOptions by setRequestOptions.
 */
package com.telvaren.xdj.commons.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

@SuppressWarnings("unused")
public class GlideRequests extends RequestManager {
  /**
   * lifecycle and treeNode decide when this manager's requests pause, resume and clear.
   */
  public GlideRequests(@android.support.annotation.NonNull Glide glide, @android.support.annotation.NonNull Lifecycle lifecycle,
      @android.support.annotation.NonNull RequestManagerTreeNode treeNode, @android.support.annotation.NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  protected void setRequestOptions(@android.support.annotation.NonNull RequestOptions toSet) {
    // A plain RequestOptions is copied onto a new GlideOptions, so one with centerCrop becomes a
    // GlideOptions with centerCrop; a GlideOptions is stored as is.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }

  @android.support.annotation.NonNull
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(@android.support.annotation.NonNull Class<ResourceType> resourceClass) {
    // Single factory for every request this manager builds; resourceClass is the result type, such
    // as Bitmap.class.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @android.support.annotation.NonNull
  @Override
  public synchronized  GlideRequests applyDefaultRequestOptions(@android.support.annotation.NonNull RequestOptions requestOptions) {
    // Merges into the current defaults, while setDefaultRequestOptions below replaces them; both
    // affect only requests built afterwards.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @android.support.annotation.NonNull
  @Override
  public synchronized GlideRequests setDefaultRequestOptions(
      @android.support.annotation.NonNull RequestOptions requestOptions) {
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequests addDefaultRequestListener(
      @android.support.annotation.NonNull RequestListener<Object> requestListener) {
    // Notified for every request this manager starts, on top of each request's own listeners.
    return (GlideRequests) super.addDefaultRequestListener(requestListener);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    // Decodes to Bitmap even for an animated source, giving the first frame of a GIF.
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<GifDrawable> asGif() {
    // Loads of sources that are not GIFs fail.
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> asDrawable() {
    // The Drawable result type is also what every load overload below returns.
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.Nullable Bitmap bitmap) {
    // Each load overload starts from asDrawable and sets the model.
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.Nullable String model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.Nullable Uri model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.Nullable File model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.RawRes @android.support.annotation.DrawableRes @android.support.annotation.Nullable Integer model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @android.support.annotation.NonNull
  @SuppressWarnings({"unchecked", "deprecation"})
  @Deprecated
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.Nullable URL model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<Drawable> load(@android.support.annotation.Nullable Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<File> downloadOnly() {
    // Fetches the source into the disk cache and yields its File; download(model) below does the
    // same with the model set.
    return (GlideRequest<File>) super.downloadOnly();
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<File> download(@android.support.annotation.Nullable Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @android.support.annotation.NonNull
  @Override
  public GlideRequest<File> asFile() {
    // Yields a File without the download-only options that downloadOnly applies.
    return (GlideRequest<File>) super.asFile();
  }
}
