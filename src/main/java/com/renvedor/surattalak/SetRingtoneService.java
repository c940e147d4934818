package com.renvedor.surattalak;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound, one request at a time
 * off the main thread. Each request carries AUDIO_ITEM (the AudioItem), AUDIO_FOLDER (the asset
 * folder of its playlist) and RINGTONE_TYPE (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or
 * TYPE_ALARM). The track is copied into the public Ringtones, Notifications or Alarms folder of
 * external storage (an asset from the app's assets, a remote track from its http address), added
 * to the media store as a sound of that type and made the default sound of that type. The result
 * is the broadcast RINGTONE_SET, or ERROR with ERROR_MESSAGE telling what could not be done: a
 * live stream has no file to copy, external storage is not mounted, a device without a phone has
 * no ringtone, or the copy, the media store or the settings failed.
 */
public class SetRingtoneService extends IntentService {

	private static final String PREFIX = "com.renvedor.surattalak.SetRingtoneService.";
	private static final String ERROR_MESSAGE = "com.renvedor.surattalak.extra.ERROR_MESSAGE";
	private static final int TIMEOUT_MS = 30000;

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", -1);
		String label = getTypeLabel(type);
		if (item == null || label == null) {
			answer("ERROR", "No track, or no ringtone, notification or alarm type, to set");
		} else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			answer("ERROR", getString(R.string.unable_to_set_no_external_storage, label));
		} else if (item.getTrackType().isLiveStream()) {
			answer("ERROR", getString(R.string.unable_to_set_live_stream, label));
		} else if (type == RingtoneManager.TYPE_RINGTONE && !hasPhoneService()) {
			answer("ERROR", getString(R.string.unable_to_set_ringtone_on_wifi));
		} else {
			try {
				Uri uri = storeTrack(item, folder, type);
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				answer("RINGTONE_SET", null);
			} catch (IOException e) {
				answer("ERROR", getString(R.string.unable_to_set_sound, label, describe(e)));
			} catch (RuntimeException e) {
				// A SecurityException when the app may not write the settings, or a media store
				// that refuses the row.
				answer("ERROR", getString(R.string.unable_to_set_sound, label, describe(e)));
			}
		}
	}

	/**
	 * Copies the track into the public folder of its type and adds it to the media store as a
	 * sound of that type only, replacing an earlier copy of the same name; gives the content uri
	 * of the new row. From Android 10 the media store itself makes the file (the app may not name
	 * paths on shared storage there); before, the file is written directly and then registered.
	 */
	private Uri storeTrack(AudioItem item, String folder, int type) throws IOException {
		String name = getFileName(item.getUri());
		ContentValues values = new ContentValues();
		String title = item.getTitle();
		values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(name));
		if (item.getArtist() != null) {
			values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
		}
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String relativePath = getTypeDirectory(type) + "/";
			deleteRows(resolver, table, MediaStore.MediaColumns.RELATIVE_PATH + "=? AND "
					+ MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { relativePath, name });
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
			values.put(MediaStore.MediaColumns.IS_PENDING, 1);
			uri = insert(resolver, table, values, name);
			try {
				copy(item, folder, resolver.openOutputStream(uri));
			} catch (IOException e) {
				resolver.delete(uri, null, null);
				throw e;
			}
			ContentValues ready = new ContentValues();
			ready.put(MediaStore.MediaColumns.IS_PENDING, 0);
			resolver.update(uri, ready, null, null);
		} else {
			File directory = Environment.getExternalStoragePublicDirectory(getTypeDirectory(type));
			if (!directory.isDirectory() && !directory.mkdirs()) {
				throw new IOException("Cannot create " + directory);
			}
			File file = new File(directory, name);
			String path = file.getAbsolutePath();
			// Rows of earlier copies go first: deleting such a row also deletes the file at its path.
			deleteRows(resolver, table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			// Written beside the file first, so a failure never leaves a partial sound in its place.
			File part = new File(directory, name + ".part");
			try {
				copy(item, folder, new FileOutputStream(part));
				if (file.exists() && !file.delete() || !part.renameTo(file)) {
					throw new IOException("Cannot write " + file);
				}
			} finally {
				part.delete();
			}
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			uri = insert(resolver, table, values, name);
		}
		return uri;
	}

	/**
	 * Deletes the rows of earlier copies one by one. A row this app does not own (left by an
	 * earlier install) stays, and the media store gives the new copy a name of its own.
	 */
	private static void deleteRows(ContentResolver resolver, Uri table, String selection, String[] args) {
		Cursor cursor = resolver.query(table, new String[] { MediaStore.MediaColumns._ID }, selection, args, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				try {
					resolver.delete(ContentUris.withAppendedId(table, cursor.getLong(0)), null, null);
				} catch (SecurityException e) {
					// Not ours to delete.
				}
			}
		} finally {
			cursor.close();
		}
	}

	private static Uri insert(ContentResolver resolver, Uri table, ContentValues values, String name)
			throws IOException {
		Uri uri = resolver.insert(table, values);
		if (uri == null) {
			throw new IOException("The media store did not take " + name);
		}
		return uri;
	}

	/**
	 * Copies the track into out and closes both ends: an asset from the playlist's folder of the
	 * app's assets, a remote track from its http address.
	 */
	private void copy(AudioItem item, String folder, OutputStream out) throws IOException {
		if (out == null) {
			throw new IOException("No file to write " + item.getUri() + " to");
		}
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			if (item.isAsset()) {
				String path = item.getUri();
				if (folder != null && folder.length() > 0) {
					path = folder + "/" + path;
				}
				in = getAssets().open(path);
			} else {
				connection = (HttpURLConnection) new URL(item.getUri()).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + item.getUri());
				}
				in = connection.getInputStream();
			}
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			if (in != null) {
				in.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The same test as the screens': a device with no telephony service, or one whose phone type is
	 * PHONE_TYPE_NONE (a Wi-Fi-only tablet), has no ringtone.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The name the screens give the type in their messages, or null for a type that is none of the
	 * three.
	 */
	private String getTypeLabel(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				return null;
		}
	}

	private static String getTypeDirectory(int type) {
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			default:
				return Environment.DIRECTORY_RINGTONES;
		}
	}

	/**
	 * The last path segment of the uri with anything but letters, digits, '.', '_' and '-' made
	 * '_', e.g. "track1.wav" for an asset or "remote_track.mp3" for
	 * http://host/Audio61791/remote_track.mp3.
	 */
	private static String getFileName(String uri) {
		String name = Uri.parse(uri).getLastPathSegment();
		name = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
		return name.replace(".", "").length() == 0 ? "track" : name;
	}

	private static String getMimeType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String mimeType = dot >= 0
				? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US))
				: null;
		return mimeType != null ? mimeType : "audio/*";
	}

	private static String describe(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
	}

	private void answer(String broadcast, String errorMessage) {
		Intent intent = new Intent(PREFIX + broadcast);
		intent.setPackage(getPackageName());
		if (errorMessage != null) {
			intent.putExtra(ERROR_MESSAGE, errorMessage);
		}
		sendBroadcast(intent);
	}
}
