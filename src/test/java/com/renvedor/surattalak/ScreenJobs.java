package com.renvedor.surattalak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * A screen opened from the launcher with the real AudioService bound, the steps every screen's
 * test takes (its tracks, playing a row, seeking, its track-info dialog), and the jobs every
 * screen shares beside its own: the play, pause and next buttons, the shuffle and repeat entries
 * of the options menu with their indicators, About, Go to current track, Share, and each entry of
 * the track context menu.
 */
class ScreenJobs<T extends Activity> {
    private static final String P = "com.renvedor.surattalak.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<AudioService> controller;
    private int startId;
    final AudioService audio;
    private final ActivityController<T> activity;
    final T screen;
    /** Started intents that reach neither AudioService nor the playlist manager. */
    final List<Intent> others = new ArrayList<>();

    ScreenJobs(Class<T> type) throws Exception {
        this(type, screen -> { });
    }

    /** Hands the screen to opened as it shows, before its playlist arrives and anything plays. */
    ScreenJobs(Class<T> type, Consumer<T> opened) throws Exception {
        String name = type.getSimpleName();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String track : new String[] {"track1.wav", "track2.wav"}) {
            String folder = name + "/playlist_464304_378700_" + name.substring(5);
            try (AssetFileDescriptor fd = app.getAssets().openFd(folder + "/" + track)) {
                DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(65000, 10));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
            }
        }
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        controller = Robolectric.buildService(AudioService.class, start).create();
        audio = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(start));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        int row = MainActivity.indexOf(name);
        assertNotEquals(-1, row);
        ListView rows = launcher.getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(type, started).setup();
        screen = activity.get();
        opened.accept(screen);
        run();
    }

    /** Delivers the started intents as Android would, to AudioService and to the playlist manager; keeps the rest. */
    void run() throws Exception {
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
            } else {
                others.add(i);
            }
        }
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The titles the screen's list shows. */
    List<String> titles() {
        ListView list = screen.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps a row of the list. */
    void play(int row) throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(row), row, row);
        run();
    }

    /** Moves the seek bar as the user would: the service's position and the time text follow. */
    void seek(int millis) {
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, millis, true);
        idle(0);
        assertEquals(millis, audio.getPosition(), 20);
        assertEquals(TimeFormatter.format(millis), ((TextView) screen.findViewById(R.id.time_current)).getText().toString());
    }

    /** Selects the context menu's track-info entry (group 6, the row as its id); the dialog shows. */
    AlertDialog openTrackInfo(int row) {
        selectTrackInfo(row);
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Selects the first row's track info and turns the screen while that asset track's info is
     * still being got. The new screen prepares the dialog again, as Android restores it, before
     * its playlist is back; the info then shows on the new screen.
     */
    void turnsWhileGettingTrackInfo() throws Exception {
        selectTrackInfo(0);
        int getting = shadowOf(screen).getLastShownDialogId();
        T turned = activity.recreate().get();
        // Robolectric keeps no managed dialog across a recreate
        turned.showDialog(getting);
        run();
        assertNotEquals(getting, (int) shadowOf(turned).getLastShownDialogId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Selects the context menu's track-info entry: group 6, the row as its id. */
    private void selectTrackInfo(int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        assertTrue(screen.onContextItemSelected(item));
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        run();
    }

    private int drawable(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Plays the first row, pauses, plays on, skips to the next track, switches the modes and shows About. */
    void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        play(0);
        assertEquals(PlaybackState.Playing, audio.getState());
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.getState());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, audio.getState());
        assertEquals("Track One", audio.getCurrentItem().getTitle());
        click(R.id.next);
        assertEquals("Track Two", audio.getCurrentItem().getTitle());
        assertEquals(1, audio.getPlaylist().getCurrentIndex());

        // each menu entry, the indicator it sets and what the service's playlist then holds
        Object[][] modes = {
            {R.id.shuffle_mode_on, R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on, PlayOrder.SHUFFLE},
            {R.id.shuffle_mode_off, R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_off, PlayOrder.SEQUENTIAL},
            {R.id.repeat_mode_single, R.id.indicator_repeat, R.drawable.ic_indicator_repeat_one, RepeatMode.ONE_TRACK},
            {R.id.repeat_mode_all, R.id.indicator_repeat, R.drawable.ic_indicator_repeat_all, RepeatMode.ALL_TRACKS},
            {R.id.repeat_mode_off, R.id.indicator_repeat, R.drawable.ic_indicator_repeat_off, RepeatMode.OFF},
        };
        for (Object[] m : modes) {
            shadowOf(screen).clickMenuItem((Integer) m[0]);
            run();
            assertEquals(m[2], drawable((Integer) m[1]));
            assertEquals(m[3], m[3] instanceof PlayOrder ? audio.getPlaylist().getPlayOrder() : audio.getPlaylist().getRepeatMode());
        }

        shadowOf(screen).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertNotNull(about);
        assertTrue(about.isShowing());
    }

    /**
     * Selects each entry the screen builds for the first row's context menu (track info, ringtone,
     * notification, alarm, share) and sees each reach its service or the share chooser.
     */
    void contextMenuEntriesReachTheirServices() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = screen.findViewById(android.R.id.list);
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0));
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            groups.add(item.getGroupId());
            assertTrue(screen.onContextItemSelected(item));
            run();
        }
        assertEquals(List.of(6, 1, 2, 3, 4), groups);

        List<Integer> types = new ArrayList<>();
        for (Intent i : others) {
            assertEquals(SetRingtoneService.class.getName(), i.getComponent().getClassName());
            types.add(i.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));
            assertEquals("Track One", ((AudioItem) i.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).getTitle());
        }
        assertEquals(List.of(RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM), types);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(text, 2, text.split("Track One", -1).length); // the title, once
    }

    /**
     * Go to current track: a toast on the screen as it opens, before anything plays; with row 2
     * playing, the list selects row 2 and no toast shows. Stopped there, when the playlist comes
     * back from its manager in another order, that track stays current.
     */
    static <T extends Activity> void goesToTheCurrentTrack(Class<T> type) throws Exception {
        ScreenJobs<T> jobs = new ScreenJobs<>(type, screen -> {
            shadowOf(screen).clickMenuItem(R.id.goto_current_track);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        });
        ListView list = jobs.screen.findViewById(android.R.id.list);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((AudioItem) list.getAdapter().getItem(2)).getUri()), new MediaInfo(65000, 10));
        jobs.play(2);
        assertEquals("Remote Track", jobs.audio.getCurrentItem().getTitle());
        list.setSelection(0);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(jobs.screen).clickMenuItem(R.id.goto_current_track);
        jobs.idle(0);
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // stopped on Remote Track, the manager brings the playlist back in reverse order
        shadowOf(jobs.screen).clickMenuItem(R.id.stop);
        jobs.run();
        assertEquals(PlaybackState.Stopped, jobs.audio.getState());
        Playlist old = jobs.audio.getPlaylist();
        List<AudioItem> items = new ArrayList<>();
        for (int i = old.size() - 1; i >= 0; i--) {
            items.add(old.getItem(i));
        }
        Playlist reversed = new Playlist(old.getId(), old.getName(), old.getFolder(), old.getSubfolder(), old.getUrl(), old.getFormat(), old.getOwner(), items);
        for (Field field : Class.forName(type.getName() + "_PlaylistManager").getDeclaredFields()) {
            if (field.getType() == Playlist.class && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, reversed);
            }
        }
        jobs.app.sendBroadcast(new Intent(P + type.getSimpleName() + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(P + "PlaylistManager.extra.PLAYLIST_ID", old.getId()));
        jobs.idle(0);
        assertEquals("Remote Track", jobs.audio.getPlaylist().getCurrentItem().getTitle());
    }

    /**
     * Share in the options menu, tapped as the platform does it: the screen hands its provider the
     * intent of what plays now, and the provider's sub-menu opens, empty while no app takes it;
     * choosing a target there starts ACTION_SEND at it with the playing track's text.
     */
    void sharesThePlayingTrack() throws Exception {
        ShareActionProviderTest.registry().clear(); // a history outlives the test's application
        MenuBuilder menu = new MenuBuilder(screen);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
                return screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
            @Override public void onMenuModeChange(MenuBuilder m) { }
        });
        screen.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.share);
        assertTrue(menu.performItemAction(share, 0));
        assertEquals(0, share.getSubMenu().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.name = "org.example.notes.Send";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.packageName = notes.activityInfo.applicationInfo.packageName = "org.example.notes";
        notes.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        play(1);
        assertTrue(menu.performItemAction(share, 0));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Notes", share.getSubMenu().getItem(0).getTitle().toString());
        assertTrue(share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("org.example.notes/org.example.notes.Send", sent.getComponent().flattenToString());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(text, 2, text.split("Track Two", -1).length); // the title, once
    }
}
