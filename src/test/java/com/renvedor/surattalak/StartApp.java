/*
 * Starts the app through the activity the package manager gives for MAIN/LAUNCHER, draws its
 * window at 480x800 into target/start.png, and then checks the launcher list. The list must show
 * each MainActivity.SCREENS title in order, and tapping the first row must start that screen's
 * class. NATIVE graphics mode lets the Canvas draw real pixels into the Bitmap.
 */
package com.renvedor.surattalak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: `mvn -B test -Dtest=StartApp` starts the app as the launcher would and
 * saves what it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startShowsTheScreensAndOpensTheTappedOne() throws Exception {
        // The activity the manifest declares for MAIN/LAUNCHER, started as Android would.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; if the manifest declares no launcher activity, get(0) throws.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo;
        // Names the component explicitly, as the launcher's intent does.
        launch.setClassName(info.packageName, info.name);
        Activity start = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                .setup().get();

        View decor = start.getWindow().getDecorView();
        // The decor is measured and laid out at the bitmap's exact size before drawing; without
        // layout its views would have no size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target under the working directory so the PNG can be written there.
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ListView list = (ListView) start.findViewById(android.R.id.list);
        // getChildCount counts only rows laid out, so every screen's row must fit in the 800
        // pixels given above.
        assertEquals(MainActivity.SCREENS.length, list.getChildCount());
        for (int i = 0; i < MainActivity.SCREENS.length; i++) {
            assertEquals(MainActivity.SCREENS[i][1], ((TextView) list.getChildAt(i)).getText().toString());
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Column 0 of each SCREENS entry is a class name relative to the package; column 1 is the
        // title checked above.
        assertEquals(info.packageName + "." + MainActivity.SCREENS[0][0],
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
