/*
 * Runnable that ends a failed track-info read on activity with a long toast saying track info
 * could not be got, leaving showingInfo and every info field exactly as they were.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.widget.Toast;

final class Audioplayer_1578999605_cd7b7d6f5e_InfoErrorTask implements Runnable
{
  final Audioplayer_1578999605_cd7b7d6f5e activity;
  
  Audioplayer_1578999605_cd7b7d6f5e_InfoErrorTask(Audioplayer_1578999605_cd7b7d6f5e activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(Audioplayer_1578999605_cd7b7d6f5e.DIALOG_READING);
    // Removes dialog 3, then shows a Toast.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
