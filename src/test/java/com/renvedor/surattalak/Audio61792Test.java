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

/** Audio61792 opened from the launcher with the real AudioService bound: its tracks, a play, its track-info dialog. */
@RunWith(RobolectricTestRunner.class)
public class Audio61792Test {
    private static final String P = "com.renvedor.surattalak.";
    private static final String FOLDER = "Audio61792/playlist_464304_378700_61792";
    private Application app;
    private ServiceController<AudioService> controller;
    private int startId;

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Delivers the started intents to AudioService and to the screen's playlist manager, until none is left. */
    private void deliverToServices() throws Exception {
        idle(0);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle(10)) {
            Class<?> target = Class.forName(i.getComponent().getClassName());
            if (target == AudioService.class) {
                controller.withIntent(i).startCommand(0, ++startId);
            } else if (target == Audio61792_PlaylistManager.class) {
                IntentService manager = Robolectric.buildService(Audio61792_PlaylistManager.class).create().get();
                Method handle = target.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, i);
            }
        }
    }

    @Test
    public void opensFromLauncherListsPlaysAndShowsTrackInfo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DataSource track1;
        try (AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/track1.wav")) {
            track1 = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
        ShadowMediaPlayer.addMediaInfo(track1, new MediaInfo(3000, 10));
        ShadowMediaMetadataRetriever.addMetadata(track1, android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        controller = Robolectric.buildService(AudioService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), controller.get().onBind(start));

        // the launcher's Audio61792 row starts the screen
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        int row = MainActivity.indexOf("Audio61792");
        assertNotEquals(-1, row);
        ListView rows = launcher.getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio61792.class.getName(), intent.getComponent().getClassName());
        Audio61792 screen = Robolectric.buildActivity(Audio61792.class, intent).setup().get();
        deliverToServices();
        assertSame(controller.get(), screen.service);

        // its own 4 tracks
        ListView list = screen.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(4, titles.size());
        assertEquals(asList(app.getResources().getStringArray(R.array.Audio61792_track_titles)), titles);
        assertEquals(FOLDER, screen.playlist.getFolder());

        // plays the first one
        shadowOf(app).clearStartedServices();
        list.performItemClick(list.getChildAt(0), 0, 0);
        deliverToServices();
        assertEquals(PlaybackState.Playing, screen.service.getState());
        assertEquals(titles.get(0), screen.service.getCurrentItem().getTitle());

        // its track-info dialog, from the context menu entry (group 6, the row as its id)
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone Maker", screen.trackInfoArtist);
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61792.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61792.class).contextMenuEntriesReachTheirServices();
    }
}
