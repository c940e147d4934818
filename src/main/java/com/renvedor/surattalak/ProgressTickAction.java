/*
 * Toggles an Audio61795 screen's elapsed-time label on each run, shown while reloadRequested is
 * true and hidden otherwise, then flips the flag, so repeated runs blink it.
 */
package com.renvedor.surattalak;

final class ProgressTickAction implements Runnable {
    final Audio61795 activity;

    ProgressTickAction(Audio61795 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // reloadRequested holds the blink phase; nothing happens without the view.
        if (activity.timeCurrentView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden label keeps its layout space.
            if (activity.reloadRequested)
                activity.timeCurrentView.setVisibility(0);
            else
                activity.timeCurrentView.setVisibility(4);
            activity.reloadRequested = !activity.reloadRequested;
        }
    }
}
