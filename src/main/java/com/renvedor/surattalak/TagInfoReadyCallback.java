/*
 * Shows the tags read from a track in dialog 2 of an Audio61796 screen, after closing progress
 * dialog 3 and stopping the info loading; the title and file line always come from the item.
 */
package com.renvedor.surattalak;

final class TagInfoReadyCallback
        implements MetadataListener
{
    final Audio61796 audio;
    final AudioItem item;

    TagInfoReadyCallback(Audio61796 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        audio.removeDialog(3);
        Audio61796.stopInfoLoading(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result clears artist, album and year, so they never keep the previous track's
        // values.
        if(trackmetadata != null)
        {
            audio.trackInfoArtist = trackmetadata.getArtist();
            audio.trackInfoAlbum = trackmetadata.getAlbum();
            audio.trackInfoYear = trackmetadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // A file track has no stream block.
        audio.trackInfoShoutcast = "";
        audio.trackInfoFile = item.getUri();
        Audio61796.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        Audio61796.resetTrackInfo(audio);
        audio.showDialog(2);
    }
}
