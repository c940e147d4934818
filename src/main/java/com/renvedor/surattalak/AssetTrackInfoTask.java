package com.renvedor.surattalak;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of an asset track off the main thread. Executed with the AssetFileDescriptor
 * that AssetManager.openFd gave for the track (an asset stored uncompressed, as audio files are),
 * which it closes when done. Its listener gets the metadata, or null when the asset could not be
 * read; a cancelled task tells it nothing.
 */
final class AssetTrackInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata>
		implements AsyncLoader {

	private final MetadataListener listener;

	AssetTrackInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(AssetFileDescriptor... descriptors) {
		if (descriptors.length == 0 || descriptors[0] == null) {
			return null;
		}
		AssetFileDescriptor descriptor = descriptors[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			return TrackMetadata.extract(retriever);
		} catch (RuntimeException e) {
			// setDataSource throws IllegalArgumentException or RuntimeException for a source it
			// cannot read.
			return null;
		} finally {
			release(retriever);
			try {
				descriptor.close();
			} catch (IOException e) {
				// Nothing more to do with it.
			}
		}
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		if (listener != null) {
			listener.onTrackMetadata(metadata);
		}
	}

	/**
	 * Frees the retriever's native resources; shared with FileTrackInfoTask.
	 */
	static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException e) {
			// Released as far as it can be.
		} catch (RuntimeException e) {
			// Released as far as it can be.
		}
	}
}
