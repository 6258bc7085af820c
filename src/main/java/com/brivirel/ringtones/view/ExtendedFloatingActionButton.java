/*
 * A vertical speed-dial widget: a main floating action button, set up from a layout, toggles a
 * stack of smaller option buttons added at runtime. FabClickListener expands it by queuing
 * staggered show messages on a ButtonHandler, while collapse queues staggered hides. The handler
 * calls back into showButton and hideButton, which animate either a bare mini FAB or a layout
 * holding a FAB and a description. The handler exists only from attach onwards, so expanding and
 * collapsing need the view attached. Option clicks and state changes go to an optional
 * FabEventsListener.
 */
package com.brivirel.ringtones.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ExtendedFloatingActionButton extends LinearLayout implements View.OnClickListener, ButtonsController {

    /**
     * Option views in the order added; the handler passes indices into this list to showButton and
     * hideButton.
     */
    private List<View> buttons = new ArrayList<>();

    public FloatingActionButton mainButton;

    /**
     * True from an expanding click until collapse; FabClickListener reads it to choose between
     * expanding and collapsing.
     */
    public boolean expanded;

    /**
     * Created on attach and cancelled on detach; collapse and the expand click dereference it, so
     * both need the view to have been attached.
     */
    ButtonHandler handler;

    FabEventsListener eventsListener;

    /**
     * When false, main clicks only reach onMainClick and never expand or collapse.
     */
    boolean relatedOptionsEnabled = true;

    public ExtendedFloatingActionButton(Context context) {
        super(context);
        initView();
    }

    public ExtendedFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExtendedFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendedFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler = new ButtonHandler(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops queued show and hide messages and the handler's reference to this view, so no
        // callback reaches a detached view.
        handler.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the main button changes state, with its tint switching between primary and dark
        // primary; super is not called, so this layout's own enabled flag is left as it was.
        mainButton.setEnabled(enabled);
        if(enabled) {
            mainButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
        } else {
            mainButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark)));
        }
    }

    @Override
    public void onClick(View view) {
        if(eventsListener != null) {
            // The id is the one given to addButton, set either on the bare FAB or on the
            // description layout.
            eventsListener.onButtonClick(view.getId());
        }
    }

    /**
     * @implementation {@link ButtonsController#getButtonsCount()}
     */
    @Override
    public int getButtonsCount() {
        return buttons.size();
    }

    /**
     * @implementation {@link ButtonsController#showButton(int)}
     */
    @Override
    public final void showButton(final int index) {
        Timber.d("showButton %d", index);
        final View view = buttons.get(index);
        // Bare mini FABs use the FAB's own show animation, after any view animation still running
        // is cancelled.
        if(view instanceof FloatingActionButton) {
            view.animate().cancel();
            ((FloatingActionButton) view).show();
        } else if(view instanceof LinearLayout) {
            // Animates only once laid out and outside the layout editor; otherwise the view jumps
            // straight to fully visible.
            if (ViewCompat.isLaidOut(view) && !view.isInEditMode()) {
                // Starts from invisible and zero scale so the grow-in always begins from nothing,
                // even if a hide was part way through.
                view.setAlpha(0.0f);
                view.setScaleY(0.0f);
                view.setScaleX(0.0f);
                view.animate().cancel();
                // Grows and fades in over 150 ms; ShowButtonListener makes the view VISIBLE when
                // this starts, since an earlier hide may have left it GONE.
                view.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .alpha(1.0f)
                        .setDuration(150)
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .setListener(new ShowButtonListener(this, view));
            } else {
                view.setVisibility(VISIBLE);
                view.setAlpha(1.0f);
                view.setScaleY(1.0f);
                view.setScaleX(1.0f);
            }
        }
    }

    /**
     * @implementation {@link ButtonsController#hideButton(int)}
     */
    @Override
    public final void hideButton(final int index) {
        Timber.d("hideButton %d", index);
        final View view = buttons.get(index);
        if(view instanceof FloatingActionButton) {
            view.animate().cancel();
            ((FloatingActionButton) view).hide();
        } else if(view instanceof LinearLayout) {
            // Only a visible description layout is hidden, so hiding one that is already gone does
            // nothing.
            if (view.getVisibility() == VISIBLE) {
                if (ViewCompat.isLaidOut(view) && !view.isInEditMode()) {
                    view.animate().cancel();
                    // Shrinks and fades out over 150 ms; HideButtonListener sets GONE at the end
                    // so the hidden layout takes no space.
                    view.animate()
                            .scaleX(0.0f)
                            .scaleY(0.0f)
                            .alpha(0.0f)
                            .setDuration(150)
                            .setInterpolator(new FastOutSlowInInterpolator())
                            .setListener(new HideButtonListener(this, view));
                } else {
                    view.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Rotates the main icon back to 0, queues staggered hides from lastIndex down, then tells the
     * listener; needs handler, which is set only on attach.
     */
    public final void collapse() {
        expanded = false;
        rotate(mainButton, 0);
        handler.hide();
        if(eventsListener != null) {
            eventsListener.onCollapsed();
        }
    }

    public void setEventsListener(FabEventsListener listener) {
        eventsListener = listener;
    }

    public void setRelatedOptionsEnabled(boolean relatedOptionsEnabled) {
        this.relatedOptionsEnabled = relatedOptionsEnabled;
    }

    public void setMainIcon(int resID) {
        mainButton.setImageDrawable(ContextCompat.getDrawable(getContext(), resID));
    }

    public final void addButton(int id, int res, int descriptionRes) {
        // A description resource of zero or less selects a plain mini FAB; otherwise a layout with
        // a label and a FAB is used, and the id and click listener go on the layout rather than
        // the inner FAB.
        if(descriptionRes <= 0) {
            final FloatingActionButton fab = (FloatingActionButton) LayoutInflater.from(getContext())
                    .inflate(R.layout.part_fab_mini, this, false);
            fab.setId(id);
            fab.setImageDrawable(ContextCompat.getDrawable(getContext(), res));
            fab.setOnClickListener(this);
            buttons.add(fab);
            // Inserted above every existing child, including the main button, so newer options sit
            // above older ones.
            addView(fab, 0);
        } else {
            final View layout = LayoutInflater.from(getContext())
                    .inflate(R.layout.part_fab_mini_description, this, false);
            TextView descriptionView = (TextView) layout.findViewById(R.id.description);
            descriptionView.setText(descriptionRes);

            FloatingActionButton fab = (FloatingActionButton) layout.findViewById(R.id.related_option);
            fab.setImageDrawable(ContextCompat.getDrawable(getContext(), res));

            layout.setId(id);
            layout.setOnClickListener(this);

            buttons.add(layout);
            addView(layout, 0);
        }
    }

    private void initView() {
        // The inflated layout must contain the FAB found below by id, or mainButton is null.
        inflate(getContext(), R.layout.view_extended_fab, this);
        setGravity(Gravity.END);
        setOrientation(VERTICAL);

        mainButton = (FloatingActionButton) findViewById(R.id.show_set_wallpaper_options);
        mainButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
        // Main clicks go through FabClickListener, which drives expand and collapse.
        mainButton.setOnClickListener(new FabClickListener(this));
    }

    static void rotate(View view, float rotation) {
        // Cancelling first means rapid toggles end at the last requested angle: 0 when collapsed,
        // 135 when expanded.
        view.animate().cancel();
        view.animate()
                .rotation(rotation)
                .setDuration(150);
    }
}
