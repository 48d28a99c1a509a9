/*
 * Fetch listener tied to one AudioItem. onFetched passes the result with that item to
 * outer.handleFetchResult. onStatus writes messages straight into the base fetchErrorMessage,
 * because this subclass, unlike the one with its own errorMessage field, does not override
 * handleFetchResult to copy it.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999701_02120acec9_FetchListener implements Fetcher.FetchListener {
   private final Audioplayer_1578999701_02120acec9 outer;
   private final AudioItem item;


   Audioplayer_1578999701_02120acec9_FetchListener (Audioplayer_1578999701_02120acec9 outer,
                                                    AudioItem item) {
      this.outer = outer;
      this.item = item;
   }


   @Override
   public final void onFetched (final FetchResult fetchResult) {
      outer.handleFetchResult (item,
                               fetchResult);
   }


   @Override
   public final void onStatus (final String errorMessage,
                                  final int errorCode) {
      // Only codes -3 and -1 record the message on outer. Any other error code is ignored and
      // leaves fetchErrorMessage unchanged.
      if (errorCode == -3
          || errorCode == -1) {
         outer.fetchErrorMessage = errorMessage;
      }
   }
}
