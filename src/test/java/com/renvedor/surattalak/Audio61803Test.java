package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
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

/** Audio61803 opened from the launcher with the real AudioService bound: its tracks, playing one, seeking, its track-info dialog. */
@RunWith(RobolectricTestRunner.class)
public class Audio61803Test {
    private static final String P = "com.renvedor.surattalak.";
    private static final String FOLDER = "Audio61803/playlist_464304_378700_61803";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> controller;
    private int startId;

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
    public void opensFromTheLauncherListsItsTracksPlaysSeeksAndShowsTrackInfo() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/track1.wav")) {
            DataSource track1 = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            ShadowMediaPlayer.addMediaInfo(track1, new MediaInfo(3000, 10));
            ShadowMediaMetadataRetriever.addMetadata(track1,
                    android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        }
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        controller = Robolectric.buildService(AudioService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), controller.get().onBind(start));

        // the launcher's Audio61803 row starts the screen
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        int row = MainActivity.indexOf("Audio61803");
        assertNotEquals(-1, row);
        ListView rows = launcher.getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio61803.class.getName(), intent.getComponent().getClassName());
        Audio61803 screen = Robolectric.buildActivity(Audio61803.class, intent).setup().get();
        deliverToServices();
        assertSame(controller.get(), screen.audioService);

        // its own 4 tracks
        ListView list = screen.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(4, titles.size());
        assertEquals(asList(app.getResources().getStringArray(R.array.Audio61803_track_titles)), titles);
        assertEquals(FOLDER, screen.playlist.getFolder());

        // plays the first track
        shadowOf(app).clearStartedServices();
        list.performItemClick(list.getChildAt(0), 0, 0);
        deliverToServices();
        assertEquals(PlaybackState.Playing, screen.audioService.getState());
        assertEquals("Track One", screen.audioService.getCurrentItem().getTitle());

        // seeks with the seek bar: the service's position and the time text follow
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        idle(0);
        assertEquals(1500, screen.audioService.getPosition(), 20);
        assertEquals(TimeFormatter.format(1500), ((TextView) screen.findViewById(R.id.time_current)).getText().toString());

        // its track-info dialog, from the context menu's track-info entry (group 6, row 0)
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        assertTrue(screen.onContextItemSelected(info));
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(screen.showingTrackInfo);
        assertEquals("Track One", screen.trackInfoTitle);
        assertEquals("Tone Maker", screen.trackInfoArtist);
        assertEquals("track1.wav", screen.trackInfoDescription);
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61803.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61803.class).contextMenuEntriesReachTheirServices();
    }
}
