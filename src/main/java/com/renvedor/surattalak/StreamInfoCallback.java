/*
 * Receives stream info for an item, closes the loading dialogs, fills the activity's track-info
 * fields and then shows dialog 2 with showingTrackInfo set.
 */
package com.renvedor.surattalak;

final class StreamInfoCallback implements StreamInfoListener2 {
    final Audio61792 activity;
    final AudioItem item;

    StreamInfoCallback(Audio61792 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        activity.removeDialog(3);
        Audio61792.dismissLoadingDialog(activity);
        // Both null and StreamInfo.empty() count as having no info, which leaves only the item
        // title and an empty status text.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String nl = System.getProperty("line.separator");
            // A non-empty stream title is appended after a blank line. For example, title T and
            // stream title S give T, two line separators, then S.
            if (streamInfo.getStreamTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + nl + nl + streamInfo.getStreamTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            // Builds five lines: offline when getOnlineStatus is 0 and online otherwise, then
            // current and unique listeners, peak listeners, max listeners and bitrate.
            activity.trackInfoShoutcast = (streamInfo.getOnlineStatus() == 0 ? activity.getString(R.string.metadata_status_offline) : activity.getString(R.string.metadata_status_online)) + nl
                    + activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + nl
                    + activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + nl
                    + activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + nl
                    + activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked on this path, whatever the stream reports.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio61792.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio61792.resetTrackInfo(activity);
        activity.showDialog(2);
    }
}
