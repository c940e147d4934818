package com.renvedor.surattalak;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service that every screen binds to. A screen hands it its playlist, then drives it
 * with start intents carrying the actions below (PLAY takes a TRACK_INDEX extra, any action a
 * PLAYER_TYPE) and follows it through its broadcasts: STATE_CHANGED (STATE, a PlaybackState name),
 * TRACK_CHANGED (TRACK_INDEX), POSITION_CHANGED (SEEK_POSITION), NOW_PLAYING_TEXT_CHANGED
 * (NOW_PLAYING_TEXT) and ERROR (ERROR_MESSAGE). One MediaPlayer plays the playlist's current track:
 * a LOCAL track from the playlist's asset folder, a REMOTE track or a STREAM from its http address
 * as it arrives. At a track's end the playlist moves on by its play order and repeat mode.
 */
public class AudioService extends Service {
    private static final String ACTION = "com.renvedor.surattalak.audio.action.";
    private static final String EXTRA = "com.renvedor.surattalak.extra.";

    private Playlist playlist;
    /**
     * The track in the player, or the last one it played once stopped; null until the first play.
     */
    private AudioItem currentItem;
    /**
     * Null while stopped: every track gets a new player, released when it stops or fails.
     */
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * From the last start intent's PLAYER_TYPE extra; STATE_CHANGED carries it back.
     */
    private int playerType;
    /**
     * Read and turned back on by each start intent; see setAutoResume.
     */
    private boolean autoResume = true;
    private final PlayerListener listener = new PlayerListener();

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) return START_NOT_STICKY;
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        boolean resume = autoResume;
        autoResume = true;
        // START only makes sure the service is running.
        if (action.equals(getPlayAction())) {
            play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1), resume);
        } else if (action.equals(getPauseAction())) {
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            } else if (state == PlaybackState.Paused) {
                start();
            }
        } else if (action.equals(getStopAction())) {
            stop();
        } else if (action.equals(getNextAction())) {
            // At the end of the list with repeat OFF there is no next track: nothing changes.
            if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) prepare();
        } else if (action.equals(getPreviousAction())) {
            if (playlist != null && playlist.moveToPrevious()) prepare();
        }
        // START_NOT_STICKY: not restarted after being killed, so no null intent arrives here.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        state = PlaybackState.Stopped;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    /**
     * Pauses a playing track, and resumes a paused one.
     */
    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    /**
     * Null until a screen hands one over.
     */
    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Screens follow this with syncPlaylist.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist last handed over in line with the player: it takes the player's state,
     * and while a track is in the player, that track becomes its current one if the list holds it.
     */
    public void syncPlaylist() {
        if (playlist == null) return;
        playlist.setPlaybackState(state);
        if (state != PlaybackState.Stopped && !AudioItem.isSame(playlist.getCurrentItem(), currentItem)) {
            int index = playlist.indexOf(currentItem);
            if (index != -1) playlist.setCurrentIndex(index);
        }
    }

    /**
     * Makes the track at this list index current, so that PLAY without a TRACK_INDEX starts it.
     * Ignored while a track is in the player, which stays current.
     */
    public void setCurrentIndex(int index) {
        if (playlist != null && state == PlaybackState.Stopped) playlist.setCurrentIndex(index);
    }

    /**
     * The track in the player, or the last one played once stopped; null before the first play.
     */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * True when stopped, whether or not a track has played.
     */
    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True when stopped before playing anything since the service started.
     */
    public boolean isIdle() {
        return state == PlaybackState.Stopped && currentItem == null;
    }

    /**
     * True when a prepared track is in the player, playing or paused, so position and duration
     * are known.
     */
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /**
     * True when the current track comes from an http address (a REMOTE track or a STREAM) rather
     * than from the assets.
     */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset();
    }

    /**
     * In milliseconds; -1 without a prepared track.
     */
    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    /**
     * In milliseconds; -1 without a prepared track, and whatever the player says for a stream.
     */
    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    /**
     * Moves the prepared track to this position in milliseconds and broadcasts POSITION_CHANGED.
     * Ignored without a prepared track.
     */
    public void seekTo(int position) {
        if (!hasTrack()) return;
        player.seekTo(position);
        sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
    }

    /**
     * The current track's title, or its uri when it has none; empty before the first play.
     */
    public String getNowPlayingText() {
        if (currentItem == null) return "";
        String title = currentItem.getTitle();
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    /**
     * With false, the next start intent that asks for the track already in the player starts it
     * over instead of resuming it where it is. Every start intent turns it back on, so screens
     * turn it off just before a request on a list row.
     */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * The playlist's; SEQUENTIAL without one.
     */
    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * The playlist's; OFF without one.
     */
    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    /**
     * Sets the playlist's mode; ignored without a playlist.
     */
    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) playlist.setRepeatMode(repeatMode);
    }

    /**
     * Makes the track at index current (without a valid index, the playlist's current track, or
     * the first in play order) and plays it. The track already in the player goes on, or resumes
     * when paused, unless resume is false, which starts it over.
     */
    private void play(int index, boolean resume) {
        if (playlist == null) return;
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else if (playlist.getCurrentIndex() == -1 && !playlist.moveToNext(AdvanceReason.MANUAL)) {
            return;
        }
        if (state != PlaybackState.Stopped && AudioItem.isSame(playlist.getCurrentItem(), currentItem)) {
            if (!resume) seekTo(0);
            if (state == PlaybackState.Paused) start();
            return;
        }
        prepare();
    }

    /**
     * Loads the playlist's current track into a new player, which starts it once prepared.
     */
    private void prepare() {
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        player = new MediaPlayer();
        player.setOnPreparedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        try {
            if (currentItem.isAsset()) {
                String folder = playlist.getFolder();
                String path = currentItem.getUri();
                if (folder != null && folder.length() > 0) path = folder + "/" + path;
                AssetFileDescriptor fd = getAssets().openFd(path);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                player.setDataSource(currentItem.getUri());
            }
        } catch (IOException | IllegalArgumentException e) {
            fail();
            return;
        }
        sendBroadcast(broadcast("TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
        setState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    private void start() {
        player.start();
        setState(PlaybackState.Playing);
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    /**
     * Stops, then broadcasts ERROR: the screens clear the title on Stopped and show the message.
     */
    private void fail() {
        stop();
        sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE",
                getString(R.string.unable_to_play, getNowPlayingText())));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The playlist keeps the state too, so the screens' lists show the playing row.
     */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) playlist.setPlaybackState(newState);
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", playerType));
    }

    /**
     * Only this app's receivers get the broadcasts.
     */
    private Intent broadcast(String name) {
        Intent intent = new Intent("com.renvedor.surattalak.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent;
    }

    /**
     * The player's callbacks; each ignores a player that has been replaced meanwhile.
     */
    private final class PlayerListener implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp == player) start();
        }

        /**
         * Moves on by play order and repeat mode, or stops where the playlist has no next track.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != player) return;
            if (playlist != null && playlist.moveToNext(AdvanceReason.TRACK_COMPLETED)) prepare();
            else stop();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp == player) fail();
            return true;
        }
    }
}
