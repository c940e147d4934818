package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists on connect.
 */
final class AudioServiceConnectionB implements ServiceConnection {
	final Audio61802 activity;
	
	AudioServiceConnectionB(Audio61802 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder; any other binder throws ClassCastException.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio61802.updateAudioState();
		
		// A paused service gets the paused UI right away on connect.
		if(activity.audioService.getState() == PlaybackState.Paused) {
			activity.progressUpdater.startBlinking();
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
				Audio61802.getPlaybackMode();
				
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				
				if(adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}
			
			Audio61802.getPlaybackMode();
			
			// The saved playlist is restored only after the service playlist has been settled.
			if(activity.needSyncToService) {
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
			}
		}
		
		// The mode indicators are updated whether or not a playlist was present.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
