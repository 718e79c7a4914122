/*
 * Reads screen metrics from a context's resources: a tablet check based on the smallest width, and
 * the current display width.
 */
package com.mellania.populerterlengkap2020;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * A tablet is a screen at least 600dp wide on its shortest side.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getScreenWidth(Context context) {
        // Physical pixels of the current orientation's width, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
