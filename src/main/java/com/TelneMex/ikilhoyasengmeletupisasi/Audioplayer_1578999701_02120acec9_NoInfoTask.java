/*
 * Runnable that opens the info dialog for an item without tags. After closing the reading dialog
 * it fills outer's track fields from the item, blanking the tag values, and lets displayTrackInfo
 * copy them into the base fields. Only then does it set trackInfoReady and show the info dialog.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999701_02120acec9_NoInfoTask implements Runnable {
   private final Audioplayer_1578999701_02120acec9 outer;
   private final AudioItem item;


   Audioplayer_1578999701_02120acec9_NoInfoTask (Audioplayer_1578999701_02120acec9 outer,
                                                 AudioItem item) {
      this.outer = outer;
      this.item = item;
   }


   @Override
   public final void run () {
      // Same end state as a null TrackInfo, except that buildResetListDialog runs before the track
      // fields are filled.
      outer.removeDialog (Audioplayer_1578999701_02120acec9.DIALOG_READING);
      outer.changeUiState ();
      outer.buildResetListDialog ();
      outer.trackTitle = item.title;
      outer.trackArtist = "";
      outer.trackAlbum = "";
      outer.trackYear = "";
      outer.trackComment = "";
      outer.trackLink = item.location;
      outer.displayTrackInfo ();
      outer.trackInfoReady = true;
      outer.showDialog (Audioplayer_1578999701_02120acec9.DIALOG_TRACK_INFO);
   }
}
