/*
 * Draws a horizontal bar of three strokes along the view's vertical centre: track, buffer and
 * progress. While the view is enabled, a round thumb sits at the progress end. Values are clamped
 * to 0..max, and each end x is value/max of the width. updateLines rebuilds the line arrays on
 * size changes and on indeterminate start and stop, and onDraw writes the buffer and progress ends
 * into them each frame. Animators drive the thumb radius, a repeating indeterminate sweep, and
 * Progress holders moving toward saved targets; detaching cancels them.
 */
package com.brivirel.ringtones.view.progress;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ringtonesapp.R;

import debug.log.DebugLog;

/**
 * Custom horizontal progress bar with a thumb
 * Track, buffer and progress are drawn in different colors
 */
public class HorizontalProgressView extends View {

    /**
     * Default colours: PRIMARY for thumb and progress, SECONDARY for the track. Constructor
     * attributes may replace them.
     */
    public static final int PRIMARY_COLOR = Color.rgb(63, 81, 181);
    public static final int SECONDARY_COLOR = Color.rgb(197, 202, 233);

    private int thumbColor = PRIMARY_COLOR;
    private int progressColor = PRIMARY_COLOR;
    /**
     * Set only by the attribute constructor, where it defaults to the progress colour at alpha
     * 128; with the single-argument constructor it stays 0.
     */
    private int bufferColor;
    private int trackColor = SECONDARY_COLOR;

    protected Paint trackPaint;
    protected Paint bufferPaint;
    protected Paint progressPaint;
    protected Paint thumbPaint;
    private Path path;

    private ValueAnimator sweepAnimator;
    /**
     * Each line is four floats (start x, y, end x, y), as Canvas.drawLines takes them. They stay
     * null until updateLines runs.
     */
    protected float[] trackLine;
    protected float[] bufferLine;
    protected float[] progressLine;

    /**
     * Holds 4 dp here; after initialize it holds that value scaled to pixels by density.
     */
    protected float strokeWidth = 4f;
    protected int minWidth;
    protected int minHeight;

    private ValueAnimator indeterminateAnimator;
    protected boolean indeterminate;

    /**
     * Holders for the drawn values. When an animator sets them they invalidate this view, until
     * detaching clears their view.
     */
    protected Progress progress = new Progress(this);
    protected Progress buffer = new Progress(this);

    private ObjectAnimator progressAnimator;
    private ObjectAnimator bufferAnimator;

    /**
     * Upper bound for progress and buffer. It is 0 unless set, and onDraw divides by it.
     */
    protected int max;

    /**
     * Thumb radius in pixels, animated between minRadius and maxRadius, which is five times
     * minRadius.
     */
    protected int maxRadius;
    protected int minRadius;
    protected int radius;
    /**
     * A single reusable animator; its update listener is added on attach and removed on detach.
     */
    private final ValueAnimator radiusAnimator = ValueAnimator.ofInt();

    /**
     * clampThumb keeps the whole thumb inside the view; showThumbShadow draws a progress-coloured
     * circle of the same radius under the thumb.
     */
    protected boolean clampThumb;
    protected boolean showThumbShadow;

    private ProgressAnimationListener animatorUpdateListener = new ProgressAnimationListener(this);
    private AccessibilityEventRunnable accessibilityRunnable;

    public HorizontalProgressView(Context context) {
        super(context);
        initialize();
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgress);
        progressColor = array.getColor(R.styleable.HorizontalProgress_progressColor, progressColor);
        // The thumb defaults to the already resolved progress color, so this must follow it.
        thumbColor = array.getColor(R.styleable.HorizontalProgress_thumbColor, progressColor);
        // Takes the RGB of the progress colour at half alpha: rgb(63, 81, 181) gives argb(128, 63,
        // 81, 181).
        bufferColor = Color.argb(128, (progressColor >> 16) & 0xFF, (progressColor >> 8) & 0xFF, progressColor & 0xFF);
        bufferColor = array.getColor(R.styleable.HorizontalProgress_bufferColor, bufferColor);
        trackColor = array.getColor(R.styleable.HorizontalProgress_trackColor, trackColor);
        // max is read before progress and buffer because their setters clamp to it; with max still
        // 0 both would become 0.
        max = array.getInt(R.styleable.HorizontalProgress_max, max);
        clampThumb = array.getBoolean(R.styleable.HorizontalProgress_clampThumb, clampThumb);
        showThumbShadow = array.getBoolean(R.styleable.HorizontalProgress_showThumbShadow, showThumbShadow);
        setProgress(array.getInt(R.styleable.HorizontalProgress_progress, progress.progress));
        setBuffer(array.getInt(R.styleable.HorizontalProgress_buffer, buffer.progress));
        // initialize runs after the attributes are read, so its paints get the resolved colours.
        array.recycle();
        initialize();
    }

    private void initialize() {
        DebugLog.log("init");
        // Dimensions are scaled by density and rounded half up. At density 2 the stroke of 4
        // becomes 8 px, the minimum size 48 px, the radius 4 px and maxRadius 20 px.
        float density = getResources().getDisplayMetrics().density;

        strokeWidth = (int) (strokeWidth * density + 0.5f);
        minWidth = (int) (24 * density + 0.5f);
        minHeight = (int) (24 * density + 0.5f);
        radius = (int) (2 * density + 0.5f);
        minRadius = radius;
        maxRadius = radius * 5;

        DebugLog.log("setupPaints");
        // create the paint object
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        bufferPaint = new Paint();
        bufferPaint.setColor(bufferColor);
        bufferPaint.setAntiAlias(true);
        bufferPaint.setStyle(Paint.Style.STROKE);
        bufferPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        // The thumb is filled rather than stroked, so its circle is solid.
        thumbPaint = new Paint();
        thumbPaint.setColor(thumbColor);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        final Parcelable superState = super.onSaveInstanceState();
        // The Progress holders themselves go into the state, so both the current value and the
        // animation target are kept.
        HorizontalProgressView.SavedState ss = new HorizontalProgressView.SavedState(superState);

        ss.progress = progress;
        ss.buffer = buffer;
        ss.max = max;
        ss.indeterminate = indeterminate;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state that this class's onSaveInstanceState produced.
        HorizontalProgressView.SavedState ss = (HorizontalProgressView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        progress = ss.progress;
        buffer = ss.buffer;

        // max is restored first, so the restored progress and buffer are clamped against the saved
        // bound.
        setMax(ss.max);
        setProgress(progress.progress);
        setBuffer(buffer.progress);
        // A positive saved target starts the 500 ms progress animation toward it again.
        if (progress.target > 0) {
            animateProgress();
        }
        if (buffer.target > 0) {
            int bufferTarget = buffer.target;
            if (buffer.target != bufferTarget) {
                buffer.target = bufferTarget;
                if (buffer.target < buffer.progress) {
                    setBuffer(buffer.target);
                }
                if (buffer.progress < buffer.target) {
                    animateBuffer();
                }
            }
        }

        // The indeterminate sweep is started anew, since the animator itself is not saved.
        indeterminate = ss.indeterminate;
        if (indeterminate) {
            startIndeterminate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // progressPaint is null until initialize has run. A disabled view dims progress to alpha
        // 200 of 255.
        if (progressPaint != null) {
            if (enabled) {
                progressPaint.setAlpha(255);
            } else {
                progressPaint.setAlpha(200);
            }
        }
        super.setEnabled(enabled);
    }

    /**
     * Returns the current progress status
     *
     * @return the current progress, between 0 and {@link #getMax()}
     */
    public synchronized int getProgress() {
        return progress.progress;
    }

    /**
     * Sets the current progress to the specified value.
     *
     * @param progress the new progress, between 0 and {@link #getMax()}
     */
    public synchronized void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Clamps to 0..max, so with max 100, -5 becomes 0 and 130 becomes 100. It notifies only when
     * the stored value changes, so repeating the same value does nothing.
     */
    public final synchronized void updateProgress(int progress, boolean show) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }

        if (progress != this.progress.progress) {
            this.progress.progress = progress;
            notifyProgressChanged(this.progress.progress, show);
        }
    }

    public void notifyProgressChanged(int progress, boolean show) {
        // postInvalidate lets a redraw be requested from threads other than the UI thread.
        postInvalidate();
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility updates are debounced: each change cancels the pending runnable and posts
        // it again 200 ms later, so a burst of changes gives one event once it settles.
        if (accessibilityManager.isEnabled()) {
            if (accessibilityRunnable == null) {
                accessibilityRunnable = new AccessibilityEventRunnable(this);
            } else {
                removeCallbacks(accessibilityRunnable);
            }
            postDelayed(accessibilityRunnable, 200);
        }
    }

    /**
     * Returns the current buffer status
     *
     * @return the current buffer, between 0 and {@link #getMax()}
     */
    public synchronized int getBuffer() {
        return buffer.progress;
    }

    /**
     * Set the current buffer value
     *
     * @param buffer the buffer value
     */
    public synchronized void setBuffer(int buffer) {
        // Clamped like progress, but this only redraws and posts no accessibility update.
        if (buffer < 0) {
            buffer = 0;
        }
        if (buffer > max) {
            buffer = max;
        }
        if (buffer != this.buffer.progress) {
            this.buffer.progress = buffer;
            postInvalidate();
        }
        DebugLog.log("Buffer: " + this.buffer.progress);
    }

    /**
     * Returns the maximum progress
     *
     * @return the maximum progress.
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * Sets the maximum progress.
     *
     * @param max - the maximum progress.
     */
    public synchronized void setMax(int max) {
        // A negative max becomes 0. Lowering max pulls the current progress and buffer down to it.
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            postInvalidate();

            // Clamped directly on the holders, so this change posts no accessibility update.
            if (progress.progress > max) {
                progress.progress = max;
            }
            if (buffer.progress > max) {
                buffer.progress = max;
            }
        }
        DebugLog.log("Max: " + max);
    }

    /**
     * Starts the infinite indeterminate animation and disables the view
     */
    public final void startIndeterminate() {
        // A running sweep is cancelled first, so only one animator drives the view.
        if (indeterminateAnimator != null) {
            indeterminateAnimator.cancel();
        }
        indeterminate = true;
        // Disabling hides the thumb and dims the progress stroke while the sweep runs.
        setEnabled(false);
        // Rebuilds the lines so the buffer and progress ends start at x 0.
        updateLines();
        // Runs from 0 to the width at the time of the call, repeating every 2 s. Before layout the
        // width is 0; onSizeChanged starts it again once the width is known.
        indeterminateAnimator = ValueAnimator.ofObject(new IntEvaluator(), 0, getWidth());
        indeterminateAnimator.setDuration(2000);
        indeterminateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        indeterminateAnimator.setRepeatMode(ValueAnimator.RESTART);
        indeterminateAnimator.addUpdateListener(new WidthAnimationListener(this));
        indeterminateAnimator.start();
    }

    public final void stopIndeterminate() {
        indeterminate = false;
        if (indeterminateAnimator != null) {
            indeterminateAnimator.cancel();
        }
        // Re-enabling restores full progress alpha and the thumb, and the rebuilt lines let onDraw
        // take the progress end from the value again.
        setEnabled(true);
        updateLines();
        invalidate();
    }

    public final void expandThumb() {
        // Cancelling first lets the new animation start from the current radius; for example, a
        // shrink stopped at 12 px grows back from 12 to 20.
        if (radiusAnimator.isStarted()) {
            radiusAnimator.cancel();
        }
        // Animates only when not already at the target; expanding takes 100 ms and shrinking 200
        // ms.
        if (radius < maxRadius) {
            radiusAnimator.setIntValues(radius, maxRadius);
            radiusAnimator.setDuration(100);
            radiusAnimator.start();
        }
    }

    public final void shrinkThumb() {
        if (radiusAnimator.isStarted()) {
            radiusAnimator.cancel();
        }
        if (minRadius < radius) {
            radiusAnimator.setIntValues(radius, minRadius);
            radiusAnimator.setDuration(200);
            radiusAnimator.start();
        }
    }

    /**
     * The maximum and the current progress are added to the event.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setClassName(HorizontalProgressView.class.getName());
        event.setItemCount(max);
        event.setCurrentItemIndex(progress.progress);
    }

    /**
     * Sets the class name of progress to view so that the view
     * can be categorized properly.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setClassName(HorizontalProgressView.class.getName());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Line coordinates depend on width and height, so they are rebuilt for every new size
        // before the next draw.
        updateLines();
        // The sweep runs to the width, so a new width needs a new animator.
        if (indeterminate) {
            startIndeterminate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The needed height is the thumb diameter plus the stroke, raised to minHeight + 2 when
        // smaller. At density 2 that is 4*2+8 = 16, below 48, so 50.
        int radius = (int) (this.radius * 2 + strokeWidth);
        if (radius < minHeight) {
            radius = minHeight + 2;
        }

        // Measure width and height
        int width;
        int height;
        // A smaller suggested minimum height yields the computed height plus vertical padding;
        // otherwise the suggested minimum is used. Width is always the horizontal padding plus the
        // suggested minimum width.
        if (getSuggestedMinimumHeight() < radius) {
            width = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
            height = radius + (getPaddingBottom() + getPaddingTop());
        } else {
            int xpad = getPaddingLeft() + getPaddingRight();
            width = xpad + getSuggestedMinimumWidth();
            height = getPaddingBottom() + getPaddingTop() + getSuggestedMinimumHeight();
        }

        // Reconcile our calculated size with the widthMeasureSpec and heightMeasureSpec
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float progressWidth = getWidth();
        final int radius = this.radius;
        // End positions are value/max of the full width; progress 30 of max 120 on a 400 px view
        // gives x 100.
        final float progressFraction = (float) this.progress.progress / this.max;
        final float progressX = progressFraction * progressWidth;
        final float bufferFraction = (float) this.buffer.progress / this.max;
        final float bufferX = bufferFraction * progressWidth;
        bufferLine[2] = bufferX;
        // While indeterminate, the progress end is not taken from the value here, so it keeps
        // whatever was last written to progressLine.
        if (!indeterminate) {
            progressLine[2] = progressX;
        }

        // While sweepAnimator runs, the track is drawn as a path up to trackLine's end x instead
        // of as the full line.
        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            final float sweepX = trackLine[2];
            path.reset();
            path.moveTo(trackLine[0], trackLine[1]);
            path.lineTo(sweepX, trackLine[3]);
            canvas.drawPath(path, trackPaint);
        } else {
            canvas.drawLines(trackLine, trackPaint);
        }
        canvas.drawLines(bufferLine, bufferPaint);
        canvas.drawLines(progressLine, progressPaint);
        // The thumb is drawn only when enabled, so never during the indeterminate sweep.
        if (isEnabled()) {
            // With clampThumb the thumb centre stays within radius..width-radius; at radius 4 and
            // width 400, an end x of 2 draws at 4 and one of 399 at 396. Without it, the centre
            // follows the progress end.
            float correctRadius = radius;
            float progress = correctRadius;
            float maxProgress = progressWidth - radius;
            // left side of the view - pin to the center of the radius
            if (!clampThumb || (progressLine[2] > correctRadius)) {
                progress = progressLine[2];
            }

            // right side of the view - pin to the (width - center of the radius)
            if (clampThumb && (progressLine[2] > maxProgress)) {
                progress = maxProgress;
            }
            if (showThumbShadow) {
                canvas.drawCircle(progress, progressLine[1], radius, progressPaint);
            }
            canvas.drawCircle(progress, progressLine[1], radius, thumbPaint);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The radius listener is attached here and removed on detach, so thumb animations reach
        // only an attached view.
        radiusAnimator.addUpdateListener(animatorUpdateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the sweep on detach cancels its infinite animator and re-enables the view.
        if (indeterminate) {
            stopIndeterminate();
        }
        if (sweepAnimator != null) {
            if (sweepAnimator != null && sweepAnimator.isRunning()) {
                sweepAnimator.cancel();
            }
            trackPaint.setPathEffect(null);
            updateLines();
            invalidate();
        }
        radiusAnimator.cancel();
        radiusAnimator.removeUpdateListener(animatorUpdateListener);
        if (accessibilityRunnable != null) {
            removeCallbacks(accessibilityRunnable);
        }
        // Clearing the holders' view stops their setters from invalidating a detached view.
        progress.view = null;
        buffer.view = null;
        super.onDetachedFromWindow();
    }

    /**
     * ObjectAnimator moves the holder's "progress" property to target over 500 ms through
     * setProgress, which invalidates on each step; a running animation is cancelled first.
     */
    private synchronized void animateProgress() {
        if (progressAnimator != null && progressAnimator.isStarted()) {
            progressAnimator.cancel();
        }
        progressAnimator = ObjectAnimator.ofInt(progress, "progress", progress.target);
        progressAnimator.setDuration(500);
        progressAnimator.start();
    }

    /**
     * Works like animateProgress, but for the buffer holder.
     */
    private synchronized void animateBuffer() {
        if (bufferAnimator != null && bufferAnimator.isStarted()) {
            bufferAnimator.cancel();
        }
        bufferAnimator = ObjectAnimator.ofInt(buffer, "progress", buffer.target);
        bufferAnimator.setDuration(500);
        bufferAnimator.start();
    }

    private void updateLines() {
        final float left = getPaddingLeft();
        // This is integer division, so a height of 49 puts the line at y 24.
        final float centerY = getHeight() / 2;
        final int width = getWidth();

        // The track runs from the left padding to the full width; buffer and progress start with
        // end x 0 until onDraw sets them.
        trackLine = createLine(left, centerY, width);
        bufferLine = createLine(left, centerY, 0f);
        progressLine = createLine(left, centerY, 0f);
    }

    /**
     * width is used as the absolute end x, not as a length added to left.
     */
    private static float[] createLine(float left, float centerY, float width) {
        final float[] line = new float[4];
        line[0] = left;
        line[1] = centerY;
        line[2] = width;
        line[3] = line[1];
        return line;
    }

    /**
     * Fields are written and read in the same order: progress, buffer, indeterminate as 1 or 0,
     * then max. A change to one side needs the same change to the other.
     */
    static class SavedState extends BaseSavedState {

        HorizontalProgressView.Progress progress;
        HorizontalProgressView.Progress buffer;
        boolean indeterminate;
        int max;

        /**
         * Constructor called from {@link HorizontalProgressView#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(progress, flags);
            out.writeParcelable(buffer, flags);
            out.writeInt(indeterminate ? 1 : 0);
            out.writeInt(max);
        }

        /**
         * The platform finds this static field by name when recreating the state from a parcel.
         */
        public static final Parcelable.Creator<HorizontalProgressView.SavedState> CREATOR = new SavedStateCreator();

        /**
         * Constructor called from {@link #CREATOR}
         */
        SavedState(Parcel in) {
            super(in);
            // The Progress class loader is passed so the nested Parcelable class can be resolved.
            this.progress = in.readParcelable(HorizontalProgressView.Progress.class.getClassLoader());
            this.buffer = in.readParcelable(HorizontalProgressView.Progress.class.getClassLoader());
            this.indeterminate = (in.readInt() == 1);
            this.max = in.readInt();
        }
    }

    /**
     * A mutable value holder that ObjectAnimator drives through getProgress and setProgress;
     * target is the value an animation should end at.
     */
    public static class Progress implements Parcelable {
        public int progress;
        int target;
        View view;

        Progress(View v) {
            view = v;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int i) {
            // Invalidates the owning view when set, so each animator step redraws. No clamping
            // happens here.
            progress = i;
            if (view != null) {
                view.invalidate();
            }
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so this returns 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // view is not written, so a holder read from a parcel has no view to invalidate.
            dest.writeInt(progress);
            dest.writeInt(target);

        }

        public static final Parcelable.Creator<HorizontalProgressView.Progress> CREATOR = new ProgressCreator();

        Progress(Parcel in) {
            progress = in.readInt();
            target = in.readInt();
        }
    }
}
