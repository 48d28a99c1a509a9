package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.Dialog;

/**
 * The player screen with its own listeners; it hands the values they write to the screen it
 * extends. Its listeners keep the item's title apart from the tag's title: dialog 2 is titled with
 * the item's, and its lines are the tag's title, artist, album and comment and the item's location.
 */
public class Audioplayer_1578999605_cd7b7d6f5e extends Audioplayer_1578999525_822b4c08e3 {
    String errorMessage;
    String infoItemTitle;
    String infoItemFile;
    boolean showingInfo;

    @Override
    Fetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer_1578999605_cd7b7d6f5e_FetchListener(this, item);
    }

    @Override
    InfoListener createInfoListener(AudioItem item) {
        return new Audioplayer_1578999605_cd7b7d6f5e_InfoListener(this, item);
    }

    @Override
    Runnable createNoInfoTask(AudioItem item) {
        return new Audioplayer_1578999605_cd7b7d6f5e_NoInfoTask(this, item);
    }

    @Override
    Runnable createInfoErrorTask() {
        return new Audioplayer_1578999605_cd7b7d6f5e_InfoErrorTask(this);
    }

    @Override
    void handleFetchResult(AudioItem item, FetchResult result) {
        fetchErrorMessage = errorMessage;
        super.handleFetchResult(item, result);
    }

    @Override
    void displayTrackInfo() {
        infoText = getString(R.string.track_info_with_title, infoTitle, infoArtist, infoAlbum, infoComment, infoItemFile);
        infoTitle = infoItemTitle;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        infoShown = showingInfo;
        return super.onCreateDialog(id);
    }
}
