package com.TelneMex.ikilhoyasengmeletupisasi;

final class Audioplayer_1578999525_822b4c08e3$18 implements Runnable {

    final Audioplayer_1578999525_822b4c08e3 outer;

    final AudioItem item;

    Audioplayer_1578999525_822b4c08e3$18(Audioplayer_1578999525_822b4c08e3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1578999525_822b4c08e3.access$5300(outer);
        Audioplayer_1578999525_822b4c08e3.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1578999525_822b4c08e3.access$5100(outer);
        outer.infoShown = true;
        outer.showDialog(2);
    }
}
