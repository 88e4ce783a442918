/*
 * Chooses black or white text for a background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The text colour readable on the given background: white on dark, black on light. */
    public static int getTextColor(int background) {
        // Each channel runs 0 to 255 and the weights add up to 1, so the sum is also 0 to 255.
        // #1565C0 gives about 87 and white text; #FFF59D gives about 238 and black text.
        double luminance = 0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background);
        return luminance < 128 ? Color.WHITE : Color.BLACK;
    }
}
