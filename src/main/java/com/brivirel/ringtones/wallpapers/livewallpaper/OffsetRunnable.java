/*
 * Redraws the current bitmap scrolled by the engine's offset; it is posted on each scroll change
 * while parallax is on. It applies the same black fill and translate as DrawRunnable, but uses the
 * bitmapWidth recorded by the last DrawRunnable instead of reading it from the bitmap.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

final class OffsetRunnable implements Runnable {
    final LiveWallpaperEngine engine;

    OffsetRunnable(LiveWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.bitmap == null) return;

        Canvas canvas = null;
        final SurfaceHolder surfaceHolder = engine.getSurfaceHolder();

        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                canvas.translate(
                        (engine.offset * -1) * (engine.bitmapWidth - engine.surfaceWidth),
                        0);

                // Draw the bitmap.
                canvas.drawBitmap(engine.bitmap, 0, 0, engine.paint);
            }
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
