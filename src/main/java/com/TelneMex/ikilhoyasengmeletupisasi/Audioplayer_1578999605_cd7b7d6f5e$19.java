package com.TelneMex.ikilhoyasengmeletupisasi;

import android.widget.Toast;

final class Audioplayer_1578999605_cd7b7d6f5e$19 implements Runnable
{
  final Audioplayer_1578999605_cd7b7d6f5e activity;
  
  Audioplayer_1578999605_cd7b7d6f5e$19(Audioplayer_1578999605_cd7b7d6f5e activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Removes dialog 3, then shows a Toast; 1 is Toast.LENGTH_LONG.
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
