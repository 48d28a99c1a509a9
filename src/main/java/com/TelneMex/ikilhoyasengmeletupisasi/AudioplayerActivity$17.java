package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioplayerActivity$17 implements InfoListener {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$17(final AudioplayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        AudioplayerActivity.access$5100(this.this$0);
        // Set only after every info field has been assigned.
        this.this$0.infoReady = true;
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
