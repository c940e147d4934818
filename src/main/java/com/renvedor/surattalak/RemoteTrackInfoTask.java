package com.renvedor.surattalak;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the stream server of a live stream for its status, off the main thread. Executed with the
 * stream's address, e.g. http://host:8000/stream; the status page is /7.html at the root of that
 * server (http://host:8000/7.html), as SHOUTcast-compatible servers serve it. The page holds one
 * line of seven comma-separated fields, usually wrapped in html and body tags:
 * <pre>
 * current listeners,stream status (1 online, 0 offline),peak listeners,max listeners,
 * unique listeners,bitrate (kbit/s),stream title
 * </pre>
 * for example {@code <html><body>12,1,40,100,9,128,Artist - Song</body></html>}. The title is the
 * rest of the line, so it may hold commas. The listener gets the parsed StreamInfo, or
 * StreamInfo.empty() when the server cannot be reached, answers other than 200 or sends something
 * else; a cancelled task tells it nothing.
 */
final class RemoteTrackInfoTask extends AsyncTask<String, Void, StreamInfo> implements AsyncLoader {

	private static final int TIMEOUT_MS = 15000;
	private static final int MAX_PAGE_BYTES = 16384;
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([-\\w.:]+)",
			Pattern.CASE_INSENSITIVE);

	private final StreamInfoListener2 listener;

	RemoteTrackInfoTask(StreamInfoListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(String... uris) {
		if (uris.length == 0 || uris[0] == null) {
			return StreamInfo.empty();
		}
		String statusUrl = getStatusUrl(uris[0]);
		if (statusUrl == null) {
			return StreamInfo.empty();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(statusUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// SHOUTcast servers send the stream itself instead of the page to a client that does
			// not look like a browser.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamInfo.empty();
			}
			String page = read(connection.getInputStream(), getCharset(connection.getContentType()));
			return parse(page);
		} catch (IOException e) {
			return StreamInfo.empty();
		} catch (RuntimeException e) {
			// A malformed address or an unsupported charset.
			return StreamInfo.empty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(StreamInfo info) {
		if (listener != null) {
			listener.onStreamInfo(info);
		}
	}

	/**
	 * http://host:port/anything gives http://host:port/7.html; null for an address that is not
	 * http(s).
	 */
	static String getStatusUrl(String streamUri) {
		Uri uri = Uri.parse(streamUri);
		String scheme = uri.getScheme();
		if (uri.getEncodedAuthority() == null
				|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return null;
		}
		return scheme + "://" + uri.getEncodedAuthority() + "/7.html";
	}

	/**
	 * The fields of a 7.html page, or StreamInfo.empty() when it does not hold seven of them with
	 * six numbers.
	 */
	static StreamInfo parse(String page) {
		String line = page.replaceAll("<[^>]*>", "").trim();
		String[] fields = line.split(",", 7);
		if (fields.length < 7) {
			return StreamInfo.empty();
		}
		try {
			int current = Integer.parseInt(fields[0].trim());
			int status = Integer.parseInt(fields[1].trim());
			int peak = Integer.parseInt(fields[2].trim());
			int max = Integer.parseInt(fields[3].trim());
			int unique = Integer.parseInt(fields[4].trim());
			int bitrate = Integer.parseInt(fields[5].trim());
			return new StreamInfo(fields[6].trim(), status, current, unique, peak, max, bitrate);
		} catch (NumberFormatException e) {
			return StreamInfo.empty();
		}
	}

	/**
	 * The charset named in the Content-Type, else ISO-8859-1, the http default for text.
	 */
	private static String getCharset(String contentType) {
		if (contentType != null) {
			Matcher matcher = CHARSET.matcher(contentType);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return "ISO-8859-1";
	}

	/**
	 * Reads at most MAX_PAGE_BYTES: a status page is one short line, and a server that sends the
	 * stream instead never ends.
	 */
	private static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while (out.size() < MAX_PAGE_BYTES && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}
}
