package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioPlayerActivity$16
    implements Fetcher.FetchListener {

    final AudioPlayerActivity outer;
    final AudioItem item;

    AudioPlayerActivity$16(AudioPlayerActivity audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onFetched(FetchResult fetchresult) {
        outer.handleFetchResult(item, fetchresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only status codes -3 and -1 record the message in fetchError; other codes are ignored.
        if(i == -3 || i == -1)
            outer.fetchError = s;
    }
}
