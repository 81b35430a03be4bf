/*
 * Registers the app Glide module; applyOptions places Glide's disk cache in the app's internal
 * cache directory, and registerComponents adds nothing.
 */
package com.telvaren.xdj.commons.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideModule extends AppGlideModule {

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		//内部缓存磁盘
		long diskCacheSizeBytes = 1024 * 1024 * 1024;//1GB
		// 1024 * 1024 * 1024 is 1073741824, which still fits in an int.
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
	}
}
