package com.telvaren.xdj.commons.adapter;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type, which GlideRequests keeps its default options as (Glide's
 * annotation processor would write it from MyGlideModule; the app adds no options of its own).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
