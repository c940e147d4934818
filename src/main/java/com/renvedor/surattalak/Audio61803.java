/*
 * Shows one fixed playlist of audio tracks and drives the AudioService that plays it, mirroring
 * the service in a seek bar, time labels, play and pause buttons, track title, and shuffle and
 * repeat indicators. The playlist is built from resource arrays or, when expandable, loaded or
 * expanded by Audio61803_PlaylistManager, whose broadcasts Audio61803$PlaylistManagerReceiver
 * applies; playback events arrive through Audio61803$AudioServiceReceiver. Most updates check
 * isPlayingCurrentPlaylist first, so the controls follow the service only while it holds this
 * screen's list. Shuffle and repeat choices persist in shared preferences. onStart binds the
 * service and registers the receivers; onStop undoes both.
 */
package com.renvedor.surattalak;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio61803 extends SherlockListActivity
                         implements View.OnClickListener {

    private static boolean defaultEnabled = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * The list this screen shows. It is assigned in onCreate when the list is not expandable, or
     * by Audio61803$PlaylistManagerReceiver after a load or expansion. It is compared with the
     * service's playlist through matches() to decide whether the controls describe current
     * playback.
     */
    Playlist playlist;
    PlaylistLoadTask playlistLoadTask;
    /**
     * Whether the track list comes from Audio61803_PlaylistManager rather than being built
     * directly in onCreate. It decides whether onRestart reloads and onStop saves, and it survives
     * recreation in the saved state.
     */
    private boolean playlistExpandable;

    private Audio61803$PlaylistManagerReceiver playlistManagerReceiver;
    AudioCacheService cacheService;
    private CacheRefreshTaskAlt cacheRefreshTask;

    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop set it to null, and updateSeekBar
     * treats null as a sign that the title must be fetched from the service again.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * True only for a fresh start without saved state. updateListAdapter uses it once, when the
     * service is available, to auto-start track 0, then clears it. While the service is still
     * unconnected it stays true for a later call.
     */
    boolean firstResume;
    /**
     * True while the track info dialog 2 is marked as showing. Together with a saved
     * trackInfoItem, it makes onCreate request the playlist load with a maximum age of 0.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    AsyncLoader infoTask;
    private View trackInfoView;

    /**
     * Values shown by onPrepareDialog for dialog 2. They are saved and restored in the instance
     * state, so a recreated dialog shows the same text and scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation and compared with the no_track string to decide whether a stopped player
     * clears the title.
     */
    String statusText;

    AudioService audioService;
    private Audio61803$AudioServiceReceiver audioServiceReceiver;
    private PlayerMode streamType = PlayerMode.STREAM;
    /**
     * onStart binds only when neither serviceBound nor serviceBinding is set. onStop unbinds when
     * either is set and then clears both, so each bind from onStart is matched by one unbind.
     * playTrack binds when serviceBound is false.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    boolean playerServiceStarted;
    boolean loadPending = false;
    private boolean configRetained;

    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu. It is set for
     * expandable playlists and kept across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * Remembers a request to show the expansion spinner made before refreshItem existed;
     * onCreateOptionsMenu replays it once the item is found. It is saved as
     * StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * The list view's scroll state between onRestoreInstanceState and onResume, where it is
     * applied once and cleared.
     */
    private Parcelable listState;

    /**
     * Added to list positions to turn them into playlist indices, and subtracted when going back.
     * With its default of 0 the two are the same.
     */
    private int headerCount;

    /**
     * Feature switches for the context menu, each checked both when the menu is built and when its
     * item is handled. shareProviderEnabled decides whether the action bar keeps its share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;

    private Audio61803$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Created on first use by showToast and reused, so each message replaces the text of the same
     * toast.
     */
    private Toast toast = null;

    /**
     * Bound to the thread that creates the activity. onPrepareDialog posts its track info
     * runnables through it instead of running them inside dialog preparation.
     */
    private final Handler handler = new Handler();

    /**
     * Builds the share text for one item: the title, then whichever of album, artist and year are
     * present in parentheses, then the URI for live streams, all placed into the listening_to
     * string. For example, a title A with artist B and year 1999 but no album gives A (B, 1999).
     * Without a title the URI alone is used, and a null item leaves an empty text to format.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String itemTitle = item.getTitle();
            if (itemTitle != null && itemTitle.length() > 0) {
                String albumText = item.getAlbum();
                String artistText = item.getArtist();
                String yearText = item.getYear();
                boolean hasAlbum = albumText != null && albumText.length() > 0;
                boolean hasArtist = artistText != null && artistText.length() > 0;
                boolean hasYear = yearText != null && yearText.length() > 0;
                text = itemTitle;
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += albumText;
                        if (hasArtist) text += ", " + artistText;
                        if (hasYear) text += ", " + yearText;
                    }
                    else if (hasArtist) {
                        text += artistText;
                        if (hasYear) text += ", " + yearText;
                    }
                    else if (hasYear) {
                        text += yearText;
                    }
                    text += ")";
                }
                // The URI is appended only in this titled branch; an untitled item already uses
                // the URI as its whole text below.
                if (item.getTrackType().isLiveStream()) {
                    if (text.length() > 0) text += " ";
                    text += item.getUri();
                }
            }
            else {
                // A title that is null or empty falls back to the URI; when both are missing the
                // text stays empty.
                String itemUri = item.getUri();
                if (itemUri != null && itemUri.length() > 0) {
                    text = item.getUri();
                }
            }
        }
        // Even an empty text passes through the format, so the result's length depends on the
        // listening_to resource, not on the item.
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Starts SetRingtoneService for the track at a playlist index after a chain of checks, each
     * failure ending in a long toast. External storage must be mounted, a playlist must be
     * present, the index must be valid and the item must not be a live stream. type is one of the
     * RingtoneManager types; TYPE_RINGTONE also needs a phone, while notification and alarm sounds
     * do not.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    // The live stream and no-storage toasts both name the sound type through
                    // getRingtoneTypeName, which throws for any type other than the three
                    // RingtoneManager constants.
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (hasPhoneService()
                          || type != RingtoneManager.TYPE_RINGTONE) {
                        // The item, the playlist's folder and the type go in the intent, and the
                        // started service does the work outside this activity.
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                                "com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        setRingtoneIntent.putExtra(
                                "com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra(
                                "com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                    else {
                        // No telephony on this device, so a ringtone cannot be set
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio61803_PlaylistManager to load the saved playlist file, passing maxAge in
     * milliseconds as MAX_AGE_MILLISECS. Nothing waits for the answer: the list changes only when
     * Audio61803$PlaylistManagerReceiver gets PLAYLIST_LOADED, or when PLAYLIST_NOT_LOADED leads
     * to an expansion.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent loadIntent = new Intent("com.renvedor.surattalak.Audio61803.PlaylistManager.action.LOAD",
                null, this, Audio61803_PlaylistManager.class);
        loadIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
                "Audio61803_playlist.json");
        loadIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Shows the current playlist. The first call creates a PlaylistAdapter with the row layout,
     * and later calls swap the playlist into the existing adapter. listView only gates the update;
     * the scroll restore goes to getListView().
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio61803);
                setListAdapter(listAdapter);
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) listAdapter.setPlaylist(playlist);
            }
            // listIndex and listTop are written by saveListPosition, so the list reopens at the
            // same first row and pixel offset. Both default to 0, the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-play on a fresh start: track 0 starts when the service is idle, or when it is
            // stopped with a different playlist. A stopped service that already holds this list is
            // not restarted, and in any other service state nothing starts.
            if (firstResume && playlist != null && audioService != null) {
                boolean alreadySet = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !alreadySet)) {
                    playTrack(0);
                }
                firstResume = false;
            }
        }
    }

    /**
     * Maps the play order to the shuffle icon; any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                }
            }
        }
    }

    /**
     * Applies a play order to both the activity's playlist and the service's, refreshes the icon,
     * persists the choice under PLAYLIST_MODE for getPlaylistMode, and toasts msg when it is
     * non-empty.
     */
    private void setPlaylistMode(PlayOrder playOrder, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) playlist.shuffle();
        }
        // The service's list is reshuffled only when there is no activity playlist or its order
        // differs from the one just shuffled, so a service list already in the same order is not
        // shuffled separately.
        Playlist servicePlaylist = null;
        if (audioService != null) servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE
                    && (playlist == null
                        || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        // commit updates the stored value before returning, so a getPlaylistMode call right after,
        // such as in onPrepareOptionsMenu, sees the new order.
        SharedPreferences audio61803Prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity",
                MODE_PRIVATE);
        if (audio61803Prefs != null) {
           SharedPreferences.Editor editor = audio61803Prefs.edit();
           if (editor != null) {
               editor.putString("PLAYLIST_MODE", playOrder.name());
               editor.commit();
           }
        }
        if (msg != null && msg.length() > 0) showToast(msg);
    }

    /**
     * Maps the repeat mode to its icon; any value outside the three known modes shows the off
     * icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                }
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, each only if present,
     * updates the icon and persists the mode under REPEAT_MODE, which getRepeatMode reads. msg is
     * toasted when it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences audio61803Prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity",
                MODE_PRIVATE);
        if (audio61803Prefs != null) {
           SharedPreferences.Editor editor = audio61803Prefs.edit();
           if (editor != null) {
               editor.putString("REPEAT_MODE", repeatMode.name());
               editor.commit();
           }
        }
        if (msg != null && msg.length() > 0) showToast(msg);
    }

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when isPlaying is true and the service holds this screen's
     * playlist; otherwise the play button shows. Each button is looked up on first use, and when
     * both exist exactly one of them is visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = (isPlaying && isPlayingCurrentPlaylist());
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is connected, uri is non-empty and the file at the cache
     * path for that uri exists on disk.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback at a playlist index: it moves the playlist cursor, hands the playlist to the
     * service and sends the service its play action with TRACK_INDEX. Nothing is sent when the
     * adapter has no item at that position or the service is not connected.
     */
    void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            serviceIntent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", position);
            // The service is started as well as bound, so under Android's service rules it keeps
            // running after onStop unbinds.
            startService(serviceIntent);
            // Dropping the title view makes updateSeekBar fetch the now-playing text from the
            // service again.
            trackTitleView = null;
            // With no bound connection the same intent also binds the service; otherwise the seek
            // bar is refreshed at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track where possible
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens until both the service and the new list exist. A service without a
        // playlist simply receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.clearCache();
                // When the service already holds this screen's current list, no index needs
                // reconciling, and the new list is handed over with only the playback state
                // copied.
                if (!servicePlaylist.equals(playlist)) {
                    // A service playing an unrelated list keeps it, because the method returns
                    // before setPlaylist.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if the new list has the playing track there.
                    // Otherwise the playing track is looked up in the new list, first as an item
                    // and then by URI. With nothing playing, the result is -1.
                    int current = servicePlaylist.getCurrentIndex();
                    // For example, a service index of 3 with a different item at position 3 of the
                    // new list, and the playing item found at 5, gives index 5.
                    if (!newPlaylist.isValidIndex(current) || !AudioItem.isSame(newPlaylist.getItem(current),
                            audioService.getCurrentItem())) {
                        AudioItem nowPlayingTrack = audioService.getCurrentItem();
                        if (nowPlayingTrack != null) {
                            current = newPlaylist.indexOf(nowPlayingTrack);
                            if (current == -1) {
                                current = newPlaylist.indexOfUri(nowPlayingTrack.getUri());
                            }
                        }
                        else {
                            current = -1;
                        }
                    }
                    // An index of -1, or one beyond the new list, leaves the new list's cursor
                    // where it was.
                    if (newPlaylist.isValidIndex(current)) {
                        newPlaylist.setCurrentIndex(current);
                    }
                }
                // The list that replaces the service's takes on the service's current state, so it
                // reports the same state afterwards.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    private void setTimeTotal(String time) {
        if (timeTotalView == null) timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) timeTotalView.setText(time);
    }

    /**
     * Returns the display name for a RingtoneManager type; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Set in onCreate from ActionBarHelper.getThemeId while still -1, then passed to the action
     * bar helpers and to getAppTitle.
     */
    int lastRotation = -1;

    void setTimeCurrent(String time) {
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) timeCurrentView.setText(time);
    }

    /**
     * statusText is recorded before the view lookup, so the text survives in the saved state even
     * when the title view is absent.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * Asks Audio61803_PlaylistManager to expand the track list from the resource arrays. A
     * template playlist with the folder, the current play order, the repeat mode and the owner
     * goes into the manager's static slot, and the intent carries the array ids, the file name and
     * a request to save afterwards. The refresh spinner runs until
     * Audio61803$PlaylistManagerReceiver hides it.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.renvedor.surattalak.Audio61803.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio61803_PlaylistManager.class);
        Playlist templatePlaylist = new PlaylistExpander(this)
            .setFolder("Audio61803/playlist_464304_378700_61803")
            .setBuildMode(PlaylistBuildMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (templatePlaylist != null) {
            Audio61803_PlaylistManager.setPlaylist(templatePlaylist);
            expandIntent.putExtra(
                    "com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio61803_track_files);
            expandIntent.putExtra(
                    "com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio61803_track_titles);
            expandIntent.putExtra(
                    "com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio61803_track_descriptions);
            expandIntent.putExtra(
                    "com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio61803_track_types);
            expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
                    "Audio61803_playlist.json");
            expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showExpandingProgress();
        }
        else {
            // Without a template no expansion starts, and the adapter is refreshed with whatever
            // playlist the activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Returns the repeat mode stored by setRepeatMode, or OFF when none was stored. valueOf throws
     * IllegalArgumentException on an unknown stored name and never returns null, so the fallback
     * chain below runs only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs
                    .getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) repeatMode = playlist.getRepeatMode();
            else if (audioService != null) repeatMode = audioService.getRepeatMode();
            else repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Follows the same rules as getRepeatMode for the play order, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs
                    .getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) playOrder = playlist.getPlayOrder();
            else if (audioService != null) playOrder = audioService.getPlayOrder();
            else playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset so updateListAdapter can restore the
     * scroll. For example, a list scrolled 12 pixels into its fifth row stores index 4 and top
     * -12. A list with no children stores an offset of 0, and the playlist's state and index are
     * stored alongside when a playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Passed to every bindService and unbindService call in this activity, so the connection that
     * is bound is the one that is unbound.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnectionAlt(this);

    /**
     * The gate for most playback updates: true only when the service is connected, a playlist
     * exists and it matches the service's playlist, which may itself be null.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having a phone; otherwise any phone type except NONE
     * does. The result hides the ringtone option and refuses ringtones on devices without
     * telephony.
     */
    private boolean hasPhoneService() {
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneMgr == null) return true;
        else return phoneMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text/plain share intent. While the service has a track, its now-playing text is
     * used unless it is empty or the no_track string, with the URI added for live streams.
     * Otherwise the playlist's current item is described. If both leave the text empty, the app
     * title goes into listening_to.
     */
    private Intent createShareIntent() {
        String description = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.getTrackType().isLiveStream()) {
                if (description.length() > 0) description += " ";
                description += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }
        if (description.length() == 0) {
            description = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(Audio61803.this, lastRotation));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        return shareIntent;
    }

    /**
     * Shows the indeterminate progress view on the refresh item. When the menu has not been
     * created yet, it sets progressPending instead, so onCreateOptionsMenu shows the spinner
     * later.
     */
    private void showExpandingProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a hidden spinner is not replayed when the menu is rebuilt.
     */
    final void hideExpandingProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Brings the seek bar in line with the service. The bar is looked up again on each call, since
     * onStop drops the reference. It is enabled only while the service holds this screen's
     * playlist; then its maximum is the track duration, progress and the elapsed label follow the
     * position, and the total label shows the duration.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    // A position of -1 counts as the start: progress 0 and 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    // Duration is read again for the total label, and -1 shows 0:00.
                    duration = audioService.getDuration();
                    if (duration != -1) setTimeTotal(TimeFormatter.format(duration));
                    else setTimeTotal("0:00");
                    // progressUpdater is posted one second later only while playing, so a paused
                    // or stopped service leaves the bar still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListenerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Asks Audio61803_PlaylistManager to save the playlist to Audio61803_playlist.json. The
     * playlist goes through the manager's static slot rather than the intent, so it is placed
     * there before the request is sent.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.renvedor.surattalak.Audio61803.PlaylistManager.action.SAVE",
                null, this, Audio61803_PlaylistManager.class);
         saveIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
                 "Audio61803_playlist.json");
         Audio61803_PlaylistManager.setPlaylist(playlist);
         startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the two indicator boxes. Play, pause and stop send service
     * actions only when the service is connected.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Play resumes from the playlist's current index, or from 0 without a
                    // playlist, after handing the list to the service.
                    serviceIntent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    serviceIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go to the service while it plays this list. Otherwise only
                // this screen's cursor moves and the list is redrawn, without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(Audio61803.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                             .show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                             .show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other order becomes
                // SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
                // with its own toast.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Dispatches context menu choices by group id. onCreateContextMenu stores the list position as
     * the item id, and headerCount is added back to reach the playlist index. Groups 1 to 3 set
     * the sound types, 4 shares a track and 6 opens track info; groups 11 to 19 manage the cache
     * and playback of one row. Unknown groups go to the superclass, and every handled group
     * reports the event as consumed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = false;
        // Items with an id of -1 go straight to the superclass.
        int index = item.getItemId();
        if (index != -1) {
            index += headerCount;
            switch (item.getGroupId()) {
                // The enabled flags are checked again here as well as when the menu is built.
                case 1: {
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Shares one track's description. A missing item or playlist shows a toast
                // instead, and no intent is started.
                case 4: {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String description = describeItem(audioItem);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(Audio61803.this, lastRotation));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                    break;
                }
                // Remembers the item and opens progress dialog 3; onPrepareDialog for that dialog
                // starts the task that fetches the details.
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download a cacheable, non-live item and differ only in the
                // autoplay flag, which is true here. With the cache service connected it is called
                // directly; otherwise a DOWNLOAD intent starts AudioCacheService with the URI and
                // the flag.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the connected cache service; there is no intent path for it.
                case 13: {
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen row through playTrack.
                case 14: {
                    playTrack(index);
                    break;
                }
                case 15: {
                    playTrack(index);
                    break;
                }
                // Pause and stop act only on the row that is current in a list the service is
                // playing; other rows are ignored.
                case 16: {
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index)) {
                                audioService.syncPlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index)) {
                                    audioService.syncPlaylist();
                                    audioService.setAutoResume(false);
                                    Intent intent = new Intent(audioService.getStopAction(),
                                            null, this, audioService.getClass());
                                    startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Restarts a row from the beginning. For the playing row, the service seeks to 0
                // and the cached resume position is reset too. For other rows only the cached
                // position is reset, which needs the cache service. The list is redrawn only when
                // something changed.
                case 18: {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean updated = false;
                            if (playlist.matches(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index)) {
                                audioService.syncPlaylist();
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setItemPosition(playlist.getItemUri(index), 0);
                                }
                                updated = true;
                            }
                            else if (cacheService != null) {
                                cacheService.setItemPosition(playlist.getItemUri(index), 0);
                                updated = true;
                            }
                            if (updated) {
                                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy directly when the cache service is connected, otherwise
                // through a DELETE intent.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            }
                            else {
                                Intent cacheIntent = new Intent("com.renvedor.surattalak.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                }
                // Returns at once, so unknown groups skip the consumed flag below and report the
                // superclass's answer.
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            consumed = true;
        }
        else {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * Inflates the layout and music controls, wires the buttons to onClick, sets up the action bar
     * and background, restores saved state and then gets a playlist. The playlist is built
     * directly from the resource arrays, or requested from Audio61803_PlaylistManager when the
     * list is expandable and no load is already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1, View.NO_ID, lets the inflated controls keep the id from their
            // own layout.
            musicControls.setInflatedId(-1);
            View inflated = musicControls.inflate();
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        int color = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(color);
                    }
                    catch (IllegalArgumentException e) {
                        // Invalid color value, leave it alone...
                    }
                }
            }
        }
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) prev.setOnClickListener(this);
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) next.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) repeatBox.setOnClickListener(this);
        // Evaluated once per instance, since the field starts at -1.
        if (lastRotation == -1) lastRotation = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    homeAsUpHelper.shouldUseHomeAsUp(this,
                            "list"));
            ActionBarHelper.applyTheme(this, actionBar, lastRotation);
        }
        ListView list = getListView();
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageHelper.setImage(
                    backgroundImage,
                    getResources(),
                    R.drawable.audio61803_background_image);
        }
        boolean trackInfoPending = false;
        // Restores the track info fields, title text, pending spinner, refresh flag and expandable
        // flag written by onSaveInstanceState. trackInfoPending is true when either a fetch in
        // progress or an open dialog was saved.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = (trackInfoItem != null || showingTrackInfo);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start, without saved state, may auto-play in updateListAdapter.
        firstResume = (savedInstanceState == null);
        // When no load is in progress, the list type is decided again: an expandable list is
        // loaded from the saved file, otherwise the playlist is built and shown at once.
        if (!Audio61803_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio61803_track_types,
                    R.array.Audio61803_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist is reused for one day unless track info is being shown
                long cacheInvalidateAge = (showingTrackInfo || trackInfoPending
                        ? 0 : 86400000L);
                requestPlaylistLoad(cacheInvalidateAge);
            }
            else {
                // The non-expandable list is built synchronously from the four resource arrays
                // with the persisted order and repeat mode.
                playlist = new PlaylistExpander(this)
                    .setFolder("Audio61803/playlist_464304_378700_61803")
                    .addTracks(
                        this,
                        R.array.Audio61803_track_files,
                        R.array.Audio61803_track_titles,
                        R.array.Audio61803_track_descriptions,
                        R.array.Audio61803_track_types)
                    .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(list);
            }
        }
        else {
            // A load is already running, so no new request is made. Without saved state the
            // expandable flag is recomputed, and a running expansion brings the spinner back.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio61803_track_types,
                        R.array.Audio61803_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio61803_PlaylistManager.isExpanding(this)) showExpandingProgress();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AnalyticsReporter.start(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) rotation = display.getRotation();
    }

    private int rotation = -1;
    /**
     * The blinking indicator for the elapsed-time view. The receivers start it when the service
     * pauses and stop it in the other states.
     */
    ProgressSpinner sleepTimer = new ProgressSpinner(new BlinkIndicatorRunnable(this));

    /**
     * Builds the context menu for a list row that maps to a valid playlist index. Each item id is
     * the raw list position, which onContextItemSelected turns back into an index. The group ids
     * are 6 for track info, 1 for ringtone, 2 for notification, 3 for alarm and 4 for share.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + headerCount;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the row has an item; otherwise the header falls
                // back to a generic title.
                menu.add(6, info.position,
                        0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is hidden on devices without telephony, matching the refusal in
            // setRingtone.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position,
                        0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position,
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position,
                        0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position,
                        0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about dialog, 2 shows track details and 3 is a cancelable progress dialog
     * shown while the details are fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progressDialog = null;
        switch (id) {
            case 0: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickFlagListenerAlt(this))
                    .setOnCancelListener(new DialogCancelFlagListenerAlt(this))
                    .create();
                break;
            }
            case 3: {
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogCancelTaskListenerAlt(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the list menu, then the default menu. The share item gets an intent describing the
     * current track, or is removed when the share provider is off. The refresh item is kept only
     * when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareAction = menu.findItem(R.id.share);
            if (shareAction != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)
                        shareAction.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, and again each time
                    // Share is chosen, so the provider shares the state at that moment.
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is captured so the spinner can be shown on it, and a spinner requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) showExpandingProgress();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task with interruption allowed, drops the service and track info
     * references, and clears both the image and the background drawable of the background view.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService doomedService = this.audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row's playlist index; negative indices are ignored.
     */
    @Override
    protected void onListItemClick(
            ListView listView,
            View view,
            int position,
            long id) {
        int index = position + headerCount;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the options menu. Items not consumed here go to ActionBarHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                    if (audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    consumed = true;
                break;
            }
            // The list position is saved first, so the list returns to it when the expanded
            // playlist is shown.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                consumed = true;
                break;
            }
            // The share intent is rebuilt at tap time, so it describes the track playing now.
            case R.id.share: {
                Intent shareIntent = createShareIntent();
                ((ShareActionProvider) item.getActionProvider()).setShareIntent(shareIntent);
                consumed = true;
                break;
            }
            // The shuffle items do not mark the event consumed, so after the change it still
            // passes to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            // The repeat items act only when a playlist is present; without one the event is left
            // to the helpers.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            }
            // Scrolls to the row of the service's current item when the service plays this list
            // and the item is in it; otherwise shows no_current_track.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = this.audioService;
                    if (isPlayingCurrentPlaylist() && playlist.indexOf(service.getCurrentItem()) != -1) {
                        getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - headerCount);
                        consumed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                     .show();
                consumed = true;
                break;
            }
            default: {
                break;
            }
        }
        // Short-circuit order: a consumed event is not offered to ActionBarHelper or to the
        // superclass.
        if (consumed || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item)) {
            consumed = true;
        }
        return consumed;
    }

    /**
     * Saves the list position on every pause, so updateListAdapter can restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        configRetained = false;
    }

    /**
     * Fills dialogs before they are shown. For dialog 2, each detail section, made of a heading, a
     * divider line and a text, is shown only when its value is non-empty. For dialog 3, a task is
     * picked for the saved item: remote for live streams, asset for bundled files and file for the
     * rest.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless the dialog is marked as showing and its view was created by
            // onCreateDialog.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    }
                    else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the scroll to the top runs after the new text has
                            // been laid out.
                            scrollView.post(new ScrollToTopRunnableAlt(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    ShoutcastInfoCallback callback = new ShoutcastInfoCallback(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    // Stored in infoTask so onDestroy can cancel it; the asset and file tasks
                    // below are stored the same way.
                    infoTask = remoteTask;
                    remoteTask.execute(item.getUri());
                }
                else {
                    trackInfoItem = item;
                    StreamInfoCallbackAlt callback = new StreamInfoCallbackAlt(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String trackName = item.getUri();
                            // Asset paths are the playlist folder plus the item URI, for example
                            // Audio61803/playlist_464304_378700_61803/a.mp3 for a URI of a.mp3. An
                            // empty folder leaves the URI alone.
                            String assetFolder = playlist != null ? playlist.getFolder() : "Audio61803/playlist_464304_378700_61803";
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                trackName = assetFolder + "/" + trackName;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(trackName);
                            assetTask.execute(descriptor);
                        }
                        catch (IOException err) {
                            // An asset that cannot be opened clears the task and the item, then
                            // posts TrackInfoRunnableAlt for the item on the handler.
                            err.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) handler.post(new TrackInfoRunnableAlt(this, item));
                        }
                    }
                    else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        infoTask = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            }
            else {
                // With no item to look up, TrackInfoErrorRunnableAlt is posted.
                if (handler != null) handler.post(new TrackInfoErrorRunnableAlt(this));
            }
        }
    }

    /**
     * Each time the menu is shown, checks the shuffle and repeat submenu items that match the
     * persisted settings; an unknown repeat value checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeOption = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeOption != null) {
            SubMenu subMenu = shuffleModeOption.getSubMenu();
            if (subMenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                MenuItem toCheck = subMenu.findItem(playOrder == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (toCheck != null) toCheck.setChecked(true);
            }
        }
        MenuItem repeatModeOption = menu.findItem(R.id.repeat_mode);
        if (repeatModeOption != null) {
            SubMenu subMenu = repeatModeOption.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem toCheck = subMenu.findItem(itemId);
                if (toCheck != null) toCheck.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When an expandable screen comes back, the playlist is refreshed according to the manager's
     * last status. EXPANDED starts a new expansion, and SAVED reloads the file with a one-day
     * maximum age. Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio61803_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Only stores the list state; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once after restoration and then cleared, so later resumes keep the user's
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back: the list state, the track info
     * item and fields, the spinner and refresh flags, the expandable flag and the title text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed only while the info dialog is visible; otherwise the last
        // known value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player mode, binds the service unless a bind is already active or pending,
     * registers the three receivers if they are not yet registered, and refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.refreshActionBar(getSupportActionBar(), lastRotation);
        streamType = PodcastPreferences.getPlayerMode(this);
        // serviceBinding is set before bindService, so a second onStart does not bind again while
        // the first bind is pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.renvedor.surattalak.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver field is null only before registration or after onStop, so each receiver
        // is registered once per start.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter = new IntentFilter(
                    "com.renvedor.surattalak.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.renvedor.surattalak.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio61803$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio61803$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistLoaderFilter = new IntentFilter(
                    "com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistLoaderFilter.addAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistLoaderFilter.addAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistLoaderFilter.addAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistLoaderFilter.addAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.ERROR");
            playlistLoaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio61803$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistLoaderFilter);
            }
        }
        // Refreshes the seek bar from the service state as it is at start.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache refresh
     * task, unbinds the service, unregisters the receivers and drops the cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio61803_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Unbinding also covers a bind that is still pending, and both flags are cleared so
        // onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached view references are cleared so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressPending along with the spinner.
        hideExpandingProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    private ServiceConnection playlistConnection = new CacheServiceConnection6(this);

    /**
     * Posted by updateSeekBar one second after each refresh while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);
}
