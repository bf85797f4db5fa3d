/*
 * Converts dp to pixels by the display density, rounded: 10 dp at density 2.75 gives 28.
 */
package app.norretro.twa;

import android.content.Context;

final class Ui {

    private Ui() {}

    /** Density-independent pixels to screen pixels. */
    static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
