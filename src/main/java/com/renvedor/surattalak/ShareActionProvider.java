package com.renvedor.surattalak;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Action provider of the share menu item: its sub-menu lists the activities that can take the
 * share intent, most chosen first, from the {@link ActivityChooserHistory} of the history file.
 * Choosing one records the choice in that history and starts the activity with the intent.
 * <p>
 * A screen calls {@link #setShareHistoryFileName(String)} with the history file name and
 * {@link #setShareIntent(Intent)} with the intent to share; a menu resource names this class as
 * the share item's action provider class.
 * </p>
 */
public class ShareActionProvider extends ActionProvider
        implements MenuItem.OnMenuItemClickListener {

    private final Context mContext;
    private String mHistoryFileName;
    private Intent mShareIntent;

    public ShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Sets the name of the history file the choices are kept in. Without one, the history lives
     * only in memory.
     */
    public void setShareHistoryFileName(String historyFileName) {
        mHistoryFileName = historyFileName;
    }

    /**
     * Sets the intent to share.
     */
    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
        history().setIntent(shareIntent);
    }

    private ActivityChooserHistory history() {
        return ActivityChooserHistory.getInstance(mContext, mHistoryFileName);
    }

    /**
     * No action view: the item shows as a plain menu item that opens the sub-menu.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    /**
     * Lists the activities in the history's order; each item's id is its index there.
     */
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        ActivityChooserHistory history = history();
        // Screens share one history per file name, so this screen's intent is set again here.
        history.setIntent(mShareIntent);
        PackageManager packageManager = mContext.getPackageManager();
        for (int i = 0, count = history.getActivityCount(); i < count; i++) {
            ResolveInfo activity = history.getActivity(i);
            subMenu.add(Menu.NONE, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = history().chooseActivity(item.getItemId());
        if (intent != null) {
            mContext.startActivity(intent);
        }
        return true;
    }
}
