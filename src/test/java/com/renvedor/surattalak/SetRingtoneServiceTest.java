/*
 * Runs SetRingtoneService's onHandleIntent directly on requests shaped like the ones the screens
 * send, and checks the one broadcast it answers with. A local asset track is followed from start
 * to finish: the default ringtone URI, its media store row and the bytes copied under the
 * ringtones folder. A stream track and unmounted storage each end in an ERROR broadcast whose
 * message names the sound type, and each leaves that type's default unset.
 */
package com.renvedor.surattalak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** SetRingtoneService run on the requests the screens send it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The service's prefix for extra and action names; each request extra and each expected action
     * below is this prefix plus a suffix.
     */
    private static final String P = "com.renvedor.surattalak.SetRingtoneService.";
    /**
     * The asset folder sent as AUDIO_FOLDER; the first test also opens track1.wav from it to
     * compare bytes with the copied file.
     */
    private static final String FOLDER = "Audio61791/playlist_464304_378700_61791";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is mounted before every test, so only the test that switches it to removed sees
        // it missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Handles the request as the service's worker thread would; gives the broadcast it sent. */
    private Intent handle(AudioItem item, int type) {
        Intent request = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "AUDIO_ITEM", item)
                .putExtra(P + "AUDIO_FOLDER", FOLDER)
                .putExtra(P + "RINGTONE_TYPE", type);
        // Calling onHandleIntent on the test thread means all the service's work, and its
        // broadcast, is done before the next line reads the broadcasts.
        Robolectric.setupService(SetRingtoneService.class).onHandleIntent(request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one answer per request: no broadcast, or an extra one, fails here.
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void assetTrackLandsInRingtonesAndBecomesTheDefaultRingtone() throws Exception {
        Intent answer = handle(new AudioItem("track1.wav", "Tone one", "", TrackType.LOCAL), RingtoneManager.TYPE_RINGTONE);
        // The error message extra is the assertion message, so a refused request shows the
        // service's reason instead of only the wrong action.
        assertEquals(answer.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE"), P + "RINGTONE_SET", answer.getAction());

        // The default ringtone must point at a media store row, which is then read for its file
        // path, title and ringtone flag.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        String path;
        try (Cursor row = app.getContentResolver().query(ringtone, new String[] { MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null)) {
            assertTrue(row.moveToFirst());
            path = row.getString(0);
            assertEquals("Tone one", row.getString(1));
            assertEquals(1, row.getInt(2));
        }
        // The media store names the file (Robolectric's fake adds a random suffix to the name).
        File file = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES), file.getParentFile());
        assertTrue(file.getName(), file.getName().startsWith("track1") && file.getName().endsWith(".wav"));
        try (InputStream asset = app.getAssets().open(FOLDER + "/track1.wav")) {
            // A byte-for-byte match shows that the whole asset was copied, not just a file with
            // the right name.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void liveStreamIsRefusedWithErrorMessage() {
        // The alarm type is chosen so that the expected message names the alarm sound.
        Intent answer = handle(new AudioItem("http://127.0.0.1:1/live", "Live", "", TrackType.STREAM), RingtoneManager.TYPE_ALARM);
        assertEquals(P + "ERROR", answer.getAction());
        assertEquals("A live stream cannot be set as the alarm sound.",
                answer.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void unmountedStorageIsRefusedWithErrorMessage() {
        // Overrides the mounted state from setUp for this test only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent answer = handle(new AudioItem("track1.wav", "Tone one", "", TrackType.LOCAL), RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(P + "ERROR", answer.getAction());
        assertEquals("Unable to set the notification sound: no external storage is mounted.",
                answer.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
