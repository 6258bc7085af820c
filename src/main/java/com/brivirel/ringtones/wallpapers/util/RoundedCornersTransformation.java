/*
 * Redraws a Glide bitmap at its own width and height with its corners rounded by a fixed radius,
 * so the requested outWidth and outHeight do not affect the size. The output bitmap is taken from
 * Glide's bitmap pool when a match is free and is otherwise newly created. It is wrapped in a
 * BitmapResource tied to that same pool.
 */
package com.brivirel.ringtones.wallpapers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

public final class RoundedCornersTransformation implements Transformation<Bitmap> {

    private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
    private float                         radius;

    public RoundedCornersTransformation(Context context, float radius) {
        this(Glide.get(context).getBitmapPool(), radius);
    }

    private RoundedCornersTransformation(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, float radius) {
        this.bitmapPool = bitmapPool;
        this.radius = radius;
    }

    @Override public final Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();
        int width = bitmap.getWidth(), height = bitmap.getHeight();

        // A null config falls back to ARGB_8888, so both the pool lookup and the creation get a
        // concrete config. A pool miss returns null, which the next check handles by creating a
        // bitmap.
        Bitmap result = bitmapPool.get(width, height,
                bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height,
                    bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader bitmap and the drawn rect have the same size, so CLAMP only matters at the
        // edges. drawRoundRect fills just the rounded shape and leaves the corner areas undrawn.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(result, bitmapPool);
    }

    @Override public final String getId() {
        // The radius is part of the id, so results made with different radii get different cache
        // keys.
        return "RoundedCornersTransformation(mRadius=" + radius + ")";
    }
}
