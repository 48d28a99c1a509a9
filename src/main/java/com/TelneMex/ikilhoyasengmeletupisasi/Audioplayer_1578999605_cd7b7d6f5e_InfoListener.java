/*
 * Opens the track info dialog for one audio item once its tag info arrives. It closes the reading
 * dialog, refreshes the UI state, and copies the item's title and location plus the tag title,
 * artist and album into the activity's fields. It then displays them, builds the reset-list dialog
 * and shows the info dialog.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999605_cd7b7d6f5e_InfoListener implements InfoListener
{
  final Audioplayer_1578999605_cd7b7d6f5e activity;
  final AudioItem item;
  
  Audioplayer_1578999605_cd7b7d6f5e_InfoListener(Audioplayer_1578999605_cd7b7d6f5e activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    activity.removeDialog(Audioplayer_1578999605_cd7b7d6f5e.DIALOG_READING);
    activity.changeUiState();
    activity.infoItemTitle = item.title;
    // When info is null, the tag fields are blanked so the dialog still opens with the item's
    // title and location.
    if (info != null)
    {
      activity.infoTitle = info.title;
      activity.infoArtist = info.artist;
      activity.infoAlbum = info.album;
    }
    else
    {
      activity.infoTitle = "";
      activity.infoArtist = "";
      activity.infoAlbum = "";
    }
    // The comment is cleared in both branches, and nothing from info fills it.
    activity.infoComment = "";
    activity.infoItemFile = item.location;
    activity.displayTrackInfo();
    activity.showingInfo = true;
    activity.buildResetListDialog();
    activity.showDialog(Audioplayer_1578999605_cd7b7d6f5e.DIALOG_TRACK_INFO);
  }
}
