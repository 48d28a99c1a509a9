/*
 * Run on the main thread after a track's tags could not be read: it shows a long toast and leaves
 * every info field and dialog 2 as they were.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.widget.Toast;

final class AudioPlayerActivityInfoErrorTask
    implements Runnable {

    final AudioPlayerActivity outer;

    AudioPlayerActivityInfoErrorTask(AudioPlayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioPlayerActivity.DIALOG_READING);
        // Dialog 3 is removed before the message is shown.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
