/*
 * Updates the audio activity's player controls from the audio service's broadcasts, and acts only
 * while the service is playing the activity's own playlist. State changes set the play and pause
 * buttons, the seek bar, the time text and the blinking indicator, then redraw the list. Position
 * changes move the seek bar and the current time. Now-playing text and error messages go to the
 * status line. The receiver reads and writes the activity's package-visible fields directly, so
 * any of those views may be null and each is checked before use.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio61793$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio61793 activity;
  
  public Audio61793$AudioServiceReceiver(Audio61793 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts arriving while the service holds a playlist that does not match this activity's
    // playlist are dropped, so another list's playback never changes these controls.
    if (this.activity.isPlayingThisPlaylist()) {
      if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
        intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState
        // constant, and NullPointerException when the STATE extra is missing.
        switch (PlaybackState.valueOf(state))
        {
        default: 
          break;
        // Preparing shows the pause button and resets progress to 0:00. It stops the blink so the
        // time text is shown steadily.
        case Preparing: 
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          }
          this.activity.updatePlayButtons(true);
          if ((this.activity.loadingIndicator != null) && (this.activity.currentTimeText != null))
          {
            this.activity.loadingIndicator.stopBlinking();
            this.activity.currentTimeText.setVisibility(View.VISIBLE);
          }
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setCurrentTime("0:00");
          break;
        case Stopped: 
          // onStop nulls seekBar, so it is looked up again before being reset.
          if (this.activity.seekBar == null) {
            this.activity.seekBar = ((SeekBar)this.activity.findViewById(R.id.seekbar));
          }
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setCurrentTime("0:00");
          this.activity.updatePlayButtons(false);
          if ((this.activity.loadingIndicator != null) && (this.activity.currentTimeText != null))
          {
            this.activity.loadingIndicator.stopBlinking();
            this.activity.currentTimeText.setVisibility(View.VISIBLE);
          }
          // The title is cleared unless it already shows the no-track text, so a stopped player
          // keeps that placeholder.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            this.activity.setTrackTitle("");
          }
          break;
        case Playing: 
          // updateSeekBar reloads max, position and times from the service, and posts the periodic
          // updater while playing.
          this.activity.updateSeekBar();
          this.activity.updatePlayButtons(true);
          if ((this.activity.loadingIndicator != null) && (this.activity.currentTimeText != null))
          {
            this.activity.loadingIndicator.stopBlinking();
            this.activity.currentTimeText.setVisibility(View.VISIBLE);
          }
          break;
        // Paused starts the indicator blinking; the visibility of the time text is left as it was.
        case Paused: 
          this.activity.updatePlayButtons(false);
          if (this.activity.loadingIndicator != null) {
            this.activity.loadingIndicator.startBlinking();
          }
          break;
        }
        // The list is redrawn after every state change, so rows that show playback state follow
        // it.
        BaseAdapter listAdapter = ((BaseAdapter)this.activity.getListAdapter());
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      }
      else
      {
        String text;
        if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(action))
        {
          // Position updates are dropped while no seek bar is held, until updateSeekBar or the
          // Stopped case finds it again.
          if (this.activity.seekBar != null)
          {
            int position = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
            this.activity.seekBar.setProgress(position);
            this.activity.setCurrentTime(TimeFormatter.format(position));
          }
        }
        else
        {
          if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
          {
            text = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
            // Non-empty text is shown as sent. The exception is a stopped service with a status
            // other than the no-track text, where the title is blanked as in the Stopped case.
            // Null or empty text shows the no-track placeholder.
            if ((text != null) && (text.length() != 0))
            {
              if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                text = "";
              }
            }
            else {
              text = this.activity.getString(R.string.no_track);
            }
            this.activity.setTrackTitle(text);
          }
          else
          {
            // Track changes cause no update here; the controls change only on the state, position,
            // text and error broadcasts.
            if ("com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals(action)) {
              return;
            }
            if ("com.renvedor.surattalak.broadcast.ERROR".equals(action))
            {
              String errorMessage = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
              // A missing error message leaves the status line unchanged.
              if (errorMessage != null) {
                this.activity.setTrackTitle(errorMessage);
              }
            }
          }
        }
      }
    }
  }
}
