package com.brivirel.ringtones.wallpapers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public final class RoundedCornersCenterCrop extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    private float radius;

    public RoundedCornersCenterCrop(Context context, float radius) {
        this(Glide.get(context).getBitmapPool(), radius);
    }

    private RoundedCornersCenterCrop(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, float radius) {
        super(bitmapPool);
        this.radius = radius;
    }


    /**
     * Runs TransformationUtils.centerCrop into a pooled bitmap of the output size, then paints that result into a second
     * bitmap with rounded corners.
     */
    @Override protected final Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // getConfig() can return null, in which case ARGB_8888 is used. The same fallback applies
        // to every allocation below.
        Bitmap toReuse = pool.get(outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Bitmap crop = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
        // return the pooled bitmap if the crop did not use it
        if (toReuse != null && toReuse != crop && !pool.put(toReuse)) {
            toReuse.recycle();
        }

        // The rounded bitmap is sized from what centerCrop returned, not from outWidth and outHeight.
        final int width = crop.getWidth();
        final int height = crop.getHeight();
        Bitmap result = pool.get(width, height,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height,
                    toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(crop, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Once drawn, the intermediate bitmap is offered back to the pool. It is recycled only if
        // pool.put returns false. A crop that is the source itself stays with the loader.
        if (crop != result && crop != toTransform && !pool.put(crop)) {
            crop.recycle();
        }
        return result;
    }

    /**
     * The radius is part of the string, so instances with different radii yield different values.
     */
    @Override public final String getId() {
        return "RoundedCornersCenterCrop(mRadius=" + radius + ")";
    }

}
