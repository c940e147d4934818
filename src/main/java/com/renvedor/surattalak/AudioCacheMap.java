package com.renvedor.surattalak;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache index: one CacheItem per URI. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable extra, and is stored in a file by writeTo / readFrom. Its
 * methods are synchronized because the cache-refresh tasks and the saver read it off the main
 * thread.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    /**
     * Bumped when the layout written by writeTo changes; readFrom refuses other versions.
     */
    private static final int FILE_VERSION = 1;
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    private AudioCacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Item for the URI, added first when missing.
     */
    private CacheItem item(String uri) {
        CacheItem cacheItem = items.get(uri);
        if (cacheItem == null) {
            cacheItem = new CacheItem();
            items.put(uri, cacheItem);
        }
        return cacheItem;
    }

    @Override
    public final synchronized CacheItem getItem(String uri) {
        CacheItem cacheItem = items.get(uri);
        return cacheItem != null ? cacheItem : CacheItem.empty();
    }

    /**
     * "audio" in the app's cache folder, which Android hands to every app process as
     * java.io.tmpdir; the index holds no Context to ask for it.
     */
    @Override
    public final String getCacheFolder() {
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    @Override
    public final synchronized void setListener(AudioCacheListener cacheListener) {
        listener = cacheListener;
    }

    @Override
    public final synchronized ItemStatus getItemStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public final synchronized String getItemTitle(String uri) {
        String path = getItem(uri).path;
        return path.length() > 0 ? new File(path).getName() : "";
    }

    /**
     * The listener hears of real changes only.
     */
    @Override
    public final synchronized void setItemStatus(String uri, ItemStatus status) {
        CacheItem cacheItem = item(uri);
        if (cacheItem.status == status) return;
        cacheItem.status = status;
        if (listener != null) listener.onItemStatusChanged(uri, status);
    }

    @Override
    public final synchronized String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public final synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public final synchronized boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public final synchronized void setItemFlag(String uri, boolean cached) {
        item(uri).cached = cached;
    }

    @Override
    public final synchronized void setItemPath(String uri, String path) {
        item(uri).path = path != null ? path : "";
    }

    @Override
    public final synchronized void setItemPositionStatus(String uri, int position, ItemStatus status) {
        item(uri).position = position;
        setItemStatus(uri, status);
    }

    @Override
    public final synchronized void setItemPosition(String uri, int position) {
        item(uri).position = position;
    }

    /**
     * Named after the last segment of the URI, reduced to safe characters; a counter before the
     * extension keeps it apart from existing files and from paths given to other items.
     */
    @Override
    public final synchronized String generateFileName(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        name = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.replace(".", "").length() == 0) name = "track";
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        String path = new File(getCacheFolder(), name).getPath();
        for (int i = 1; new File(path).exists() || isPathTaken(path); i++)
            path = new File(getCacheFolder(), base + "_" + i + extension).getPath();
        return path;
    }

    private boolean isPathTaken(String path) {
        for (CacheItem cacheItem : items.values())
            if (path.equals(cacheItem.path)) return true;
        return false;
    }

    final synchronized void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(FILE_VERSION);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem cacheItem = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(cacheItem.path);
            out.writeBoolean(cacheItem.cached);
            out.writeUTF(cacheItem.status.name());
            out.writeInt(cacheItem.position);
        }
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        if (in.readInt() != FILE_VERSION) throw new IOException("Unknown cache file version");
        AudioCacheMap map = new AudioCacheMap();
        for (int n = in.readInt(); n > 0; n--) {
            CacheItem cacheItem = map.item(in.readUTF());
            cacheItem.path = in.readUTF();
            cacheItem.cached = in.readBoolean();
            try {
                cacheItem.status = ItemStatus.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException("Unknown item status", e);
            }
            cacheItem.position = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel carries the bytes that writeTo stores in the cache file.
     */
    @Override
    public final synchronized void writeToParcel(Parcel parcel, int flags) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeTo(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        parcel.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel parcel) {
            try {
                return readFrom(new DataInputStream(new ByteArrayInputStream(parcel.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
