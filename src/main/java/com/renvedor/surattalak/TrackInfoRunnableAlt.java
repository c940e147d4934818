/*
 * Fills the shared track-info fields of an Audio61803 screen from one AudioItem and then opens the
 * screen's dialog 2; the screen and item are fixed at construction and read only when run
 * executes.
 */
package com.renvedor.surattalak;

final class TrackInfoRunnableAlt implements Runnable {

    final Audio61803 audio;
    final AudioItem item;

    TrackInfoRunnableAlt(Audio61803 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and path. All metadata fields are blanked first.
     */
    @Override
    public final void run() {
        // Dialog 3 is removed, and the pending item and info task are cleared, before any field is
        // set.
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.infoTask = null;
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
