package com.TelneMex.ikilhoyasengmeletupisasi;

/** Gets the tags read from a track's file, null when it has none */
public interface InfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
