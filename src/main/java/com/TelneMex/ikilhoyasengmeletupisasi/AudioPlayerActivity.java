/*
 * Plugs this screen's listeners into the base player and copies what they stored into the base
 * fields just before the base method that reads them.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.Dialog;

/** The player screen with its own listeners; it hands the values they write to the screen it extends */
public class AudioPlayerActivity extends Audioplayer_1578999525_822b4c08e3 {
    /**
     * Set by the fetch listener for status codes -3 and -1, and copied to fetchErrorMessage before
     * the toast uses it.
     */
    String fetchError;
    String infoPath;
    boolean refreshInfoDialog;

    @Override
    Fetcher.FetchListener createFetchListener(AudioItem item) {
        return new AudioPlayerActivityFetchListener(this, item);
    }

    @Override
    InfoListener createInfoListener(AudioItem item) {
        return new AudioPlayerActivityInfoListener(this, item);
    }

    @Override
    Runnable createNoInfoTask(AudioItem item) {
        return new AudioPlayerActivityNoInfoTask(this, item);
    }

    @Override
    Runnable createInfoErrorTask() {
        return new AudioPlayerActivityInfoErrorTask(this);
    }

    @Override
    void handleFetchResult(AudioItem item, FetchResult result) {
        fetchErrorMessage = fetchError;
        super.handleFetchResult(item, result);
    }

    @Override
    void displayTrackInfo() {
        infoLocation = infoPath;
        super.displayTrackInfo();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The info listener and the no-info task set refreshInfoDialog before showDialog, so
        // dialog 2 is built only after the fields are filled.
        infoShown = refreshInfoDialog;
        return super.onCreateDialog(id);
    }
}
