/*
 * Center-crops to the requested size first, so the corners are rounded on the final bounds.
 * Instances with the same radius are equal and feed the same bytes to the disk cache key, letting
 * Glide reuse results cached for either.
 */
package com.ixvenor.wzb.tools;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Center-crops the image to the target size and rounds its corners by a radius in pixels.
 */
public class GlideCornerTransform extends BitmapTransformation {
    private static final String ID = "com.ixvenor.wzb.tools.GlideCornerTransform";
    private final int radius;

    public GlideCornerTransform(Context context, float radius) {
        // The radius is truncated to whole pixels, e.g. 8.9 gives 8, and the context is not kept.
        this.radius = (int) radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCornerTransform && ((GlideCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is part of the key, so each radius gets its own cached bitmaps.
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}
