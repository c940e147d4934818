/*
 * Takes tag metadata for one AudioItem, copies it with the item's title and URI into the trackInfo
 * fields of audio, and then shows dialog 2 with them.
 */
package com.renvedor.surattalak;

final class StreamInfoCallbackAlt implements MetadataListener {

    final Audio61803 audio;
    final AudioItem item;

    StreamInfoCallbackAlt(Audio61803 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Closes dialog 3 before dialog 2 is shown. Title and path come from the item. Null metadata
     * leaves artist, album and year empty.
     */
    @Override
    public final void onTrackMetadata(TrackMetadata metadata) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The stream text is blanked because ShoutcastInfoCallback writes the same field on audio,
        // and its block would otherwise carry over.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getUri();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // ShoutcastInfoCallback also clears infoTask and trackInfoItem, so both result paths leave
        // the same state.
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
