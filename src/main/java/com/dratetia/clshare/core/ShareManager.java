/*
 * Lazily creates one shared ShareManager and exposes the host screen's onResume and
 * onActivityResult hooks, which do nothing here. getInstance is synchronized, so concurrent first
 * calls still get a single instance.
 */
package com.dratetia.clshare.core;

import android.content.Intent;

/**
 * The share channels' entry point (a share hands the user to a chat or social app, which answers
 * through the host's onActivityResult, or not at all when the user just comes back: onResume).
 * Plain stand-in: no share channel is installed here, so no share is ever in flight and both
 * hooks have nothing to finish.
 */
public class ShareManager {

    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void onResume() {
    }

    /**
     * Every request code is accepted and ignored, so a host can forward all its results here
     * without effect.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
