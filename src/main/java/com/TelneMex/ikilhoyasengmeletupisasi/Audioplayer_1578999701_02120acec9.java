/*
 * Player screen whose four factory methods bind listeners and tasks to this subclass, so those
 * write the track fields and trackInfoReady instead of the base info fields. displayTrackInfo
 * copies the track fields into the base info fields before calling the base method, and
 * onCreateDialog copies trackInfoReady into infoShown before the base builds any dialog.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.Dialog;

/** The player screen with its own listeners; it hands the values they write to the screen it extends */
public class Audioplayer_1578999701_02120acec9 extends Audioplayer_1578999525_822b4c08e3 {
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackLink;
    boolean trackInfoReady;

    @Override
    Fetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer_1578999701_02120acec9_FetchListener(this, item);
    }

    @Override
    InfoListener createInfoListener(AudioItem item) {
        return new Audioplayer_1578999701_02120acec9_InfoListener(this, item);
    }

    @Override
    Runnable createNoInfoTask(AudioItem item) {
        return new Audioplayer_1578999701_02120acec9_NoInfoTask(this, item);
    }

    @Override
    Runnable createInfoErrorTask() {
        return new Audioplayer_1578999701_02120acec9_InfoErrorTask(this);
    }

    /**
     * The copies run before the super call, so whatever the base method does with the info fields
     * sees this track's values.
     */
    @Override
    void displayTrackInfo() {
        infoTitle = trackTitle;
        infoArtist = trackArtist;
        infoAlbum = trackAlbum;
        infoYear = trackYear;
        infoComment = trackComment;
        infoLocation = trackLink;
        super.displayTrackInfo();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        infoShown = trackInfoReady;
        return super.onCreateDialog(id);
    }
}
