/*
 * Receives tag metadata for a track and shows it in the Audio61793 track-info dialog. It removes
 * dialog 3, clears the old fields, sets the title, artist, album, year and URI, fills the view,
 * and opens dialog 2. Null metadata gives empty artist, album and year. The stream status field is
 * always emptied here, since this path carries no stream data.
 */
package com.renvedor.surattalak;

final class TrackInfoCallback2 implements MetadataListener {
    final Audio61793 activity;
    final AudioItem track;

    TrackInfoCallback2(Audio61793 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata metadata) {
        this.activity.removeDialog(3);
        Audio61793.clearTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.track.getTitle();
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        // The description field holds the track URI rather than text from the metadata.
        this.activity.trackInfoDescription = this.track.getUri();
        Audio61793.fillTrackInfoFields(this.activity);
        this.activity.showingTrackInfo = true;
        Audio61793.refreshTrackInfoLayout(this.activity);
        this.activity.showDialog(2);
    }
}
