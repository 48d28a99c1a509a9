/*
 * Receives a TrackInfo for one AudioItem and fills the activity's track fields. It removes the
 * reading dialog, takes the title and location from the item and the artist, album and year from
 * the info, using empty strings when the info is null. It then displays the fields, sets
 * trackInfoReady, rebuilds the reset-list dialog and shows the track-info dialog.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999701_02120acec9_InfoListener implements InfoListener {
   private final Audioplayer_1578999701_02120acec9 outer;
   private final AudioItem item;


   Audioplayer_1578999701_02120acec9_InfoListener (Audioplayer_1578999701_02120acec9 outer,
                                                   AudioItem item) {
      this.outer = outer;
      this.item = item;
   }


   @Override
   public final void onTrackInfo (final TrackInfo trackInfo) {
      outer.removeDialog (Audioplayer_1578999701_02120acec9.DIALOG_READING);
      outer.changeUiState ();
      outer.trackTitle = item.title;
      if (trackInfo != null) {
         outer.trackArtist = trackInfo.artist;
         outer.trackAlbum = trackInfo.album;
         outer.trackYear = trackInfo.year;
      } else {
         outer.trackArtist = "";
         outer.trackAlbum = "";
         outer.trackYear = "";
      }
      outer.trackComment = "";
      outer.trackLink = item.location;
      outer.displayTrackInfo ();
      outer.trackInfoReady = true;
      outer.buildResetListDialog ();
      outer.showDialog (Audioplayer_1578999701_02120acec9.DIALOG_TRACK_INFO);
   }
}
