package com.renvedor.surattalak;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Locale;

/**
 * Reads the tags of a track that is not an asset, off the main thread. Executed with the track's
 * location: a file path (a local or cached file), or the http(s) address of a remote track, which
 * MediaMetadataRetriever reads over the network. Its listener gets the metadata, or null when the
 * track could not be read; a cancelled task tells it nothing.
 */
final class FileTrackInfoTask extends AsyncTask<String, Void, TrackMetadata> implements AsyncLoader {

	private final MetadataListener listener;

	FileTrackInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... locations) {
		if (locations.length == 0 || locations[0] == null || locations[0].length() == 0) {
			return null;
		}
		String location = locations[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (isHttp(location)) {
				retriever.setDataSource(location, new HashMap<String, String>());
			} else {
				retriever.setDataSource(location);
			}
			return TrackMetadata.extract(retriever);
		} catch (RuntimeException e) {
			// setDataSource throws IllegalArgumentException or RuntimeException for a source it
			// cannot read.
			return null;
		} finally {
			AssetTrackInfoTask.release(retriever);
		}
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		if (listener != null) {
			listener.onTrackMetadata(metadata);
		}
	}

	private static boolean isHttp(String location) {
		String lower = location.toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}
}
