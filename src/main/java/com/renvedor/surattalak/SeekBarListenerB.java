/*
 * Turns user drags of a seek bar into seeks on the Audio61802's audioService and updates its
 * current-time text. Changes made by code, or made while audioService is null, do nothing.
 */
package com.renvedor.surattalak;

import android.widget.SeekBar;

final class SeekBarListenerB implements SeekBar.OnSeekBarChangeListener {
	final Audio61802 activity;
	
	SeekBarListenerB(Audio61802 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser && (activity.audioService != null)) {
			// The seek happens only while the host playlist plays; the time text is set in every
			// case.
			if(activity.isPlayingHostPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
