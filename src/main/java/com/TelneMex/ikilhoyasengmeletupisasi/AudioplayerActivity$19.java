package com.TelneMex.ikilhoyasengmeletupisasi;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity this$0;

    AudioplayerActivity$19(final AudioplayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG. No info fields change and infoReady stays unset.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
