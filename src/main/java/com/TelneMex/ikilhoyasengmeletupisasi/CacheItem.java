package com.TelneMex.ikilhoyasengmeletupisasi;

/** One cached URL: where its file is, its status and progress, and whether its file is there */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    String path = "";
    String name = "";
    Status status = Status.READY;
    int progress;
    /** True once the file at path has been downloaded */
    boolean flag;

    static CacheItem empty() {
        return new CacheItem();
    }
}
