/*
 * Fills the track-info fields from the metadata found for an item and shows dialog 2 after
 * removing dialog 3. Title and path always come from the item. Artist, album and year come from
 * the metadata, or are left empty when it is null.
 */
package com.renvedor.surattalak;

final class TrackMetadataListenerA implements MetadataListener {

    final Audio61799 audio;
    final AudioItem item;

    TrackMetadataListenerA(Audio61799 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata metadata) {
        audio.removeDialog(3);
        Audio61799.clearTrackInfo(audio);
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
        Audio61799.applyTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio61799.hideRefreshing(audio);
        audio.showDialog(2);
    }
}
