/*
 * Toggles the activity's current-time view between visible and invisible on each run, and does
 * nothing while that view is null.
 */
package com.renvedor.surattalak;

final class BlinkRunnableAlt implements Runnable {
    final Audio61792 activity;

    BlinkRunnableAlt(Audio61792 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.pendingWork)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            // Flipping the flag makes the next run show the opposite state: true shows the view,
            // false hides it.
            activity.pendingWork = !activity.pendingWork;
        }
    }
}
