package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioPlayerActivity$18
    implements Runnable {

    final AudioPlayerActivity outer;
    final AudioItem item;

    AudioPlayerActivity$18(AudioPlayerActivity audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioPlayerActivity.access$5300(outer);
        // Unlike the track info listener, access$5500 runs here before the fields are filled.
        // Every field except title and path is blank.
        AudioPlayerActivity.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoPath = item.location;
        AudioPlayerActivity.access$5100(outer);
        outer.refreshInfoDialog = true;
        outer.showDialog(2);
    }
}
