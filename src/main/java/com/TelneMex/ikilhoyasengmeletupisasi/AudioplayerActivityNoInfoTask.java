/*
 * Shows the title and description of a track that has no cached file in dialog 2, with every tag
 * blank.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioplayerActivityNoInfoTask implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivityNoInfoTask(final AudioplayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerActivity.DIALOG_READING);
        outer.changeUiState();
        // Removing the old dialog 2 before the fields are filled is harmless, since showDialog
        // comes last.
        outer.buildResetListDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.displayTrackInfo();
        outer.infoReady = true;
        outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
