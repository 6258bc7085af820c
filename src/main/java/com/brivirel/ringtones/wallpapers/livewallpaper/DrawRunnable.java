/*
 * Draws the engine's current bitmap onto the wallpaper surface; it is posted to the engine's
 * handler when a bitmap arrives or a surface is created. It reads bitmap, offset, surfaceWidth and
 * paint from the engine and records the bitmap width that OffsetRunnable reuses.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

final class DrawRunnable implements Runnable {
    final LiveWallpaperEngine engine;

    DrawRunnable(LiveWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {

        if (engine.bitmap == null) return;
        timber.log.Timber.d("draw");

        engine.bitmapWidth = engine.bitmap.getWidth();

        Canvas canvas = null;
        final SurfaceHolder surfaceHolder = engine.getSurfaceHolder();

        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {

                // Black out the entire canvas.
                canvas.drawColor(Color.BLACK);

                // Shifts left by offset times the overflow: a bitmapWidth of 1440, a surfaceWidth
                // of 720 and an offset of 0.5 give -360 px, which shows the middle of the image.
                canvas.translate(
                        (engine.offset * -1) * (engine.bitmapWidth - engine.surfaceWidth),
                        0);

                // Draw the bitmap.
                canvas.drawBitmap(engine.bitmap, 0, 0, engine.paint);
            }
        } finally {
            // Runs even if drawing throws, so the surface is never left locked.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
