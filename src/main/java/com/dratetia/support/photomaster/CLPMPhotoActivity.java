/*
 * Activity base that makes its CLPMPhotoHelper on first use and forwards every activity result to
 * it after the usual handling; the helper ignores request codes other than its camera code.
 */
package com.dratetia.support.photomaster;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of screens that take photos: getPhotoHelper() starts a request, and its outcome comes back
 * through onImageResult (paths of the compressed photos), onImageError or onUserCancelled.
 */
public abstract class CLPMPhotoActivity extends AppCompatActivity implements CLPMPhotoHelper.Callback {

    private CLPMPhotoHelper photoHelper;

    /**
     * Lazy, so the helper also exists when onActivityResult comes first; every call returns the
     * same instance.
     */
    public CLPMPhotoHelper getPhotoHelper() {
        if (photoHelper == null) {
            photoHelper = new CLPMPhotoHelper(this, this);
        }
        return photoHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getPhotoHelper().onActivityResult(requestCode, resultCode, data);
    }
}
