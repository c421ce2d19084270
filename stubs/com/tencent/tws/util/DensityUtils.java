// Stand-in for the TWS host's DensityUtils: converts dp to pixels with the display density.
package com.tencent.tws.util;

import android.content.Context;

public class DensityUtils {

    /** Pixels for the given dp, rounded: 20dp at density 2.0 gives 40. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
