/*
 * Runnable that, on the activity given to its constructor, removes the DIALOG_READING dialog and
 * shows a long toast saying the track info could not be obtained.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.widget.Toast;

final class Audioplayer_1578999701_02120acec9_InfoErrorTask implements Runnable {
   private final Audioplayer_1578999701_02120acec9 outer;


   Audioplayer_1578999701_02120acec9_InfoErrorTask (Audioplayer_1578999701_02120acec9 outer) {
      this.outer = outer;
   }


   @Override
   public final void run () {
      outer.removeDialog (Audioplayer_1578999701_02120acec9.DIALOG_READING);
      Toast.makeText (outer,
                      R.string.unable_to_get_track_info,
                      Toast.LENGTH_LONG)
           .show ();
}
}
