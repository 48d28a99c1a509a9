/*
 * Binds one fetch to one track. The result goes to AudioPlayerActivity.handleFetchResult with that
 * track, and the kept message becomes the toast shown when the result has no path.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioPlayerActivityFetchListener
    implements Fetcher.FetchListener {

    final AudioPlayerActivity outer;
    final AudioItem item;

    AudioPlayerActivityFetchListener(AudioPlayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onFetched(FetchResult fetchresult) {
        outer.handleFetchResult(item, fetchresult);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only status codes -3 and -1 record the message in fetchError; other codes are ignored.
        if(code == -3 || code == -1)
            outer.fetchError = message;
    }
}
