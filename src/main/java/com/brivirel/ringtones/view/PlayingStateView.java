/*
 * Draws a small equalizer of three vertical bars whose heights come from BarIndicator levels on a
 * 0 to 100 scale. init sizes the bars from screen density and places them side by side, and onDraw
 * draws each as a thick line rising from the bottom edge. Each level is animated by an
 * ObjectAnimator through the level property, and setLevel invalidates the view so every animation
 * frame is redrawn. Making the view anything but visible settles all bars back to level 5.
 */
package com.brivirel.ringtones.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ringtonesapp.R;

import timber.log.Timber;

public class PlayingStateView extends View {

    private Paint paint;

    private int barWidth;
    private int barSpacing;
    private int totalWidth;
    private int minHeight;

    /**
     * Filled by init with three bars; the attach, detach and draw loops dereference each without a
     * null check.
     */
    public BarIndicator[] bars = new BarIndicator[3];

    public PlayingStateView(Context context) {
        super(context);
        init();
    }

    public PlayingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayingStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setVisibility(int visibility) {
        // Any change away from VISIBLE first starts the bars settling to their resting level.
        if(visibility != VISIBLE) {
            restartAnimations();
        }
        super.setVisibility(visibility);
    }

    public final void restartAnimations() {
        for (BarIndicator bar : bars) {
            if (bar != null) {
                // A running animation is cancelled so two animators never drive the same bar.
                if(bar.animator != null && bar.animator.isStarted()) {
                    bar.animator.cancel();
                }
                // A bar already at rest is raised to 80 first, so it visibly drops to 5 instead of
                // staying still.
                if (bar.level <= 5) {
                    bar.level = 80;
                }
                // With a single value, the animator starts from what getLevel returns and drives
                // setLevel down to 5 over 500 ms.
                bar.animator = ObjectAnimator.ofInt(bar, "level", 5);
                bar.animator.setDuration(500);
                bar.animator.start();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (BarIndicator bar : bars) {
            // Reconnects each bar so level changes invalidate this view again after a detach
            // cleared the link.
            bar.setContainer(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (BarIndicator bar : bars) {
            if (bar.animator != null) {
                // Removing the repeat listener stops random retargeting, and clearing container
                // stops redraw requests on a detached view.
                bar.animator.removeListener(bar.repeatListener);
            }
            bar.container = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int desiredWidth = totalWidth;
        final int desiredHeight = minHeight;

        final int minWidth = getSuggestedMinimumWidth();
        final int minHeight = getSuggestedMinimumHeight();

        // Takes the larger of the bars' width and the suggested minimum, adds padding, then lets
        // resolveSize fit it to the parent's spec; height works the same way.
        int width = desiredWidth >= minWidth ?
                getPaddingLeft() + getPaddingRight() + desiredWidth :
                getPaddingLeft() + getPaddingRight() + minWidth;
        int height = desiredHeight >= minHeight ?
                getPaddingBottom() + getPaddingTop() + desiredHeight :
                getPaddingBottom() + getPaddingTop() + minHeight;

        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        for (BarIndicator bar : bars) {
            // Level 0 puts the top at the bottom edge and 100 at the top: with height 48 and level
            // 5, barY = 0.48 * 95 = 45.6.
            float barY = height / 100.0f * (100 - bar.level);
            canvas.drawLine(bar.x, height, bar.x, barY, paint);
        }
    }

    private void init() {
        Timber.d("init");
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;

        // Rounds 2.3 dp to pixels: density 2 gives (int)(4.6 + 0.5) = 5.
        barWidth = (int) (2.3f * density + 0.5f);
        barSpacing = (int) (2.3f * density + 0.5f);

        // Three bars with two gaps between them: 5 px bars and gaps give (5 + 5) * 3 - 5 = 25.
        totalWidth = (barWidth + barSpacing) * 3 - barSpacing;
        minHeight = (int) (16f * density + 0.5f);

        // x is a bar's centre line, since the stroke is centred on it; starting at half a bar
        // width keeps the first bar inside the left edge.
        int x = barWidth / 2;

        for (int i = 0; i < bars.length; i++) {
            bars[i] = new BarIndicator(this);
            bars[i].x = x;
            // With 5 px bars and gaps the centres land at 2, 12 and 22.
            x = bars[i].x + barWidth + barSpacing;
        }
        Timber.d("setupPaint");
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.alpha_200));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke as wide as barWidth turns each drawn line into a bar of that width.
        paint.setStrokeWidth(barWidth);

    }

    /**
     * Animation target for one bar: holds its centre x, its level, its animator and repeat
     * listener, and redraws its container on each level change.
     */
    public static class BarIndicator {

        public int x;

        View container;

        /**
         * Starts at 5, the resting height that restartAnimations also settles to.
         */
        public int level;

        /**
         * Set by BarRepeatListener as the end value of the next animation cycle.
         */
        public int targetLevel;

        public ObjectAnimator animator;

        public BarRepeatListener repeatListener = new BarRepeatListener(this);

        public BarIndicator(View container) {
            this.container = container;
            level = 5;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
            // With no container, after a detach, the level is stored without a redraw.
            if (container != null) container.invalidate();
        }

        public void setContainer(View container) {
            this.container = container;
        }
    }
}
