/*
 * Fills the player activity's track-info fields when track info for an item arrives, then swaps
 * the reading dialog for the track-info dialog. Title and path always come from the item; artist,
 * album and year come from the track info, or are blank when it is null.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

final class AudioPlayerActivityInfoListener
    implements InfoListener {

    final AudioPlayerActivity outer;
    final AudioItem item;

    AudioPlayerActivityInfoListener(AudioPlayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(AudioPlayerActivity.DIALOG_READING);
        outer.changeUiState();
        outer.infoTitle = item.title;
        if(trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        // The comment is never taken from the track info and is always cleared.
        outer.infoComment = "";
        outer.infoPath = item.location;
        outer.displayTrackInfo();
        outer.refreshInfoDialog = true;
        outer.buildResetListDialog();
        outer.showDialog(AudioPlayerActivity.DIALOG_TRACK_INFO);
    }
}
