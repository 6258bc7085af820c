/*
 * Tests the player on the ROCK list. A tap starts DownloadFilesService, which the test runs by
 * hand because Robolectric only records started services; the fragment's player then prepares and
 * plays the saved file. ShadowMediaPlayer is given the file's duration before playback, so prepare
 * succeeds and seek positions are in milliseconds. setUp empties the storage folder so that no
 * saved file carries over, then opens the list and waits until both rows are bound. The tests
 * cover the controls, audio focus and noisy broadcasts, recreation, failed and cut downloads, and
 * reuse of files already saved.
 */
package com.brivirel.ringtones.categories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivirel.ringtones.activity.RingtonesActivity;
import com.brivirel.ringtones.adapter.RingtoneAdapter;
import com.brivirel.ringtones.data.Ringtone;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.service.DownloadFilesService;
import com.brivirel.ringtones.util.FileUtils;
import com.brivirel.ringtones.view.player.PlayerState;
import com.brivirel.ringtones.view.player.RingtonePlayerView;
import com.ringtonesapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class RingtonePlayerTest {

    private Application app;
    private List<String> log;
    private ActivityController<RingtonesActivity> controller;
    private RecyclerView list;
    private File drumFill;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log = AppRun.prepare(app, SpiceNetworkService.class);
        // listFiles gives null when the folder is missing or unreadable, and the loop guard treats
        // that as nothing to delete.
        File[] saved = FileUtils.getStorageDirectory(app).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) saved[i].delete();
        // The path where the first row's download is expected to land, used for media info,
        // existence and byte checks.
        drumFill = new File(FileUtils.getStorageDirectory(app), "Drum Fill.wav");
        controller = Robolectric.buildActivity(RingtonesActivity.class,
                new Intent(app, RingtonesActivity.class).putExtra("category_name", "ROCK")).setup();
        list = controller.get().findViewById(R.id.ringtones_recycler);
        assertTrue(AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 20000));
    }

    /**
     * Looked up on every call, because recreation replaces the fragment.
     */
    private CategoryFragment fragment() {
        return (CategoryFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row and runs the download the tap starts, as the system runs the service. */
    private void tapAndDownload(int position) {
        // Cleared first so that getNextStartedService returns the service this tap starts, not an
        // older one.
        shadowOf(app).clearStartedServices();
        row(position).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadFilesService.class.getName(), download.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs the download as the system would after
        // startService.
        Robolectric.buildService(DownloadFilesService.class, download).create().startCommand(0, 1);
    }

    private void playDrumFill(int millis) throws Exception {
        // MediaInfo gives this path a duration in milliseconds and no preparation delay; it must
        // be registered before the player sets the path as its source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(drumFill.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        tapAndDownload(0);
        // Playback starts only after the download writes the file and the player prepares it,
        // hence the long wait.
        assertTrue(AppRun.idleUntil(() -> fragment().player.state == PlayerState.MP_STARTED, 20000));
    }

    private static int icon(RingtonePlayerView player) {
        // Identifies the play/pause icon by the resource id its drawable was created from.
        return shadowOf(player.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappedRingtoneIsDownloadedPlayedPausedAndSought() throws Exception {
        playDrumFill(2000);
        // The request line shows the file came from the server, and the saved bytes must equal the
        // served file read from disk under stubserver.base.
        assertTrue(log.contains("GET ringtones-api.example /files/rock/Drum_Fill.wav "));
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubserver.base", "."),
                "stubs/content/ringtones/rock/Drum_Fill.wav").toPath()), Files.readAllBytes(drumFill.toPath()));
        assertTrue(shadowOf(fragment().player.mediaPlayer).isReallyPlaying());
        RingtonePlayerView player = controller.get().findViewById(R.id.player_view);
        // A short idle lets the player view finish showing before its visibility is read.
        AppRun.idleUntil(() -> false, 300);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(R.drawable.ic_pause, icon(player));
        // Only the playing row shows its playing indicator.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.playing_state_view).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.playing_state_view).getVisibility());

        player.playPauseButton.performClick();
        assertSame(PlayerState.MP_PAUSED, fragment().player.state);
        assertEquals(R.drawable.ic_play, icon(player));

        // A touch at the middle of the bar seeks to half the 2 s sound.
        View bar = player.playbackProgress;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
        // Idling lets the seek finish before the position is read.
        AppRun.idleUntil(() -> false, 100);
        assertEquals(1000, fragment().player.mediaPlayer.getCurrentPosition());

        player.playPauseButton.performClick();
        assertSame(PlayerState.MP_STARTED, fragment().player.state);
        // ACTION_AUDIO_BECOMING_NOISY, the broadcast for unplugged headphones, must pause playback
        // and switch the icon back to play.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppRun.idleUntil(() -> false, 100);
        assertSame(PlayerState.MP_PAUSED, fragment().player.state);
        assertEquals(R.drawable.ic_play, icon(player));

        // Back first closes the open options menu, then leaves.
        player.optionsButton.mainButton.performClick();
        controller.get().onBackPressed();
        // After the first back the menu must be closed and the activity still open; the second
        // back finishes it.
        assertFalse(player.optionsButton.expanded || controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void playbackPausesOnFocusLossResumesOnGainAndGoesOnThroughRecreation() throws Exception {
        // A 60-second sound keeps playback going through the focus changes and recreations below.
        playDrumFill(60000);
        // The listener comes from the player's last focus request, so the test calls it as the
        // system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Idling the main looper after each focus change lets posted state changes land before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(PlayerState.MP_PAUSED, fragment().player.state);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(PlayerState.MP_STARTED, fragment().player.state);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the player slides in
        // Recreation must not stop playback; the new view must sit at rest with the pause icon and
        // the same title.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(PlayerState.MP_STARTED, fragment().player.state);
        RingtonePlayerView player = controller.get().findViewById(R.id.player_view);
        assertEquals(0f, player.getTranslationY(), 0f);
        assertEquals(R.drawable.ic_pause, icon(player));
        assertEquals("Drum Fill", ((TextView) player.findViewById(R.id.ringtone_title)).getText().toString());

        // Paused by unplugged headphones, it stays paused through the next recreation.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(PlayerState.MP_PAUSED, fragment().player.state);
    }

    @Test
    public void failedDownloadShowsAnErrorAndPlayRetriesItAndSavedFilesAreReused() throws Exception {
        // A tap right after the list is replaced, before its next layout, plays nothing.
        View stale = row(0);
        // After notifyDataSetChanged the old row has no valid position until the next layout, and
        // its click must start no service.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(app).clearStartedServices();
        stale.performClick();
        assertNull(shadowOf(app).getNextStartedService());
        // Waits for the relayout, so later row lookups find bound holders.
        AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);

        ((RingtoneAdapter) list.getAdapter()).ringtones.get(1).link = "http://ringtones-api.example/files/rock/Missing.wav";
        tapAndDownload(1);
        assertTrue(AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        assertEquals(app.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
        RingtonePlayerView player = controller.get().findViewById(R.id.player_view);
        // With no file, the options button stays disabled and nothing is saved under the second
        // row's name.
        assertFalse(player.optionsButton.mainButton.isEnabled());
        assertFalse(new File(FileUtils.getStorageDirectory(app), "Power Chord.wav").exists());
        // Play after a failed download retries it, starting the service again with the same
        // download id, 5.
        player.playPauseButton.performClick();
        assertEquals(5, shadowOf(app).getNextStartedService().getIntExtra("download_id", -1));

        // A file already in the folder is played without asking the server again.
        Files.write(drumFill.toPath(), new byte[]{1, 2, 3});
        int requests = log.size();
        playDrumFill(2000);
        // An unchanged log size means no request went out, and the three bytes must not be
        // overwritten.
        assertEquals(requests, log.size());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(drumFill.toPath()));

        // After a playback error the file is prepared again before it plays.
        shadowOf(fragment().player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertSame(PlayerState.MP_IDLE, fragment().player.state);
        shadowOf(app).clearStartedServices();
        // Play from MP_IDLE goes through DownloadFilesService again rather than resuming the
        // failed player.
        player.playPauseButton.performClick();
        assertEquals(DownloadFilesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void downloadCutMidwayIsFetchedWholeOnTheNextTry() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(drumFill.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A one-connection server on a free loopback port sends a chunked reply with a single
        // 4-byte chunk and no closing chunk, so the download is cut when the socket closes.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads request header lines up to the blank line that ends them before
                    // replying.
                    while (!request.readLine().isEmpty()) { }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nRIFF\r\n".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            Ringtone ringtone = ((RingtoneAdapter) list.getAdapter()).ringtones.get(0);
            String link = ringtone.link;
            // Only this ringtone's link is sent to the local server, and it is put back once the
            // failure shows.
            ringtone.link = "http://127.0.0.1:" + cut.getLocalPort() + "/Drum_Fill.wav";
            tapAndDownload(0);
            assertTrue(AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
            // No file is left under the final name after a cut download, so a partial file is
            // never taken as saved.
            assertFalse(drumFill.exists());
            ringtone.link = link;
        }
        // The server socket is closed by now; play retries with the original link.
        shadowOf(app).clearStartedServices();
        ((RingtonePlayerView) controller.get().findViewById(R.id.player_view)).playPauseButton.performClick();
        Robolectric.buildService(DownloadFilesService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(AppRun.idleUntil(drumFill::exists, 20000));
        // The retried file must match the served file byte for byte, not the 4 bytes from the cut
        // reply.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubserver.base", "."),
                "stubs/content/ringtones/rock/Drum_Fill.wav").toPath()), Files.readAllBytes(drumFill.toPath()));
    }
}
