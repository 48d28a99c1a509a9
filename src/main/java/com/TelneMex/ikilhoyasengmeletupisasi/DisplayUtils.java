package com.TelneMex.ikilhoyasengmeletupisasi;

import android.content.Context;

/** Display settings from the app's resources */
final class DisplayUtils {
    static boolean isAutoColumnsEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.auto_columns);
    }

    /** @return the width, in pixels, that the grid's preferred number of columns should fill */
    static int getPreferredGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.preferred_grid_width);
    }
}
