package com.TelneMex.ikilhoyasengmeletupisasi;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** The tags of an audio file, from its ID3v1 tag */
public class TrackInfo {
    String title;
    String artist;
    String album;
    String year;

    /**
     * Reads the ID3v1 tag: the last 128 bytes, "TAG" then 30 bytes of title, artist and album and
     * 4 of year.
     * @return the tags, or null when the file has no tag */
    static TrackInfo read(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            if (file.length() < 128)
                return null;
            byte[] tag = new byte[128];
            file.seek(file.length() - 128);
            file.readFully(tag);
            if (!"TAG".equals(text(tag, 0, 3)))
                return null;
            TrackInfo info = new TrackInfo();
            info.title = text(tag, 3, 30);
            info.artist = text(tag, 33, 30);
            info.album = text(tag, 63, 30);
            info.year = text(tag, 93, 4);
            return info;
        }
    }

    /** A field ends at its first zero byte; padding spaces are dropped. */
    private static String text(byte[] tag, int offset, int length) {
        int end = offset;
        while ((end < offset + length) && (tag[end] != 0))
            end++;
        return new String(tag, offset, end - offset, StandardCharsets.ISO_8859_1).trim();
    }
}
