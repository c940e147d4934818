package com.renvedor.surattalak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Audio61800 opened from the launcher, with the real AudioService, AudioCacheService and playlist manager. */
@RunWith(RobolectricTestRunner.class)
public class Audio61800Test {
    private static final String P = "com.renvedor.surattalak.";
    private static final String FOLDER = "Audio61800/playlist_464304_378700_61800";
    private Application app;
    private ServiceController<AudioService> audioController;
    private AudioService audio;
    private Audio61800_PlaylistManager manager;
    private Audio61800 activity;
    private int startId;
    /** Started intents that reach neither the manager nor AudioService. */
    private final List<Intent> others = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (String name : new String[] {"track1.wav", "track2.wav"}) {
            try (AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/" + name)) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
                        new MediaInfo(65000, 10));
            }
        }
        audioController = Robolectric.buildService(AudioService.class).create();
        audio = audioController.get();
        manager = Robolectric.buildService(Audio61800_PlaylistManager.class).create().get();
        // The screen binds AudioService with its START intent. It never binds AudioCacheService
        // (audioCacheConnection is never used), so downloads and deletes go out as intents.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), audio.onBind(null));

        // The launcher starts MainActivity; its Audio61800 row starts the screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView rows = main.findViewById(android.R.id.list);
        int row = MainActivity.indexOf("Audio61800");
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(P + "Audio61800", started.getComponent().getClassName());
        activity = Robolectric.buildActivity(Audio61800.class, started).setup().get();
        run();
    }

    /** Delivers the started intents as Android would: to the playlist manager or to AudioService; keeps the rest. */
    private void run() {
        for (int pass = 0; pass < 10; pass++) {
            idle(0);
            Intent next;
            boolean any = false;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                any = true;
                String cls = next.getComponent().getClassName();
                if (cls.equals(Audio61800_PlaylistManager.class.getName())) {
                    manager.onHandleIntent(next);
                } else if (cls.equals(AudioService.class.getName())) {
                    audioController.withIntent(next).startCommand(0, ++startId);
                } else {
                    others.add(next);
                }
            }
            if (!any) break;
        }
        idle(10);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        run();
    }

    private int drawable(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsPlaysPausesSkipsSwitchesModesAndShowsAbout() {
        ListView list = activity.getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Track One", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertTrue(audio.getPlaylist().matches(activity.playlist));

        // The first load finds the service idle, so the screen starts track 0 by itself (refreshList).
        assertEquals(PlaybackState.Playing, audio.getState());
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.getState());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, audio.getState());
        assertEquals("Track One", audio.getCurrentItem().getTitle());
        assertTrue(text(R.id.track_title), text(R.id.track_title).contains("Track One"));
        assertEquals("1:05", text(R.id.time_total));

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.getState());

        click(R.id.next);
        assertEquals("Track Two", audio.getCurrentItem().getTitle());
        assertEquals(1, audio.getPlaylist().getCurrentIndex());

        assertEquals(R.drawable.ic_indicator_shuffle_off, drawable(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_off, drawable(R.id.indicator_repeat));
        // each menu entry, the indicator it sets and what the service's playlist then holds
        Object[][] modes = {
            {R.id.shuffle_mode_on, R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on, PlayOrder.SHUFFLE},
            {R.id.shuffle_mode_off, R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_off, PlayOrder.SEQUENTIAL},
            {R.id.repeat_mode_single, R.id.indicator_repeat, R.drawable.ic_indicator_repeat_one, RepeatMode.ONE_TRACK},
            {R.id.repeat_mode_all, R.id.indicator_repeat, R.drawable.ic_indicator_repeat_all, RepeatMode.ALL_TRACKS},
        };
        for (Object[] m : modes) {
            shadowOf(activity).clickMenuItem((Integer) m[0]);
            assertEquals(m[2], drawable((Integer) m[1]));
            assertEquals(m[3], m[3] instanceof PlayOrder ? audio.getPlaylist().getPlayOrder() : audio.getPlaylist().getRepeatMode());
        }

        shadowOf(activity).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertNotNull(about);
        assertTrue(about.isShowing());
    }

    @Test
    public void everyContextMenuEntryReachesItsService() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = activity.getListView();
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0));
        // The menu offers track info, ringtone, notification, alarm and share; the handler also
        // knows play (14), download (12) and delete (19), which the screen never adds.
        menu.add(14, 0, 0, "play");
        // Only a remote track is cacheable: download and delete take row 2.
        menu.add(12, 2, 0, "download");
        menu.add(19, 2, 0, "delete");
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            groups.add(item.getGroupId());
            assertTrue(activity.onContextItemSelected(item));
            run();
            if (item.getGroupId() == 6) {
                // track info: a dialog shows, for the fetch or its result
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
        }
        assertEquals(List.of(6, 1, 2, 3, 4, 14, 12, 19), groups);

        // ringtone, notification, alarm: SetRingtoneService with the type
        List<Integer> types = new ArrayList<>();
        List<String> cacheActions = new ArrayList<>();
        for (Intent i : others) {
            if (i.getComponent().getClassName().equals(SetRingtoneService.class.getName())) {
                types.add(i.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));
                assertEquals("Track One", ((AudioItem) i.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).getTitle());
            } else if (i.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                cacheActions.add(i.getAction() + " " + i.getStringExtra(P + "extra.FROM_URI"));
            }
        }
        assertEquals(List.of(RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM), types);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Track One"));
        assertEquals(PlaybackState.Playing, audio.getState());
        assertEquals("Track One", audio.getCurrentItem().getTitle());
        String uri = activity.playlist.getItemUri(2);
        assertEquals(List.of(P + "AudioCache.action.DOWNLOAD " + uri, P + "AudioCache.action.DELETE " + uri), cacheActions);
    }
}
