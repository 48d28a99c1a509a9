package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$18(final AudioplayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
