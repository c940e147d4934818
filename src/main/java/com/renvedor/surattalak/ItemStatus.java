package com.renvedor.surattalak;

/**
 * State of one cache entry: its download state, or the playback state the screens give the
 * current track. The STATUS_CHANGE broadcast carries it by name.
 */
public enum ItemStatus {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
