/*
 * Runnable that ends a failed track-info read on outer: it closes the reading dialog and shows a
 * long toast, leaving infoShown and every info field as they were.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.widget.Toast;

final class Audioplayer_1578999525_822b4c08e3_InfoErrorTask implements Runnable {

    final Audioplayer_1578999525_822b4c08e3 outer;

    Audioplayer_1578999525_822b4c08e3_InfoErrorTask(Audioplayer_1578999525_822b4c08e3 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(Audioplayer_1578999525_822b4c08e3.DIALOG_READING);
        // Dialog 3 is removed first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
