/*
 * Inflates the player layout and wires its children. The play/pause button, the seek bar and the
 * options button forward user actions to a single PlayerEventListener, and expanding the options
 * fades a hover overlay in and out. Public setters update the title, category, maximum progress
 * and pause icon. The listener is dropped on detach, so events after that are ignored.
 */
package com.brivirel.ringtones.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.ringtones.data.Ringtone;
import com.brivirel.ringtones.view.ExtendedFloatingActionButton;
import com.brivirel.ringtones.view.FabEventsListener;
import com.brivirel.ringtones.view.progress.SeekListener;
import com.brivirel.ringtones.view.progress.SeekView;
import com.brivirel.ringtones.wallpapers.ItemChecker;
import com.ringtonesapp.R;

/**
 * Simple ringtone player view with play/pause button, title and options button
 */
public class RingtonePlayerView extends RelativeLayout implements FabEventsListener, SeekListener, ItemChecker {

    public ExtendedFloatingActionButton optionsButton;
    /**
     * Package-private so the hover animator listeners and the hover click listener can reach it.
     */
    View hoverView;
    private TextView titleView;
    private TextView categoryView;

    public ImageButton playPauseButton;
    public SeekView playbackProgress;

    /**
     * Read by PlayPauseClickListener. It is null before setEventListener and after detach, and
     * every forward checks it.
     */
    PlayerEventListener eventListener;

    public RingtonePlayerView(Context context) {
        super(context);
        initViews();
    }

    public RingtonePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RingtonePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RingtonePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing it here stops the detached view from calling into its former listener.
        eventListener = null;
        super.onDetachedFromWindow();
    }

    //fab events
    @Override
    public final boolean hasContent() {
        // Returns true only when an expanded options menu had to be collapsed, which lets the
        // caller treat the event as handled.
        if (optionsButton.expanded) {
            optionsButton.collapse();
            return true;
        }
        return false;
    }

    @Override
    public final void onMainClick() {
    }

    @Override
    public final void onButtonClick(int key) {
        // Collapses before forwarding, so the menu closes whichever option was chosen.
        optionsButton.collapse();
        if (eventListener != null) {
            eventListener.onOptionSelected(key);
        }
    }

    @Override
    public final void onExpanded() {
        // ShowAnimatorListener makes the overlay visible at the start of the fade-in.
        hoverView.animate().alpha(1.0f).setListener(new ShowAnimatorListener(this)).start();
    }

    @Override
    public final void onCollapsed() {
        // The fade-out waits 150 ms, and HideAnimatorListener sets the overlay GONE only when it
        // ends.
        hoverView.animate().alpha(0.0f).setStartDelay(150).setListener(new HideAnimatorListener(this)).start();
    }
    //end fab events

    //seek view events
    @Override
    public final void onSeekStarted() {
        if (eventListener != null) {
            // Starting a seek is reported as a click on the player area; the new position is
            // reported only when the seek stops.
            eventListener.onPlayerAreaClicked();
        }
    }

    @Override
    public final void onSeekStopped(SeekView view) {
        if (eventListener != null) {
            eventListener.onSeekChanged(view);
        }
    }
    //end seek view events

    //public methods
    public void setMaxProgress(int max) {
        playbackProgress.setMax(max);
    }

    public final void showPauseButton() {
        playPauseButton.setImageResource(R.drawable.ic_pause);
    }

    public void setEventListener(PlayerEventListener l) {
        eventListener = l;
    }

    public final void setRingtone(Ringtone r) {
        titleView.setText(r.title);
        categoryView.setText(r.category);
    }

    public final void reset() {
        // Options stay disabled and the progress shows the indeterminate sweep; nothing in this
        // method turns them back on.
        optionsButton.setEnabled(false);
        playbackProgress.setProgress(0);
        playbackProgress.startIndeterminate();
    }
    //end public methods

    private void initViews() {
        // Inflating into this view has to come first, because every findViewById below looks up
        // its children.
        inflate(getContext(), R.layout.view_ringtone_player, this);

        optionsButton = (ExtendedFloatingActionButton) findViewById(R.id.options_btn);
        // Key 3 (ringtone) is offered only on devices with telephony, while keys 1, 2 and 0 are
        // always added; these keys reach onOptionSelected.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            optionsButton.addButton(3, R.drawable.ic_ringtone, R.string.set_ringtone);
        }
        optionsButton.addButton(1, R.drawable.ic_alarm, R.string.set_alarm);
        optionsButton.addButton(2, R.drawable.ic_notification, R.string.set_notification);
        optionsButton.addButton(0, R.drawable.ic_download, R.string.download);
        // Registers this view for the options button's expand, collapse and click events.
        optionsButton.setEventsListener(this);
        hoverView = findViewById(R.id.hover_view);
        hoverView.setOnClickListener(new HoverClickListener(this));

        titleView = (TextView) findViewById(R.id.ringtone_title);
        categoryView = (TextView) findViewById(R.id.ringtone_category);
        playPauseButton = (ImageButton) findViewById(R.id.play_pause_btn);
        playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

        playbackProgress = (SeekView) findViewById(R.id.playback_progress);
        playbackProgress.setOnSeekBarChangeListener(this);
    }
}
