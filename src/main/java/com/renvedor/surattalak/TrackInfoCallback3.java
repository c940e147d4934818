/*
 * Fills an Audio61794 screen's track-info fields from a track's tags and shows dialog 2 in place
 * of progress dialog 3. Along the way it clears pendingTrackItem, sets trackInfoScrollY to 0 and
 * drops trackInfoTask.
 */
package com.renvedor.surattalak;

final class TrackInfoCallback3 implements MetadataListener {
    final Audio61794 activity;
    final AudioItem track;

    TrackInfoCallback3(Audio61794 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        // Without tags these become empty strings; TrackMetadata never hands back null, so in both
        // branches no field is null.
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
        // The description line holds the track's URI here, not its description.
        this.activity.trackInfoDescription = this.track.getUri();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // The finished task is dropped after the fields are filled and the flag is set.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
