/*
 * Plays a selected ringtone in a bottom player view and can hand the ringtone to
 * SetRingtoneIntentService. playRingtone slides the player in, stops the old playback and asks
 * DownloadFilesService for the file. RingtonesResultReceiver reports back through onRingtoneReady
 * or onRingtoneFailed, and onRingtoneReady starts playback on RingtoneAudioPlayer, whose callbacks
 * update the player view. Setting a tone stores the chosen type, then checks the storage
 * permission and, from Android M on for non-zero types, the write-settings permission. The
 * instance is retained, so the player and ringtone survive rotation while the views are rebuilt.
 */
package com.brivirel.ringtones.categories;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivirel.ringtones.data.Ringtone;
import com.brivirel.ringtones.receiver.RingtonesResultListener;
import com.brivirel.ringtones.receiver.RingtonesResultReceiver;
import com.brivirel.ringtones.service.DownloadFilesService;
import com.brivirel.ringtones.service.SetRingtoneIntentService;
import com.brivirel.ringtones.util.FileUtils;
import com.brivirel.ringtones.view.player.PlaybackCallback;
import com.brivirel.ringtones.view.player.PlayerEventListener;
import com.brivirel.ringtones.view.player.PlayerState;
import com.brivirel.ringtones.view.player.RingtoneAudioPlayer;
import com.brivirel.ringtones.view.player.RingtonePlayerView;
import com.brivirel.ringtones.view.progress.SeekView;
import com.brivirel.ringtones.wallpapers.ItemChecker;
import com.flurry.android.FlurryAgent;
import com.ringtonesapp.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class RingtonePlayerFragment extends Fragment implements ConfirmListener, RingtonesResultListener, PlaybackCallback, PlayerEventListener, ItemChecker {

    private RingtonePlayerView playerView;
    /**
     * The ringtone loaded in the player; subclasses read it, and it stays null until playRingtone
     * first runs.
     */
    protected Ringtone ringtone;

    /**
     * The option index from onOptionSelected, passed as the type to SetRingtoneIntentService; 0
     * skips the write-settings check.
     */
    private int ringtoneType;

    private View rootView;
    /**
     * A resume request: set when playback should start once the player is prepared or the view is
     * rebuilt, and cleared when playback actually starts.
     */
    private boolean wasPlaying;

    /**
     * Created once in onCreate from the application context, so the retained instance keeps it
     * across activity recreation until onDestroy releases it.
     */
    RingtoneAudioPlayer player;

    private RingtonesResultReceiver downloadReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both receivers are registered here and unregistered in onDetach, so they are active only
        // while the fragment is attached.
        downloadReceiver = new RingtonesResultReceiver(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver,
                new IntentFilter("com.brivirel.ringtones.receiver.RingtonesResultReceiver.BROADCAST"));

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The becoming-noisy broadcast comes from the system, for example when headphones are
        // unplugged, so it is registered on the context rather than on the local broadcast
        // manager.
        getContext().registerReceiver(noisyReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps player, ringtone and wasPlaying across configuration changes; only the
        // views are recreated.
        setRetainInstance(true);
        player = new RingtoneAudioPlayer(getContext().getApplicationContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ringtones, container, false);
        rootView = view;
        playerView = (RingtonePlayerView) rootView.findViewById(R.id.player_view);
        playerView.setEventListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the player only when a ringtone survived in the retained instance and the
        // player was fully shown (translationY 0) when state was saved.
        if (ringtone != null && savedInstanceState != null) {
            boolean showedPlayer = savedInstanceState.getBoolean("player_showed");
            if (showedPlayer) {
                showPlayer();
                playerView.setRingtone(ringtone);
                if (PlayerState.MP_STARTED.equals(player.state))
                    playerView.showPauseButton();
            }
        }
    }

    @Override
    public void onStop() {
        // Pausing here and setting wasPlaying lets onDestroyView or onPlayerPrepared resume
        // playback later.
        if (PlayerState.MP_STARTED.equals(player.state)) {
            wasPlaying = true;
            player.pause();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView");
        // in case of rotation we will keep playing ringtone
        if (wasPlaying)
            player.play();

        // With playerView null, player callbacks that arrive before the next onCreateView skip
        // their view updates through their null checks.
        playerView = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("player_showed",
                playerView != null && playerView.getTranslationY() == 0);
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach");
        RingtonesResultReceiver receiver = downloadReceiver;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        // Clearing the listener drops the receiver's reference to this fragment once it is
        // detached.
        downloadReceiver.listener = null;
        getContext().unregisterReceiver(noisyReceiver);
        super.onDetach();
    }

    @Override
    public final boolean hasContent() {
        // Must only be called while the view exists, because playerView is null between
        // onDestroyView and the next onCreateView.
        return playerView.hasContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Timber.d("onDestroy");

        player.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 222 is the request code onConfirm uses for the write-settings screen; the result
            // code is ignored and canWrite is checked again, so nothing happens if access is still
            // denied.
            case 222:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getContext()))
                        setRingtone();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 3 is the storage permission request from onOptionSelected; a denial shows the snackbar
        // that links to app settings.
        if (requestCode != 3)
            return;
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            requestSetRingtone();
        else
            showPermissionSnackbar();
    }

    @Override
    public final void onPlayPauseClicked() {
        // In MP_IDLE no file is loaded into the player, so play starts a fresh download instead of
        // toggling.
        if (PlayerState.MP_IDLE.equals(player.state)) {
            playerView.reset();
            downloadRingtone(ringtone);
        } else {
            player.togglePlaying();
        }
    }

    @Override
    public final void onPlayerAreaClicked() {
        // suspended is set when the user touches the player area and cleared in onSeekChanged,
        // bracketing a user seek.
        player.suspended = true;
    }

    @Override
    public final void onSeekChanged(final SeekView seekView) {
        player.suspended = false;
        player.seek(seekView.getProgress());
    }

    @Override
    public final void onOptionSelected(int which) {
        this.ringtoneType = which;
        // Writing the tone needs external storage: if granted it continues, if a rationale is due
        // it shows the settings snackbar, and otherwise it shows the system prompt with request
        // code 3.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            requestSetRingtone();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionSnackbar();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        }
    }

    @Override
    public final void onPlayerPrepared() {
        // Consumes a resume request left by playRingtone with autoPlay true or by onStop.
        if (wasPlaying)
            player.play();
        if (playerView != null)
            playerView.setMaxProgress(player.mediaPlayer.getDuration());
    }

    @Override
    public final void onPlaybackStarted() {
        if (playerView != null)
            playerView.showPauseButton();

        ringtone.setPlaybackState(Ringtone.PlaybackState.PLAYING);
        // Clears the resume request so a later prepare or view rebuild does not restart playback
        // the user has paused.
        wasPlaying = false;
    }

    @Override
    public final void onPlaybackStopped() {
        if (playerView != null)
            playerView.playPauseButton.setImageResource(R.drawable.ic_play);

        ringtone.setPlaybackState(Ringtone.PlaybackState.PAUSED);
    }

    @Override
    public final void onPositionChanged(int position) {
        if (playerView != null)
            playerView.playbackProgress.setProgress(position);
    }

    @Override
    public final void onRingtoneReady(int id, final String path) {
        Timber.d("onRingtoneDownloadSuccess %s", path);
        // Download results carry the id they were started for, so results for a ringtone the user
        // has switched away from are dropped.
        if (ringtone == null || ringtone.ringtoneId != id) return;

        if (playerView != null) {
            playerView.optionsButton.setEnabled(true);
            playerView.playbackProgress.stopIndeterminate();
        }
        if (path != null) {
            try {
                player.startPlayback(path);
            } catch (IOException e) {
                Timber.v(e, "error");
                // A failure to start playback is reported the same way as a failed download.
                onRingtoneFailed(id);
            }
        }
    }

    @Override
    public final void onRingtoneFailed(int id) {
        if (ringtone == null || ringtone.ringtoneId != id) return;

        showToast(getString(R.string.error_loading));

        if (playerView != null) {
            playerView.playPauseButton.setImageResource(R.drawable.ic_play);
            playerView.optionsButton.setEnabled(false);
            playerView.playbackProgress.stopIndeterminate();
            playerView.playbackProgress.setEnabled(false);
        }
    }

    @Override
    public final void onEventSuccess(int eventType) {
        String message;
        // Event types 3, 1, 2 and 0 select the ringtone, alarm tone, notification tone and
        // download success messages.
        switch (eventType) {
            case 3:
                message = getString(R.string.set_ringtone_success);
                break;
            case 1:
                message = getString(R.string.set_alarm_tone_success);
                break;
            case 2:
                message = getString(R.string.set_notification_tone_success);
                break;
            case 0:
                message = getString(R.string.download_ringtone_success);
                break;
            default:
                message = null;
        }
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public final void onEventFailed() {
        showToast(getString(R.string.set_ringtone_error));
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // Opens this app's write-settings page; onActivityResult handles its return under request
        // code 222.
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivityForResult(intent, 222);
    }

    protected final void playRingtone(Ringtone ringtone, boolean autoPlay) {
        // With autoPlay false, as when restoring after recreation, the file is loaded but playback
        // does not start on prepare.
        this.wasPlaying = autoPlay;
        showPlayer();

        // The old playback stops and the previous ringtone goes back to IDLE before the new one
        // takes over as PAUSED until onPlaybackStarted.
        player.stop();

        if (this.ringtone != null)
            this.ringtone.setPlaybackState(Ringtone.PlaybackState.IDLE);

        this.ringtone = ringtone;
        this.ringtone.setPlaybackState(Ringtone.PlaybackState.PAUSED);
        playerView.setRingtone(this.ringtone);
        playerView.reset();

        downloadRingtone(this.ringtone);

        String name = ringtone.title;

        Map<String, String> params = new HashMap<>();
        params.put("ringtone_name", name);
        // Logs a listen event with the ringtone title as its only parameter.
        FlurryAgent.logEvent("listen_ringtone", params);
    }

    /**
     * Hook for subclasses, called by PlayerAnimationListener when the show animation ends.
     */
    protected void onPlayerShown() {
        // no-op
    }

    private void downloadRingtone(Ringtone ringtone) {
        DownloadFilesService.startDownload(getContext(), ringtone.ringtoneId, ringtone.getFileName(), ringtone.link);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestSetRingtone() {
        // Type 0, versions before M, or already-granted write access go straight to setRingtone;
        // otherwise a confirm dialog leads to onConfirm, and commitAllowingStateLoss lets it be
        // added even after state has been saved.
        if (this.ringtoneType == 0
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.System.canWrite(getContext())) {
            setRingtone();
        } else {
            ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(
                    getString(R.string.permission_required_title),
                    getString(R.string.permission_required_message),
                    getString(R.string.set),
                    getString(android.R.string.cancel));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(confirmDialog, "permission_dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    private void setRingtone() {
        // Builds the path from the storage directory and the same getFileName value passed to the
        // download request.
        final String filename = FileUtils.getStorageDirectory(getContext()).getPath()
                + "/" + ringtone.getFileName();
        Timber.d("setRingtone %s", filename);

        SetRingtoneIntentService.startSetRingtone(getContext(), ringtone, filename, this.ringtoneType);
    }

    private void showToast(String title) {
        Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
    }

    private void showPermissionSnackbar() {
        Snackbar.make(rootView, R.string.permission_required_title, Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_settings_action, new SettingsClickListener(this))
                .show();
    }

    private void showPlayer() {
        // A translationY of 0 means the player is already shown, so no second animation starts;
        // otherwise it is made visible and animated in, ending in onPlayerShown.
        if (playerView.getTranslationY() == 0) return;
        playerView.setVisibility(View.VISIBLE);
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.animator_show);
        animator.setTarget(playerView);
        animator.addListener(new PlayerAnimationListener(this));
        animator.start();
    }

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses as onStop does, so playback goes quiet when audio output changes, but leaves
            // no resume request: the sound stays paused until the user plays it again.
            if (PlayerState.MP_STARTED.equals(player.state)) {
                wasPlaying = false;
                player.pause();
            }
        }
    };

}
