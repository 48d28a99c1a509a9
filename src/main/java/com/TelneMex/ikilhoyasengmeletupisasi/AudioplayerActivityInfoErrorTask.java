/*
 * Runs on the main thread after TrackInfo.read failed for a track of AudioplayerActivity: it
 * removes the reading dialog, then a long toast reports the failure.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.widget.Toast;

final class AudioplayerActivityInfoErrorTask implements Runnable {
    final AudioplayerActivity outer;

    AudioplayerActivityInfoErrorTask(final AudioplayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerActivity.DIALOG_READING);
        // No info fields change and infoReady stays unset.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
