package com.TelneMex.ikilhoyasengmeletupisasi;

/**
 * Fallback that opens the info dialog with every tag field blank and only the item's title and
 * location filled.
 */
final class Audioplayer_1578999605_cd7b7d6f5e_NoInfoTask implements Runnable
{
  final Audioplayer_1578999605_cd7b7d6f5e activity;
  final AudioItem item;
  
  Audioplayer_1578999605_cd7b7d6f5e_NoInfoTask(Audioplayer_1578999605_cd7b7d6f5e activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(Audioplayer_1578999605_cd7b7d6f5e.DIALOG_READING);
    activity.changeUiState();
    activity.buildResetListDialog();
    activity.infoItemTitle = item.title;
    activity.infoTitle = "";
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoComment = "";
    activity.infoItemFile = item.location;
    activity.displayTrackInfo();
    activity.showingInfo = true;
    activity.showDialog(Audioplayer_1578999605_cd7b7d6f5e.DIALOG_TRACK_INFO);
  }
}
