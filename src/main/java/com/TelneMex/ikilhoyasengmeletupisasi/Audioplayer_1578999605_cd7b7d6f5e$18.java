package com.TelneMex.ikilhoyasengmeletupisasi;

/**
 * Fallback that opens the info dialog with every tag field blank and only the item's title and
 * location filled.
 */
final class Audioplayer_1578999605_cd7b7d6f5e$18 implements Runnable
{
  final Audioplayer_1578999605_cd7b7d6f5e activity;
  final AudioItem item;
  
  Audioplayer_1578999605_cd7b7d6f5e$18(Audioplayer_1578999605_cd7b7d6f5e activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audioplayer_1578999605_cd7b7d6f5e.access$5300(activity);
    Audioplayer_1578999605_cd7b7d6f5e.access$5500(activity);
    activity.infoItemTitle = item.title;
    activity.infoTitle = "";
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoComment = "";
    activity.infoItemFile = item.location;
    Audioplayer_1578999605_cd7b7d6f5e.access$5100(activity);
    activity.showingInfo = true;
    activity.showDialog(2);
  }
}
