/*
 * Fills the Audio61803's track-info fields from a live stream's status, then swaps dialog 3 for
 * dialog 2. A real status adds the stream's current title to the item title and builds lines for
 * the online state, current and unique listeners, the peak, the maximum and the bitrate. A null or
 * empty status keeps only the item title and leaves that block empty. In both cases artist, album
 * and year are cleared, the description becomes the item's uri, the scroll resets to 0 and
 * infoTask is dropped.
 */
package com.renvedor.surattalak;

final class ShoutcastInfoCallback implements StreamInfoListener2 {

    final Audio61803 audio;
    final AudioItem item;

    ShoutcastInfoCallback(Audio61803 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        // This is a reference check: only the shared StreamInfo.empty() instance counts as no
        // status, so an all-zero status built elsewhere is still shown.
        if (streamInfo != null
                && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getStreamTitle().length() > 0) {
                // For example, item title "Radio" and stream title "Song" give "Radio", one empty
                // line, then "Song".
                audio.trackInfoTitle = item.getTitle()
                    + lineSeparator
                    + lineSeparator
                    + streamInfo.getStreamTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            String onlineStatus;
            if (streamInfo.getOnlineStatus() != 0) {
                onlineStatus = audio.getString(R.string.metadata_status_online);
            } else {
                onlineStatus = audio.getString(R.string.metadata_status_offline);
            }
            String currentListeners = audio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners());
            String peakListeners = audio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners());
            String maxListeners = audio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners());
            String bitRate = audio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
            audio.trackInfoShoutcast = onlineStatus
                        + lineSeparator
                        + currentListeners
                        + lineSeparator
                        + peakListeners
                        + lineSeparator
                        + maxListeners
                        + lineSeparator
                        + bitRate;
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getUri();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
