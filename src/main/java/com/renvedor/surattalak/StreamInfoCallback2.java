/*
 * Turns track metadata for one item into the Audio61797 track-info dialog: it removes dialog 3,
 * fills the title, artist, album and year, blanks the stream block, updates the views and shows
 * dialog 2.
 */
package com.renvedor.surattalak;

final class StreamInfoCallback2
        implements MetadataListener
{
    final Audio61797 audio;
    final AudioItem item;

    StreamInfoCallback2(Audio61797 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        audio.removeDialog(3);
        Audio61797.stopInfoLoading(audio);
        audio.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year instead of failing, so the dialog still
        // opens with the title and URI.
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
        audio.trackInfoShoutcast = "";
        audio.trackInfoFile = item.getUri();
        Audio61797.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        Audio61797.resetTrackInfo(audio);
        audio.showDialog(2);
    }
}
