/*
 * Turns a live stream's info into the track-info dialog of an Audio61796 screen. It closes
 * progress dialog 3 and stops the info loading. It then fills the screen's trackInfo fields from
 * the item and, when present, the stream info, and refreshes the views. Every field is set before
 * updateTrackInfoViews, resetTrackInfo and showDialog(2) run, so those steps see this item's
 * values.
 */
package com.renvedor.surattalak;

final class StreamStatusReadyCallback
        implements StreamInfoListener2
{
    final Audio61796 audio;
    final AudioItem item;

    StreamStatusReadyCallback(Audio61796 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        audio.removeDialog(3);
        Audio61796.stopInfoLoading(audio);
        // Both null and the StreamInfo.empty() instance, compared by identity, count as no info,
        // which leaves only the item title and an empty stream block.
        if(streamInfo != null && streamInfo != StreamInfo.empty())
        {
            String nl = System.getProperty("line.separator");
            // An empty stream title leaves only the item title; otherwise the stream title follows
            // after a blank line, so "Radio" and "Song" give "Radio", nl, nl, "Song".
            if(streamInfo.getStreamTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + nl + nl + streamInfo.getStreamTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            // Status 0 reads as offline and any other value as online; current/unique, peak and
            // max listeners and bitrate follow, one per line, with no separator after the last.
            audio.trackInfoShoutcast = (streamInfo.getOnlineStatus() == 0 ? audio.getString(R.string.metadata_status_offline) : audio.getString(R.string.metadata_status_online)) + nl
                    + audio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + nl
                    + audio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + nl
                    + audio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + nl
                    + audio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared whichever branch ran, because a live stream has no
        // tags.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        // The file line shows the item's URI.
        audio.trackInfoFile = item.getUri();
        Audio61796.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        Audio61796.resetTrackInfo(audio);
        audio.showDialog(2);
    }
}
