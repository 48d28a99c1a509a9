package com.TelneMex.ikilhoyasengmeletupisasi;

/** What a fetch gave: the URL and its local path, which is null when the fetch failed */
public class FetchResult {
    final String url;
    final String path;

    FetchResult(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
