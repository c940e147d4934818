package com.renvedor.surattalak;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a screen's background image into its background ImageView.
 */
final class BackgroundImageHelper {
    private BackgroundImageHelper() {
    }

    static void setImage(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
