/*
 * Runnable that opens the track-info dialog for an item without tags. It closes the reading
 * dialog, rebuilds the reset-list dialog and fills outer's info fields from the item with blank
 * tag fields. It then lets displayTrackInfo render them and shows the info dialog.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999525_822b4c08e3_NoInfoTask implements Runnable {

    final Audioplayer_1578999525_822b4c08e3 outer;

    final AudioItem item;

    Audioplayer_1578999525_822b4c08e3_NoInfoTask(Audioplayer_1578999525_822b4c08e3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(Audioplayer_1578999525_822b4c08e3.DIALOG_READING);
        outer.changeUiState();
        outer.buildResetListDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.displayTrackInfo();
        outer.infoShown = true;
        outer.showDialog(Audioplayer_1578999525_822b4c08e3.DIALOG_TRACK_INFO);
    }
}
