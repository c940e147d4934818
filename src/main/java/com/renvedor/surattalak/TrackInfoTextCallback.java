package com.renvedor.surattalak;

/**
 * Fills the info dialog from a live stream's info, falling back to the title alone when none
 * arrived, then shows dialog 2.
 */
final class TrackInfoTextCallback implements StreamInfoListener2 {
    final Audio61791 activity;
    final AudioItem item;

    TrackInfoTextCallback(Audio61791 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        activity.removeDialog(3);
        Audio61791.dismissLoadingDialog(activity);
        // Both null and the StreamInfo.empty() instance, compared by identity, count as no info.
        if (info != null && info != StreamInfo.empty()) {
            String nl = System.getProperty("line.separator");
            // A non-empty stream title goes after a blank line, as in "Title\n\nSong".
            if (info.getStreamTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + nl + nl + info.getStreamTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            // Status 0 reads as offline and any other value as online; current/unique, peak, max
            // listeners and bitrate follow, one per line.
            activity.trackInfoShoutcast = (info.getOnlineStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + nl + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + nl + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + nl + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + nl + activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always empty for a live stream.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio61791.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio61791.resetTrackInfo(activity);
        activity.showDialog(2);
    }
}
