package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
 * Audio61796 opened from the launcher with the real AudioService bound: its own tracks, playing
 * one, seeking, its track-info dialog, and its cache-refresh task.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio61796Test {
    private static final String P = "com.renvedor.surattalak.";
    private static final String FOLDER = "Audio61796/playlist_464304_378700_61796";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> controller;
    private int startId;

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private DataSource asset(String name) throws Exception {
        try (AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/" + name)) {
            return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
    }

    /** Delivers the started intents to AudioService and to the screen's playlist manager. */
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

    @Test
    public void opensFromTheLauncherPlaysSeeksShowsTrackInfoAndRefreshesTheCache() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Background work runs on the test thread; results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.addMediaInfo(asset("track1.wav"), new MediaInfo(3000, 10));
        ShadowMediaMetadataRetriever.addMetadata(asset("track1.wav"),
                android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        controller = Robolectric.buildService(AudioService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), controller.get().onBind(start));

        // the launcher's Audio61796 row starts the screen
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        int row = MainActivity.indexOf("Audio61796");
        assertNotEquals(-1, row);
        ListView rows = launcher.getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio61796.class.getName(), intent.getComponent().getClassName());
        Audio61796 screen = Robolectric.buildActivity(Audio61796.class, intent).setup().get();
        deliverToServices();
        assertSame(controller.get(), screen.audioService);

        // its own tracks, from its own arrays and folder
        ListView list = screen.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(asList(app.getResources().getStringArray(R.array.Audio61796_track_titles)), titles);
        assertEquals(4, titles.size());
        assertEquals(FOLDER, screen.playlist.getFolder());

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

        // opens the track-info dialog from the context menu entry (group 6, the row as its id)
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        idle(0);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(screen.showingTrackInfo);
        assertNull(screen.trackInfoTask);
        assertEquals("Track One", screen.trackInfoTitle);
        assertEquals("Tone Maker", screen.trackInfoArtist);
        assertEquals("track1.wav", screen.trackInfoFile);
        assertEquals("Tone Maker", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("track1.wav", ((TextView) info.findViewById(R.id.description_text)).getText().toString());

        // the cache-refresh task: the playing track is marked PLAYING, a stale PLAYING one STOPPED
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        screen.cacheService = cache;
        cache.setItemStatus("track2.wav", ItemStatus.PLAYING);
        CacheRefreshTask3 task = new CacheRefreshTask3();
        task.audio = screen;
        task.execute();
        idle(0);
        assertEquals(ItemStatus.PLAYING, cache.getItem("track1.wav").getStatus());
        assertEquals(ItemStatus.STOPPED, cache.getItem("track2.wav").getStatus());
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61796.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61796.class).contextMenuEntriesReachTheirServices();
    }
}
