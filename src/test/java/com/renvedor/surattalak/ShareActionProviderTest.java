/*
 * Tests the share provider and the ActivityChooserHistory behind it against two fake targets, Mail
 * and Notes, registered for a text/plain ACTION_SEND. The provider builds a fresh sub-menu for
 * each look, so titles gives the current ranking and choose clicks an item by its title. History
 * models are kept in a static registry, which setUp empties. Saving and reading history files runs
 * on a static executor, which drainHistoryThread waits on before a file or a reread model is
 * checked.
 */
package com.renvedor.surattalak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.SubMenu;

import com.actionbarsherlock.internal.view.menu.SubMenuWrapper;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fake targets resolve for this intent, and its text is checked on every intent the
     * provider starts.
     */
    private final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "a track");

    @Before
    public void setUp() throws Exception {
        registry().clear(); // the models outlive a test's application
        // Mail is registered first, so with no history the list reads [Mail, Notes].
        for (String name : new String[] {"Mail", "Notes"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "org.example." + name.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Send";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            info.nonLocalizedLabel = name;
            // Package and class name make the component, such as
            // org.example.notes/org.example.notes.Send, that started intents are checked against.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, info);
        }
    }

    @Test
    public void choosingTheSecondTwicePutsItFirstAndStartsItAndIsReadBack() throws Exception {
        ShareActionProvider provider =
                new ShareActionProvider(Robolectric.buildActivity(Activity.class).get());
        // The same file name is used again when the history is reread at the end.
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(share);
        assertEquals("[Mail, Notes]", titles(provider).toString());
        // Each choice of Notes must start it with the share intent's action and text.
        for (int i = 0; i < 2; i++) {
            choose(provider, "Notes");
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("org.example.notes/org.example.notes.Send",
                    started.getComponent().flattenToString());
            assertEquals(Intent.ACTION_SEND, started.getAction());
            assertEquals("a track", started.getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals("[Notes, Mail]", titles(provider).toString());
        // Ranked by how often, not how lately: a later choice of Mail leaves Notes first.
        choose(provider, "Mail");
        assertEquals("[Notes, Mail]", titles(provider).toString());

        // Waiting first lets the file hold all three choices. Clearing the registry then makes
        // getInstance build a new model from the file instead of returning the cached one.
        drainHistoryThread();
        registry().clear();
        ActivityChooserHistory reread = ActivityChooserHistory.getInstance(app, "share_history.xml");
        reread.setIntent(share);
        // setIntent on the new model queues its file read on the executor, so it is drained again
        // before the default is checked.
        drainHistoryThread();
        assertEquals("Notes", reread.getDefaultActivity().nonLocalizedLabel);
    }

    @Test
    public void setDefaultActivityOutweighsTheFirstByItsWeight() {
        ActivityChooserHistory history = ActivityChooserHistory.getInstance(app, null);
        history.setIntent(share);
        for (int i = 0; i < 3; i++) {
            history.chooseActivity(0);
        }
        history.setDefaultActivity(1); // one record of weight 3 - 0 + 5
        assertEquals("Notes", history.getDefaultActivity().nonLocalizedLabel);
        for (int i = 0; i < 5; i++) {
            history.chooseActivity(1); // Mail, now second: at 8 it ties with Notes and stays behind
        }
        assertEquals("Notes", history.getDefaultActivity().nonLocalizedLabel);
        // The sixth Mail choice gives Mail 3 + 6 = 9 against Notes' 8, so Mail becomes the
        // default.
        history.chooseActivity(1);
        assertEquals("Mail", history.getDefaultActivity().nonLocalizedLabel);
    }

    @Test
    public void historyFileKeepsTheNewest50Records() throws Exception {
        // The file for this name is read back below as capped.xml in the files directory.
        ActivityChooserHistory history = ActivityChooserHistory.getInstance(app, "capped");
        history.setIntent(share);
        // 52 choices: three of Notes, then 49 of Mail. Keeping the newest 50 drops the two oldest,
        // so one Notes record remains.
        for (int i = 0; i < 52; i++) {
            // the oldest three are the only Notes choices
            history.chooseActivity(indexOf(history, i < 3 ? "Notes" : "Mail"));
        }
        drainHistoryThread();
        String file = new String(Files.readAllBytes(
                new File(app.getFilesDir(), "capped.xml").toPath()), "UTF-8");
        // Splitting on the tag and taking one away counts its occurrences: 50 records.
        assertEquals(50, file.split("<historical-record ").length - 1);
        assertEquals(1, file.split("org.example.notes/").length - 1);
    }

    /**
     * Scans from the last index down to index 1 and returns 0 without checking it, so a label that
     * is not found gives 0. The lookup is needed because each choice can reorder the targets.
     */
    private static int indexOf(ActivityChooserHistory history, String label) {
        int index = history.getActivityCount() - 1;
        while (index > 0 && !label.equals(history.getActivity(index).nonLocalizedLabel)) {
            index--;
        }
        return index;
    }

    /** The provider's sub-menu, prepared. */
    private static SubMenu menu(ShareActionProvider provider) {
        // Each call wraps a new, empty sub-menu for the provider to fill, so the items always
        // reflect the current history.
        SubMenu menu = new MenuBuilder(RuntimeEnvironment.getApplication()).addSubMenu("Share");
        provider.onPrepareSubMenu(new SubMenuWrapper(menu));
        return menu;
    }

    private static List<String> titles(ShareActionProvider provider) {
        SubMenu menu = menu(provider);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Clicks the item with this title in the provider's sub-menu. */
    private static void choose(ShareActionProvider provider, String title) {
        SubMenu menu = menu(provider);
        // The index comes from a second sub-menu built by titles; this only matches while the
        // ranking is the same between the two builds.
        int id = menu.getItem(titles(provider).indexOf(title)).getItemId();
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    /** Waits for the queued read and persist tasks, then runs what they posted to the main looper. */
    private static void drainHistoryThread() throws Exception {
        ((ExecutorService) staticField("sPersistExecutor")).submit(() -> { }).get();
        // Runs whatever the finished tasks posted to the main thread, such as a loaded history.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Package-visible so that ScreenJobs can clear the same registry before its share test.
     */
    static Map registry() throws Exception {
        return (Map) staticField("sDataModelRegistry");
    }

    /**
     * Reads a private static field of ActivityChooserHistory by reflection; the null receiver
     * works because the field is static.
     */
    private static Object staticField(String name) throws Exception {
        Field field = ActivityChooserHistory.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
