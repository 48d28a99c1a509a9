package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioPlayerActivityNoInfoTask
    implements Runnable {

    final AudioPlayerActivity outer;
    final AudioItem item;

    AudioPlayerActivityNoInfoTask(AudioPlayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioPlayerActivity.DIALOG_READING);
        outer.changeUiState();
        // Unlike the track info listener, buildResetListDialog runs here before the fields are
        // filled. Every field except title and path is blank.
        outer.buildResetListDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoPath = item.location;
        outer.displayTrackInfo();
        outer.refreshInfoDialog = true;
        outer.showDialog(AudioPlayerActivity.DIALOG_TRACK_INFO);
    }
}
