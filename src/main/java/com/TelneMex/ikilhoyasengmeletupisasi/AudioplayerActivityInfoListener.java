/*
 * Fills AudioplayerActivity's info fields from tags read off a cached file and shows dialog 2 with
 * them. It is posted to the main thread by the base activity's handler.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioplayerActivityInfoListener implements InfoListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivityInfoListener(final AudioplayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(AudioplayerActivity.DIALOG_READING);
        outer.changeUiState();
        outer.infoTitle = item.title;
        // Null tags blank artist, album and year.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        }
        else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        // The description takes the place of the URL; displayTrackInfo copies it into
        // infoLocation.
        outer.infoDescription = item.description;
        outer.displayTrackInfo();
        // Set only after every info field has been assigned.
        outer.infoReady = true;
        // Drops any dialog 2 built for an earlier track, so showDialog builds it anew from the new
        // infoText.
        outer.buildResetListDialog();
        outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
