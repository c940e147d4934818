/*
 * Gets the stream status for one track of an Audio61794 screen, closes dialog 3, fills the
 * screen's track info fields from the track and the StreamInfo, then shows dialog 2.
 */
package com.renvedor.surattalak;

final class RemoteTrackInfoCallback implements StreamInfoListener2 {
    final Audio61794 activity;
    final AudioItem track;

    RemoteTrackInfoCallback(Audio61794 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        // On null or StreamInfo.empty(), the dialog shows only the track title and empty status
        // text.
        if (info == null || info == StreamInfo.empty()) {
            activity.trackInfoTitle = track.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            // With a line separator of \n, a stream title gives text such as "My Radio\n\nArtist -
            // Song", with a blank line between the track title and the stream title.
            String nl = System.getProperty("line.separator");
            if (info.getStreamTitle().length() > 0) {
                activity.trackInfoTitle = track.getTitle() + nl + nl + info.getStreamTitle();
            } else {
                activity.trackInfoTitle = track.getTitle();
            }
            // Any nonzero online status counts as online. The status text has five lines: online
            // state, current and unique listeners, peak, maximum and bitrate.
            String online = info.getOnlineStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            activity.trackInfoShoutcast = online + nl + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + nl + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + nl + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + nl + activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
        }
        // A stream has no album, artist or year to show, so these are empty, and the description
        // shows the track's uri.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = track.getUri();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The finished task is dropped after the fields are filled, just before dialog 2 is shown.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
