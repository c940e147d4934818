package com.renvedor.surattalak;

final class TimeBlinkTask
        implements Runnable
{
    final Audio61796 audio;

    TimeBlinkTask(Audio61796 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        // Each run applies the current flag and then flips it; 4 hides the time label but keeps its
        // layout space.
        if(audio.timeCurrentView != null)
        {
            if(audio.cacheServiceBinding)
                audio.timeCurrentView.setVisibility(0);
            else
                audio.timeCurrentView.setVisibility(4);
            audio.cacheServiceBinding = !audio.cacheServiceBinding;
        }
    }
}
