/*
 * Refreshes Audio61802's seek bar and current-time text from the service position; while the
 * service plays, it reposts activity.seekUpdater after 1000 ms.
 */
package com.renvedor.surattalak;

final class ProgressUpdaterB implements Runnable {
	final Audio61802 activity;
	
	ProgressUpdaterB(Audio61802 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void run() {
		if(activity.audioService != null) {
			if(activity.seekBar != null) {
				int pos = activity.audioService.getPosition();
				if(pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(TimeFormatter.format(pos));
				}
				else {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText("0:00");
				}
				// Once playback stops the chain ends, and it must be posted again to resume.
				if(activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
			else {
				Audio61802.updateAudioState();
			}
		}
	}
}
