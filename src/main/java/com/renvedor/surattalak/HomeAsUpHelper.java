package com.renvedor.surattalak;

import android.app.Activity;

public final class HomeAsUpHelper
{
    private boolean useHomeAsUp;
    private boolean homeAsUpChecked;

    /**
     * Decided once per helper; later calls return the cached answer whatever arguments they pass.
     */
    public final boolean shouldUseHomeAsUp(Activity activity, String mode)
    {
        if(!homeAsUpChecked)
        {
            // Message is built but never written anywhere.
            String message = "shouldUseHomeAsUp called from " + activity;
            // A null mode counts as not "none" and gives true.
            useHomeAsUp = !"none".equals(mode) || ActionBarHelper.getActionBar(activity) != null;
            homeAsUpChecked = true;
        }
        return useHomeAsUp;
    }
}
