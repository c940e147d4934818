package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The screens of issue #10, each opened from the launcher with the real AudioService bound: it
 * lists its own tracks, plays one, seeks, shows the track-info dialog, and its cache-refresh task
 * brings the cache statuses in line with the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {
    private static final String P = "com.renvedor.surattalak.";
    private Application app;
    private ServiceController<AudioService> controller;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Background work runs on the test thread; results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        controller = Robolectric.buildService(AudioService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), controller.get().onBind(start));
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private DataSource asset(String folder, String name) throws Exception {
        try (AssetFileDescriptor fd = app.getAssets().openFd(folder + "/" + name)) {
            return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
    }

    /** Starts the launcher, taps the screen's row and starts the intent that tap sent. */
    private <T extends Activity> T openFromLauncher(Class<T> screen) throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        int row = MainActivity.indexOf(screen.getSimpleName());
        assertNotEquals(-1, row);
        ListView rows = launcher.getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        deliverToServices();
        return activity;
    }

    /**
     * Delivers the intents the screen started, as Android would: to AudioService, and to the
     * screen's playlist manager (an IntentService, its work run here), until none is left.
     */
    private void deliverToServices() throws Exception {
        idle(0);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle(10)) {
            Class<?> target = Class.forName(i.getComponent().getClassName());
            if (target == AudioService.class) {
                controller.withIntent(i).startCommand(0, ++startId);
            } else if (target.getSimpleName().endsWith("_PlaylistManager")) {
                IntentService manager = (IntentService) Robolectric.buildService(target.asSubclass(IntentService.class)).create().get();
                Method handle = target.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, i);
            }
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The context menu's track-info entry for a row: group 6, the row as its id. */
    private static RoboMenuItem trackInfoEntry(int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        return item;
    }

    @Test
    public void audio61799PlaysSeeksShowsTrackInfoAndRefreshesTheCache() throws Exception {
        String folder = "Audio61799/playlist_464304_378700_61799";
        ShadowMediaPlayer.addMediaInfo(asset(folder, "track1.wav"), new MediaInfo(3000, 10));
        ShadowMediaMetadataRetriever.addMetadata(asset(folder, "track1.wav"),
                android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");

        Audio61799 screen = openFromLauncher(Audio61799.class);
        assertSame(controller.get(), screen.audioService);

        // its own tracks, from its own arrays and folder
        ListView list = screen.getListView();
        assertEquals(asList(app.getResources().getStringArray(R.array.Audio61799_track_titles)), titles(list));
        assertEquals(folder, screen.playlist.getFolder());

        // plays the first track
        shadowOf(app).clearStartedServices();
        list.performItemClick(list.getChildAt(0), 0, 0);
        deliverToServices();
        assertTrue(screen.audioService.isPlaying());
        assertTrue(screen.playlist.matches(screen.audioService.getPlaylist()));
        assertEquals("Track One", screen.audioService.getCurrentItem().getTitle());

        // seeks with the seek bar
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        idle(0);
        assertEquals(1500, screen.audioService.getPosition(), 20);
        assertEquals(TimeFormatter.format(1500), ((TextView) screen.findViewById(R.id.time_current)).getText().toString());

        // opens the track-info dialog from the context menu
        screen.onContextItemSelected(trackInfoEntry(0));
        idle(0);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone Maker", screen.trackInfoArtist);
        assertEquals("track1.wav", screen.trackInfoDescription);

        // the cache-refresh task: the playing track is marked PLAYING, a stale PLAYING one STOPPED
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        screen.audioCacheService = cache;
        cache.setItemStatus("track2.wav", ItemStatus.PLAYING);
        CacheRefreshTask5 task = new CacheRefreshTask5();
        task.audio = screen;
        task.execute();
        idle(0);
        assertEquals(ItemStatus.PLAYING, cache.getItem("track1.wav").getStatus());
        assertEquals(ItemStatus.STOPPED, cache.getItem("track2.wav").getStatus());
    }

    @Test
    public void audio61799PausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61799.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void audio61799ContextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61799.class).contextMenuEntriesReachTheirServices();
    }
}
