/*
 * Runs when reading a track's info failed on an Audio61795 screen. It closes progress dialog 3 and
 * forgets the pending item and task, but still shows dialog 2, with the item's title and
 * description and every other field empty.
 */
package com.renvedor.surattalak;

final class TrackInfoErrorHandler implements Runnable {
    final Audio61795 activity;
    final AudioItem item;

    TrackInfoErrorHandler(Audio61795 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        // Here the task is dropped before the fields are filled, unlike the metadata callback.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        // On this screen the description line holds the item's description, not its URI.
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
