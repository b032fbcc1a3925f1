/*
 * Converts density-independent pixels to screen pixels using the context's display metrics,
 * dropping the fraction; it returns 0 when the context is null.
 */
package com.belvivio.boostervolume;

import android.content.Context;
import android.util.TypedValue;

public class Util {
    public static int dipToPixel(Context context, int dp) {
        if (context != null) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, context.getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }
}
