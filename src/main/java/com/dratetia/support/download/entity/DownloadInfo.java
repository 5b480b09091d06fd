/*
 * An immutable holder of the URL a finished download came from, created by DownloadManager for
 * each completion.
 */
package com.dratetia.support.download.entity;

/**
 * One finished download: the address it came from.
 */
public class DownloadInfo {

    private final String url;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
