/*
 * Shows dialog 2 for an item without metadata. It removes dialog 3, clears old info and the
 * refresh indicator, and fills only the title and URI from the item, leaving the other fields
 * empty. It applies them and sets showingTrackInfo before showing the dialog.
 */
package com.renvedor.surattalak;

final class ShowTrackInfoRunnable implements Runnable {

    final Audio61799 audio;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio61799 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio61799.clearTrackInfo(audio);
        Audio61799.hideRefreshing(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoPath = item.getUri();
        Audio61799.applyTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }


}
