/*
 * Adapts Picasso to the picker's ImageLoader interface, loading local file paths into grid and
 * preview views at the requested size. Both display methods use the same request: the default
 * drawable while loading and on error, scaling inside the target box, and no memory-cache read or
 * write; clearMemoryCache does nothing.
 */
package com.telvaren.xdj.commons.imagepicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.telvaren.xdj.appframework.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The path is wrapped as a file URI, so it must be a filesystem path. centerInside keeps
        // the aspect ratio within the resize box, and the NO_CACHE and NO_STORE policies skip both
        // the memory-cache lookup and storing the decoded bitmap.
        Picasso.get()
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.get()
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {}
}
