/*
 * Runnable that moves the Audio61797 seek bar and time label to the service's position, and
 * reposts the activity's progressUpdater every second while playing.
 */
package com.renvedor.surattalak;

final class ProgressUpdateTask
        implements Runnable
{
    final Audio61797 audio;

    ProgressUpdateTask(Audio61797 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if(audio.audioService == null)
            return;
        if(audio.seekBar != null)
        {
            int i = audio.audioService.getPosition();
            // A position of -1 is still handed to the seek bar, but the label shows "0:00" instead
            // of a formatted -1.
            if(i != -1)
            {
                audio.seekBar.setProgress(i);
                Audio61797.setCurrentTime(audio, Audio61797.formatTime(i));
            } else
            {
                audio.seekBar.setProgress(i);
                Audio61797.setCurrentTime(audio, "0:00");
            }
            if(audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        } else
        {
            // With no seek bar, the updates are stopped rather than reposted.
            Audio61797.stopProgressUpdates(audio);
        }
    }
}
