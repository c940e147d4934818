/*
 * Takes the metadata read for a track on the Audio61798 screen. It fills the screen's track info
 * fields from that metadata and from the item, then shows dialog 2 in place of dialog 3.
 */
package com.renvedor.surattalak;

final class MetadataLoadedCallback
        implements MetadataListener
{
    final Audio61798 audio;
    final AudioItem item;

    MetadataLoadedCallback(Audio61798 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Null metadata, meaning the track could not be read, leaves artist, album and year empty,
        // while the title and URI still come from the item.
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
        audio.trackInfoDescription = item.getUri();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.infoLoader = null;
        audio.showDialog(2);
    }
}
