/*
 * Passes the outcome of a fetch for one audio item back to its AudioplayerActivity. A finished
 * fetch goes to handleFetchResult together with the item this listener was built for. Status
 * reports may set the activity's statusMessage.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioplayerActivityFetchListener implements Fetcher.FetchListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivityFetchListener(final AudioplayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onFetched(final FetchResult result) {
        outer.handleFetchResult(item, result);
    }

    @Override
    public final void onStatus(final String message, final int code) {
        // only the messages reported with these two status codes are kept
        if (code == -3 || code == -1) {
            outer.statusMessage = message;
        }
    }
}
