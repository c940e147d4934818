package com.renvedor.surattalak;

final class ProgressTimerListener
        implements Runnable
{
    final Audio61798 audio;

    ProgressTimerListener(Audio61798 activity)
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
