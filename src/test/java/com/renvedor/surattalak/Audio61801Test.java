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

/** Audio61801 opened from the launcher with the real AudioService bound: its own tracks, playing, track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio61801Test {
    private static final String P = "com.renvedor.surattalak.";
    private static final String FOLDER = "Audio61801/playlist_464304_378700_61801";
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

    /** Delivers the started intents to AudioService and to the playlist manager, until none is left. */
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
    public void opensFromLauncherListsItsTracksPlaysAndShowsTrackInfo() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        controller = Robolectric.buildService(AudioService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), controller.get().onBind(start));
        ShadowMediaPlayer.addMediaInfo(asset("track1.wav"), new MediaInfo(3000, 10));
        ShadowMediaMetadataRetriever.addMetadata(asset("track1.wav"),
                android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");

        // the launcher's Audio61801 row starts the screen
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        int row = MainActivity.indexOf("Audio61801");
        assertNotEquals(-1, row);
        ListView rows = launcher.getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(P + "Audio61801", intent.getComponent().getClassName());
        Audio61801 screen = Robolectric.buildActivity(Audio61801.class, intent).setup().get();
        deliverToServices();
        assertSame(controller.get(), screen.audioService);

        // its own four tracks
        ListView list = screen.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(4, titles.size());
        assertEquals(asList(app.getResources().getStringArray(R.array.Audio61801_track_titles)), titles);
        assertEquals(FOLDER, screen.playlist.getFolder());

        // plays the first track
        shadowOf(app).clearStartedServices();
        list.performItemClick(list.getChildAt(0), 0, 0);
        deliverToServices();
        assertEquals(PlaybackState.Playing, screen.audioService.getState());
        assertEquals("Track One", screen.audioService.getCurrentItem().getTitle());

        // the track-info entry of the context menu (group 6) opens the track-info dialog
        RoboMenuItem entry = new RoboMenuItem(0);
        entry.setGroupId(6);
        screen.onContextItemSelected(entry);
        idle(0);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone Maker", screen.trackInfoArtist);
        assertEquals("track1.wav", screen.trackInfoDescription);
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61801.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61801.class).contextMenuEntriesReachTheirServices();
    }
}
