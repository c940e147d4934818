/*
 * Runnable that closes dialog 3, clears the Audio61796 info-loading state, fills the track-info
 * fields from one item and then shows dialog 2.
 */
package com.renvedor.surattalak;

final class AudioInfoReadyTask
        implements Runnable
{
    final Audio61796 audio;
    final AudioItem item;

    AudioInfoReadyTask(Audio61796 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio61796.stopInfoLoading(audio);
        Audio61796.resetTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // Only the title and URI come from the item; artist, album, year and the stream block are
        // blanked so no earlier values remain.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoFile = item.getUri();
        Audio61796.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
