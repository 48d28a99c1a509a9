package com.TelneMex.ikilhoyasengmeletupisasi;

/**
 * A fetch callback tied to one AudioItem. The result is handed to the activity together with that
 * item.
 */
final class AudioplayerActivity$16 implements Fetcher.FetchListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$16(final AudioplayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onFetched(final FetchResult result) {
        outer.handleFetchResult(item, result);
    }

    @Override
    public final void onStatus(final String s, final int n) {
        // only the messages reported with these two status codes are kept
        if (n == -3 || n == -1) {
            // Status messages with any other code leave statusMessage as it was.
            outer.statusMessage = s;
        }
    }
}
