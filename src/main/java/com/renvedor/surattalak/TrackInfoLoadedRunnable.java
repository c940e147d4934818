/*
 * Shows a minimal Audio61793 track-info dialog with only the title and URI. It removes dialog 3,
 * clears the old fields and refreshes the layout, blanks artist, album, year and stream text, then
 * opens dialog 2. Here the layout refresh runs before the new values are set.
 */
package com.renvedor.surattalak;

final class TrackInfoLoadedRunnable implements Runnable {
    final Audio61793 activity;
    final AudioItem track;

    TrackInfoLoadedRunnable(Audio61793 audio_61793, AudioItem audioItem) {
        this.activity = audio_61793;
        this.track = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio61793.clearTrackInfo(this.activity);
        Audio61793.refreshTrackInfoLayout(this.activity);
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getUri();
        Audio61793.fillTrackInfoFields(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
