/*
 * Relays fetch callbacks for one AudioItem to the owning player, passing results on and keeping
 * some status messages.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999525_822b4c08e3_FetchListener implements Fetcher.FetchListener {

    final Audioplayer_1578999525_822b4c08e3 outer;

    final AudioItem item;

    Audioplayer_1578999525_822b4c08e3_FetchListener(Audioplayer_1578999525_822b4c08e3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onFetched(FetchResult result) {
        outer.handleFetchResult(item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 overwrite the stored message; any other status code is ignored.
        if (code == -3 || code == -1) {
            outer.fetchErrorMessage = message;
        }
    }
}
