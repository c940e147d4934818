package com.renvedor.surattalak;

/**
 * Fills the track info for an item with no extra data: only title and file path come from the
 * item, and the other fields are blanked.
 */
final class MetadataFallbackRunnable
        implements Runnable
{
    final Audio61798 audio;
    final AudioItem item;

    MetadataFallbackRunnable(Audio61798 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        // The loader is dropped before the fields are set, so the new values are the ones shown.
        audio.infoLoader = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getUri();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
