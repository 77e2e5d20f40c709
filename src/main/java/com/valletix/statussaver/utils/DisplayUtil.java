package com.valletix.statussaver.utils;

import android.content.res.Resources;

public class DisplayUtil {
    private static DisplayUtil instance;

    private DisplayUtil() {
    }

    public static synchronized DisplayUtil getInstance() {
        if (instance == null)
            instance = new DisplayUtil();
        return instance;
    }

    /**
     * Converts dp to pixels by the display's density, e.g. 50dp is 150px on a density of 3.0.
     */
    public int dp2px(float dp) {
        // System resources need no context. Rounding goes to the nearest pixel, e.g. 0.5dp at
        // density 3.0 gives 2px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
