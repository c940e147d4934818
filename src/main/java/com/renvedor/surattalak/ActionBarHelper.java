package com.renvedor.surattalak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of every screen: its title is the screen's name from MainActivity's list (the
 * "player type" a screen keeps is its index there), home leads back to MainActivity, and the About
 * entry of default_options_menu opens the screen's About dialog (dialog id 0).
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /**
     * The activity's platform action bar, or null when it has none.
     */
    static android.app.ActionBar getActionBar(Activity activity) {
        return activity.getActionBar();
    }

    /**
     * The index of the activity in MainActivity's list of screens, or -1 when it is not listed.
     */
    static int getThemeId(Activity activity) {
        return MainActivity.indexOf(activity.getClass().getSimpleName());
    }

    /**
     * The name MainActivity lists for the screen at this index; the app's name for any other index.
     */
    static String getAppTitle(Context context, int index) {
        if (index >= 0 && index < MainActivity.SCREENS.length) {
            return MainActivity.SCREENS[index][1];
        }
        return context.getString(R.string.app_name);
    }

    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    /**
     * Shows the screen's name as the action bar's title.
     */
    static void applyTheme(Context context, ActionBar actionBar, int index) {
        actionBar.setTitle(getAppTitle(context, index));
    }

    /**
     * Applies the title again (screens call it from onStart); a null action bar is skipped.
     */
    static void refreshActionBar(ActionBar actionBar, int index) {
        if (actionBar != null) {
            applyTheme(actionBar.getThemedContext(), actionBar, index);
        }
    }

    /**
     * Home goes back to MainActivity, About shows dialog 0; any other item is left to the caller.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
