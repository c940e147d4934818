/*
 * Shows dialog 2 with only the item's title and description filled, and every other track-info
 * field blank.
 */
package com.renvedor.surattalak;

final class TrackInfoRunnable implements Runnable {
    final Audio61791 activity;
    final AudioItem item;

    TrackInfoRunnable(Audio61791 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio61791.dismissLoadingDialog(activity);
        // Unlike the metadata callbacks, resetTrackInfo runs here before the fields are filled
        // rather than after showingTrackInfo is set.
        Audio61791.resetTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio61791.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
