/*
 * Fills the track-info fields from the metadata found for an item and shows dialog 2 after
 * removing dialog 3. Title and path always come from the item. Artist, album and year come from
 * the metadata, or are left empty when it is null.
 */
package com.renvedor.surattalak;

final class TrackMetadataListenerB implements MetadataListener {

    final Audio61800 audio;
    final AudioItem item;

    TrackMetadataListenerB(Audio61800 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata metadata) {
        audio.removeDialog(3);
        Audio61800.clearTrackInfo(audio);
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
        audio.trackInfoShoutcast = "";
        audio.trackInfoPath = item.getUri();
        Audio61800.applyTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.hideRefreshing();
        audio.showDialog(2);
    }
}
