/*
 * Forwards fetch results for one audio item to the activity that created this listener, and
 * records some status messages as that activity's error message.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999605_cd7b7d6f5e_FetchListener implements Fetcher.FetchListener
{
    final Audioplayer_1578999605_cd7b7d6f5e activity; final AudioItem item;

    Audioplayer_1578999605_cd7b7d6f5e_FetchListener(Audioplayer_1578999605_cd7b7d6f5e activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onFetched(FetchResult result)
    {
        activity.handleFetchResult(item, result);
    }
    
    @Override
    public final void onStatus(String message, int code)
    {
      // Only codes -3 and -1 set errorMessage; any other code is ignored.
      if ((code == -3) || (code == -1))
        activity.errorMessage = message;
    }
}
