package com.renvedor.surattalak;

import android.os.AsyncTask;

/**
 * A playlist load in the background; the screens hold one and cancel it when they stop.
 */
abstract class PlaylistLoadTask extends AsyncTask<Object, Object, Playlist> {
}
