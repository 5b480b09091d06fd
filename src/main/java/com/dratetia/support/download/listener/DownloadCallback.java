/*
 * Listener that the download manager calls once per successful download, passing the saved cache
 * file.
 */
package com.dratetia.support.download.listener;

import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * Told on the main thread when a download has been saved to its file.
 */
public interface DownloadCallback {

    void onDownloadComplete(DownloadInfo downloadInfo, File file);
}
