/*
 * Copies the service's playback position into the Audio61796's seek bar and current-time label.
 * While the service is playing it posts audio.progressRunnable on the seek bar one second later,
 * so the refresh repeats until playback stops or audioService becomes null.
 */
package com.renvedor.surattalak;

final class SeekProgressTask
        implements Runnable
{
    final Audio61796 audio;

    SeekProgressTask(Audio61796 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if(audio.audioService == null)
            return;
        // Without a seek bar nothing is shown and no repeat is posted.
        if(audio.seekBar != null)
        {
            int i = audio.audioService.getPosition();
            // A position of -1 is still passed to setProgress unchanged, but the label reads 0:00
            // instead of a formatted time.
            if(i != -1)
            {
                audio.seekBar.setProgress(i);
                Audio61796.setCurrentTime(audio, Audio61796.formatTime(i));
            } else
            {
                audio.seekBar.setProgress(i);
                Audio61796.setCurrentTime(audio, "0:00");
            }
            if(audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
        }
    }
}
