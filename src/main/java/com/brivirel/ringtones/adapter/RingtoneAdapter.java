/*
 * Shows ringtones as rows with title, category, optional duration and a playback indicator.
 * setRingtones replaces the list and refreshes every row, and clicks come back through
 * onItemClick, which hands the matching Ringtone to the listener. findById and indexOf let callers
 * locate a ringtone so they can change its playback state and rebind it.
 */
package com.brivirel.ringtones.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ringtones.data.Ringtone;
import com.brivirel.ringtones.view.PlayingStateView;
import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.List;

public final class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener {
    private OnItemSelectedListener<Ringtone> listener;
    public List<Ringtone> ringtones;

    public RingtoneAdapter(OnItemSelectedListener<Ringtone> listener) {
        this.listener = listener;
        ringtones = new ArrayList<>();
    }

    public void setRingtones(List<Ringtone> ringtones) {
        // The given list itself is stored, not a copy, so the caller must not change it without
        // notifying the adapter again.
        this.ringtones = ringtones;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false);
        return new RingtoneViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RingtoneViewHolder) {
            Ringtone ringtone = ringtones.get(position);
            RingtoneViewHolder ringtoneHolder = (RingtoneViewHolder) holder;

            ringtoneHolder.title.setText(ringtone.title);
            ringtoneHolder.category.setText(ringtone.category);
            // A null duration hides the view; e.g. 75 is formatted as "01:15".
            Integer duration = ringtone.duration;
            if (duration != null) {
                ringtoneHolder.duration.setText(RingtoneViewHolder.formatDuration(duration));
                ringtoneHolder.duration.setVisibility(View.VISIBLE);
            } else {
                ringtoneHolder.duration.setVisibility(View.GONE);
            }

            // IDLE hides the indicator; PLAYING restarts every bar; any other state calls
            // restartAnimations on the view.
            if (ringtone.playbackState == Ringtone.PlaybackState.IDLE) {
                ringtoneHolder.playingStateView.setVisibility(View.GONE);
            } else {
                ringtoneHolder.playingStateView.setVisibility(View.VISIBLE);
                if (ringtone.playbackState == Ringtone.PlaybackState.PLAYING) {
                    for (PlayingStateView.BarIndicator b : ringtoneHolder.playingStateView.bars) {
                        if (b != null) {
                            // A running animator is cancelled first, so a rebound row never has
                            // two animators driving the same bar.
                            if (b.animator != null && b.animator.isStarted()) {
                                b.animator.cancel();
                            }

                            b.targetLevel = 100;
                            // Each bar animates its "level" property to 100 over 200 ms,
                            // restarting forever, with the bar's repeatListener attached.
                            b.animator = ObjectAnimator.ofInt(b, "level", b.targetLevel);
                            b.animator.setRepeatMode(ValueAnimator.RESTART);
                            b.animator.setRepeatCount(ValueAnimator.INFINITE);
                            b.animator.setDuration(200);
                            b.animator.addListener(b.repeatListener);
                            b.animator.start();
                        }
                    }
                } else {
                    ringtoneHolder.playingStateView.restartAnimations();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public void onItemClick(int position) {
        listener.onItemSelected(ringtones.get(position));
    }

    /**
     * Linear search that returns the first ringtone with the id, or null when none matches.
     */
    public Ringtone findById(int id) {
        for (Ringtone ringtone : ringtones) {
            if (ringtone.ringtoneId == id) return ringtone;
        }
        return null;
    }

    public int indexOf(Ringtone ringtone) {
        // Matching uses Ringtone.equals and gives -1 when the ringtone is absent.
        return ringtones.indexOf(ringtone);
    }
}
