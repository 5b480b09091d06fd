/*
 * A no-op base for DownloadCallback; an instance that does not override onDownloadComplete ignores
 * every completion.
 */
package com.dratetia.support.download.listener;

import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * A DownloadCallback to extend, overriding only what is needed.
 */
public abstract class DownloadListener implements DownloadCallback {

    @Override
    public void onDownloadComplete(DownloadInfo downloadInfo, File file) {
    }
}
