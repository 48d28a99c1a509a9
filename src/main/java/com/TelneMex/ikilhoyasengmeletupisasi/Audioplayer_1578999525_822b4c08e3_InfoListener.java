/*
 * Fills the owning player's track-info fields when details for one AudioItem arrive, then shows
 * them in a dialog after removing the reading dialog.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999525_822b4c08e3_InfoListener implements InfoListener {

    final Audioplayer_1578999525_822b4c08e3 outer;

    final AudioItem item;

    Audioplayer_1578999525_822b4c08e3_InfoListener(Audioplayer_1578999525_822b4c08e3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(Audioplayer_1578999525_822b4c08e3.DIALOG_READING);
        outer.changeUiState();
        outer.infoTitle = item.title;
        if (info != null) {
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
            outer.infoYear = info.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.displayTrackInfo();
        outer.infoShown = true;
        outer.buildResetListDialog();
        outer.showDialog(Audioplayer_1578999525_822b4c08e3.DIALOG_TRACK_INFO);
    }
}
