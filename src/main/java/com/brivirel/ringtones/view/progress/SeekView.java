/*
 * Turns the progress view into a seek bar driven by touch, D-pad and accessibility actions, each
 * of which ends in updateProgress with fromUser true. A touch seek is bracketed by two helpers:
 * animateBuffer sets tracking, expands the thumb and calls onSeekStarted, and initialize clears
 * tracking, shrinks the thumb and calls onSeekStopped. The tracking flag they share decides how
 * MOVE, UP and CANCEL behave. setMax rescales the D-pad step so large ranges need fewer key
 * presses.
 */
package com.brivirel.ringtones.view.progress;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class SeekView extends HorizontalProgressView
{

  private SeekListener seekBarChangeListener;
  /**
   * Progress change for one D-pad press; the setter stores it as a non-negative value and setMax
   * may rescale it.
   */
  private int keyProgressIncrement = 1;
  /**
   * Pixel distance from the view's left edge that a move must pass before an untracked drag starts
   * changing progress.
   */
  protected int touchSlop;
  /**
   * True between animateBuffer and initialize.
   */
  protected boolean tracking;

  public SeekView(Context context)
  {
    super(context);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public SeekView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setKeyProgressIncrement(int increment)
  {
    // A negative step is stored as its magnitude, so -5 becomes 5.
    keyProgressIncrement = (increment < 0) ? -increment : increment;
  }

  public int getKeyProgressIncrement()
  {
    return keyProgressIncrement;
  }

  @Override
  public synchronized void setMax(int mMax)
  {
    super.setMax(mMax);
    // keep at most 20 key steps over the whole range
    if (keyProgressIncrement == 0 || getMax() / keyProgressIncrement > 20)
    {
      // Example: max 30 with step 1 gives 30 / 1 = 30, over 20, so the step becomes round(1.5) =
      // 2; max 1000 gives 50. The floor of 1 prevents a zero step on small ranges.
      setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
    }
  }

  public void setOnSeekBarChangeListener(SeekListener seekListener)
  {
    seekBarChangeListener = seekListener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // A disabled bar returns false and leaves the event to other handlers.
    if (!isEnabled())
    {
      return false;
    }

    switch (event.getAction())
    {
      // A press starts tracking, fires onSeekStarted, jumps progress to the finger, then stops the
      // parent from taking the rest of the gesture.
      case MotionEvent.ACTION_DOWN:
        setPressed(true);
        animateBuffer();
        setProgressFromTouch(event);
        animateProgress();
        break;

      case MotionEvent.ACTION_MOVE:
        if (tracking)
        {
          setProgressFromTouch(event);
        } else
        {
          // Without tracking, a move counts only once x passes touchSlop; this branch updates
          // progress and blocks parent interception but leaves tracking false, so every later move
          // repeats the check.
          if (event.getX() > touchSlop)
          {
            setPressed(true);
            setProgressFromTouch(event);
            animateProgress();
          }
        }
        break;

      case MotionEvent.ACTION_UP:
        // A tracked release applies the final position, then ends the seek and clears the pressed
        // state.
        if (tracking)
        {
          setProgressFromTouch(event);

          initialize();
          setPressed(false);
        } else
        {
          // An untracked release runs the start and stop helpers around one progress update, so
          // the listener still receives both callbacks.
          animateBuffer();
          setProgressFromTouch(event);
          initialize();
        }
        invalidate();
        break;

      case MotionEvent.ACTION_CANCEL:
        // A cancel ends a tracked seek without moving progress.
        if (tracking)
        {
          initialize();
          setPressed(false);
        }
        invalidate();
        break;
    }
    // Every action, including unlisted ones, is consumed while the bar is enabled.
    return true;
  }

  @Override
  public final void notifyProgressChanged(int progress, boolean fromUser)
  {
    super.notifyProgressChanged(progress, fromUser);
    if (seekBarChangeListener != null)
    {
      getProgress();
    }
  }

  private void setProgressFromTouch(MotionEvent event)
  {
    int width = getWidth();
    int available = width - getPaddingLeft() - getPaddingRight();
    int x = (int) event.getX();
    float scale;
    // Touches inside the padding clamp to the ends. Example: width 200 with padding 10 on each
    // side leaves 180; x 100 gives 90 / 180 = 0.5, so max 100 yields 50, while x 5 yields 0 and x
    // 195 yields max.
    if (x < getPaddingLeft())
    {
      scale = 0.0f;
    } else if (x > width - getPaddingRight())
    {
      scale = 1.0f;
    } else
    {
      scale = (float) (x - getPaddingLeft()) / available;
    }
    // The cast drops the fraction, so a scale of 0.99 with max 10 gives 9.
    final int progress = (int) (scale * getMax());
    updateProgress(progress, true);
  }

  private void animateProgress()
  {
    final ViewParent parent = getParent();
    if (parent != null)
    {
      // Stops an ancestor, such as a scrolling container, from intercepting the remaining touch
      // events.
      parent.requestDisallowInterceptTouchEvent(true);
    }
  }

  /**
   * Starts a seek; the flag, thumb expansion and start callback always change together.
   */
  private void animateBuffer()
  {
    tracking = true;
    expandThumb();
    if (seekBarChangeListener != null)
    {
      seekBarChangeListener.onSeekStarted();
    }
  }

  /**
   * Ends a seek, mirroring animateBuffer; UP and tracked CANCEL call it.
   */
  private void initialize()
  {
    tracking = false;
    shrinkThumb();
    if (seekBarChangeListener != null)
    {
      seekBarChangeListener.onSeekStopped(this);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (isEnabled())
    {
      int progress = getProgress();
      switch (keyCode)
      {
        case KeyEvent.KEYCODE_DPAD_LEFT:
          // Left steps back only while above zero and right steps forward only while below max; at
          // either end the key falls through to the superclass.
          if (progress > 0)
          {
            updateProgress(progress - keyProgressIncrement, true);
            return true;
          }
          break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
          if (progress < getMax())
          {
            updateProgress(progress + keyProgressIncrement, true);
            return true;
          }
          break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event)
  {
    super.onInitializeAccessibilityEvent(event);
    // Reports this class's name in accessibility events instead of the superclass's.
    event.setClassName(SeekView.class.getName());
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
  {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(SeekView.class.getName());
    // Scroll actions are offered only while enabled, and only in a direction that still has room;
    // Lollipop and later get the action object, Jelly Bean the int constant, and older releases
    // none.
    if (isEnabled())
    {
      int progress = getProgress();
      if (progress > 0)
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
          info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
      }
      if (progress < getMax())
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
          info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
      }
    }
  }

  @Override
  public boolean performAccessibilityAction(int action, Bundle bundle)
  {
    // Actions that the superclass handles take precedence.
    if (super.performAccessibilityAction(action, bundle))
    {
      return true;
    }
    if (!isEnabled())
    {
      return false;
    }
    int progress = getProgress();
    // The accessibility step is a fifth of max, at least 1: max 100 gives 20, and max 3 gives
    // round(0.6) = 1.
    int increment = Math.max(1, Math.round((float) getMax() / 5));
    switch (action)
    {
      case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
        // At an end nothing changes, so false reports the action as not performed.
        if (progress <= 0)
        {
          return false;
        }
        updateProgress(progress - increment, true);
        return true;

      case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
        if (progress >= getMax())
        {
          return false;
        }
        updateProgress(progress + increment, true);
        return true;
    }
    return false;
  }

}
