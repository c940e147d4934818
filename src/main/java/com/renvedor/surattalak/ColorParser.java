package com.renvedor.surattalak;

import android.graphics.Color;

/**
 * Colours written as text in the screens' code.
 */
final class ColorParser {
    private ColorParser() {
    }

    /**
     * "#rrggbb", "#aarrggbb" or a colour name, as android.graphics.Color reads them; throws
     * IllegalArgumentException for anything else.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
