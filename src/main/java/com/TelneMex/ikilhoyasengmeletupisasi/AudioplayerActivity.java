package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.Dialog;

/**
 * The player screen with its own listeners; it hands the values they write to the screen it
 * extends. Its dialog shows the track's description where the others show its URL.
 */
public class AudioplayerActivity extends Audioplayer_1578999525_822b4c08e3 {
    String statusMessage;
    String infoDescription;
    boolean infoReady;

    @Override
    Fetcher.FetchListener createFetchListener(AudioItem item) {
        return new AudioplayerActivityFetchListener(this, item);
    }

    @Override
    InfoListener createInfoListener(AudioItem item) {
        return new AudioplayerActivityInfoListener(this, item);
    }

    @Override
    Runnable createNoInfoTask(AudioItem item) {
        return new AudioplayerActivityNoInfoTask(this, item);
    }

    @Override
    Runnable createInfoErrorTask() {
        return new AudioplayerActivityInfoErrorTask(this);
    }

    @Override
    void handleFetchResult(AudioItem item, FetchResult result) {
        fetchErrorMessage = statusMessage;
        super.handleFetchResult(item, result);
    }

    @Override
    void displayTrackInfo() {
        infoLocation = infoDescription;
        super.displayTrackInfo();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        infoShown = infoReady;
        return super.onCreateDialog(id);
    }
}
