/*
 * Runnable that shows or hides the Audio61797 blink indicator from blinkVisible and then flips the
 * flag, so each run alternates it; it does not repost itself.
 */
package com.renvedor.surattalak;

final class StatusBlinkTask
        implements Runnable
{
    final Audio61797 audio;

    StatusBlinkTask(Audio61797 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if(audio.blinkIndicator != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden indicator keeps its layout
            // space.
            if(audio.blinkVisible)
                audio.blinkIndicator.setVisibility(0);
            else
                audio.blinkIndicator.setVisibility(4);
            Audio61797 activity = audio;
            boolean visible;
            if(!audio.blinkVisible)
                visible = true;
            else
                visible = false;
            activity.blinkVisible = visible;
        }
    }
}
