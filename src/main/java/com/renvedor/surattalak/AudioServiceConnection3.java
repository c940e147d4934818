/*
 * Completes the audio service binding for Audio61801. It stores the service and marks it bound,
 * then refreshes the seek bar and playback state, and calls Audio61801.onPlayerPaused when the
 * service reports Paused. It then reconciles the activity's playlist with the service's, and in
 * every case it ends in Audio61801.finishServiceConnect.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
	final Audio61801 activity;
	
	AudioServiceConnection3(Audio61801 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioService, or these casts
		// throw ClassCastException.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio61801.updateAudioState();
		
		if(activity.audioService.getState() == PlaybackState.Paused) {
			Audio61801.onPlayerPaused(activity);
		}
		
		if((activity.playlist != null) &&
		   (activity.audioService != null))
		{
			Playlist serviceList = activity.audioService.getPlaylist();
			
			// An empty or missing service playlist takes the activity's; a non-empty one that matches
			// it (same id) replaces both the activity's and the adapter's; another one is left.
			if((serviceList == null) ||
			   (serviceList.size() == 0))
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
			}
			else if(activity.playlist.matches(serviceList)) {
				activity.playlist = serviceList;
				activity.audioService.syncPlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
				Audio61801.getPlaybackMode();
				
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				
				if(adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}
			
			Audio61801.getPlaybackMode();
			
			// With needsSync set, the saved playlist is restored first and the list is refreshed
			// from it afterwards.
			if(activity.needsSync) {
				Audio61801.restoreSavedPlaylist(activity);
				Audio61801.refreshListAfterRestore(activity);
			}
		}
		
		Audio61801.finishServiceConnect(activity);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
