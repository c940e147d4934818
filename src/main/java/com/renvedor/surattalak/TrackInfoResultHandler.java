/*
 * Shows a track's tags in dialog 2 of an Audio61795 screen, after closing progress dialog 3. It
 * fills the title and description from the item, clears the pending item and task, and resets the
 * scroll to the top.
 */
package com.renvedor.surattalak;

final class TrackInfoResultHandler implements MetadataListener {
    final Audio61795 activity;
    final AudioItem item;

    TrackInfoResultHandler(Audio61795 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        // Without tags, artist, album and year become empty strings and never keep the previous
        // track's values.
        if (trackmetadata != null) {
            activity.trackInfoArtist = trackmetadata.getArtist();
            activity.trackInfoAlbum = trackmetadata.getAlbum();
            activity.trackInfoYear = trackmetadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        // On this screen the description line holds the item's description rather than its URI.
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
