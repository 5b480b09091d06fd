/*
 * Fragment base that creates its CLPMPhotoHelper the first time takePhotoBuilder() is called and
 * forwards its own activity results to it, so a camera request started through the fragment comes
 * back here.
 */
package com.dratetia.support.photomaster;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Fragment base that takes photos: takePhotoBuilder() starts a request, and its outcome comes back
 * through onImageResult (paths of the compressed photos), onImageError or onUserCancelled.
 */
public abstract class CLPMPhotoFragment extends Fragment implements CLPMPhotoHelper.Callback {

    private CLPMPhotoHelper photoHelper;

    protected CLPMTakePhotoOptions.Builder takePhotoBuilder() {
        if (photoHelper == null) {
            photoHelper = new CLPMPhotoHelper(this, this);
        }
        return photoHelper.options();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a helper no photo request was ever started from this fragment, so there is
        // nothing to hand on.
        if (photoHelper != null) {
            photoHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
