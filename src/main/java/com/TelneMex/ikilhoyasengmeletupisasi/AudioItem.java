package com.TelneMex.ikilhoyasengmeletupisasi;

/** One track of a playlist; location is the URL it is fetched from */
public class AudioItem {
    final String title;
    final String description;
    final String location;
    final String trackType;

    AudioItem(String title, String description, String location, String trackType) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.trackType = trackType;
    }
}
