package com.brivirel.ringtones.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivirel.ringtones.view.PlayingStateView;
import com.ringtonesapp.R;

/**
 * Holder for a ringtone row. A click anywhere on the row reports its adapter position, if it has one.
 */
public final class RingtoneViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private OnItemClickListener listener;
    public TextView title;
    public TextView category;
    public TextView duration;
    public PlayingStateView playingStateView;

    public RingtoneViewHolder(View view, OnItemClickListener listener) {
        super(view);

        view.setOnClickListener(this);
        this.listener = listener;
        this.title = (TextView) view.findViewById(R.id.ringtone_title);
        this.category = (TextView) view.findViewById(R.id.ringtone_catergory);
        this.duration = (TextView) view.findViewById(R.id.ringtone_duration);
        this.playingStateView = (PlayingStateView) view.findViewById(R.id.playing_state_view);
    }

    @Override
    public void onClick(View v) {
        // A row whose list was just replaced has no position until the next layout.
        if (getAdapterPosition() != RecyclerView.NO_POSITION)
            listener.onItemClick(getAdapterPosition());
    }

    /**
     * Formats seconds as mm:ss, or as hh:mm:ss once an hour is reached. For example, 75 gives
     * "01:15" and 3725 gives "01:02:05".
     */
    public static String formatDuration(int time) {
        int hrs = time / 3600;
        int remainder = time % 3600;
        int mins = remainder / 60;
        int secs = remainder % 60;
        return hrs > 0 ? String.format("%02d:%02d:%02d", hrs, mins, secs) : String.format("%02d:%02d", mins, secs);
    }
}
