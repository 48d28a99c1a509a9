package com.TelneMex.ikilhoyasengmeletupisasi;

/**
 * A fetch callback tied to one AudioItem. The result is handed to the activity together with that
 * item.
 */
final class AudioplayerActivity$16 implements Fetcher.FetchListener {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$16(final AudioplayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onFetched(final FetchResult result) {
        AudioplayerActivity.access$3300(this.this$0, this.val$item, result);
    }

    @Override
    public final void onStatus(final String s, final int n) {
        // only the messages reported with these two status codes are kept
        if (n == -3 || n == -1) {
            // Status messages with any other code leave statusMessage as it was.
            this.this$0.statusMessage = s;
        }
    }
}
