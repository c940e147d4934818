/*
 * Handles a failed info read on an Audio61794 screen by showing dialog 2 anyway. It fills in the
 * track's title and URI, leaves artist, album, year and stream fields empty, and clears the
 * pending item and task.
 */
package com.renvedor.surattalak;

final class TrackInfoErrorRunnable5 implements Runnable {
    final Audio61794 activity;
    final AudioItem track;

    TrackInfoErrorRunnable5(Audio61794 audio_61794, AudioItem audioItem) {
        this.activity = audio_61794;
        this.track = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first. The task is dropped here, before the fields are filled.
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        // As in the metadata callback of this screen, the description line holds the URI.
        this.activity.trackInfoDescription = this.track.getUri();
        // The dialog text starts at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
