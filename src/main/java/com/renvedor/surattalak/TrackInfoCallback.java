/*
 * Receives track metadata for an item, closes the loading dialogs, fills the activity's track-info
 * fields and then shows dialog 2 with showingTrackInfo set.
 */
package com.renvedor.surattalak;

final class TrackInfoCallback implements MetadataListener {
    final Audio61791 activity;
    final AudioItem item;

    TrackInfoCallback(Audio61791 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata) {
        activity.removeDialog(3);
        Audio61791.dismissLoadingDialog(activity);
        activity.trackInfoTitle = item.getTitle();
        // With null metadata, artist, album and year become empty strings rather than null.
        if (trackmetadata != null) {
            activity.trackInfoArtist = trackmetadata.getArtist();
            activity.trackInfoAlbum = trackmetadata.getAlbum();
            activity.trackInfoYear = trackmetadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // A metadata result never carries stream status, so that text is always blank.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio61791.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio61791.resetTrackInfo(activity);
        activity.showDialog(2);
    }
}
