package com.renvedor.surattalak;

/**
 * Shows Audio61793's counterpart for Audio61792 with only the track title and URI. It removes
 * dialog 3, dismisses the loading dialog and resets the info, blanks the other fields, refreshes
 * the view and opens dialog 2.
 */
final class TrackInfoLoadedTask implements Runnable {
    final Audio61792 activity;
    final AudioItem track;

    TrackInfoLoadedTask(Audio61792 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio61792.dismissLoadingDialog(this.activity);
        Audio61792.resetTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getUri();
        Audio61792.refreshTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
