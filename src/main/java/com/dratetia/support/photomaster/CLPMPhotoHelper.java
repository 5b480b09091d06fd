/*
 * Runs one camera capture at a time for an activity or a fragment. start() makes a cache file
 * under "photomaster", shares it with the camera app through a FileProvider URI and records the
 * options as pending; the host forwards onActivityResult, which clears pending and compresses the
 * file on a background thread. Results after the camera go to the Callback through mainHandler on
 * the main thread, while errors raised inside start() are reported on the caller's thread.
 */
package com.dratetia.support.photomaster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes photos for an activity or a fragment: it hands the system camera a file to write (shared
 * through the FileProvider "PACKAGE.photomaster.provider"), then compresses the photo to a JPEG
 * within the requested size off the main thread and reports the file's path to the host.
 */
public class CLPMPhotoHelper {

    static final int REQUEST_CAMERA = 0x3a01;
    /** Photos are scaled down to this longest side before compression. */
    private static final int MAX_SIDE = 1920;

    interface Callback {
        void onImageResult(List<String> results);

        void onImageError(Throwable throwable);

        void onUserCancelled();
    }

    /**
     * Exactly one of activity and fragment is non-null; it starts the camera and so receives its
     * result.
     */
    private final Activity activity;
    private final Fragment fragment;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Options of the capture in flight; while null, onActivityResult ignores camera results.
     */
    private CLPMTakePhotoOptions pending;
    private File captureFile;

    CLPMPhotoHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.fragment = null;
        this.callback = callback;
    }

    CLPMPhotoHelper(Fragment fragment, Callback callback) {
        this.activity = null;
        this.fragment = fragment;
        this.callback = callback;
    }

    public CLPMTakePhotoOptions.Builder options() {
        return new CLPMTakePhotoOptions.Builder(this);
    }

    private Context context() {
        return activity != null ? activity : fragment.getActivity();
    }

    void start(CLPMTakePhotoOptions options) {
        if (!options.fromCamera) {
            callback.onImageError(new UnsupportedOperationException("the camera is the only photo source"));
            return;
        }
        Context context = context();
        try {
            File dir = new File(context.getCacheDir(), "photomaster");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            captureFile = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
            // The authority is the package name plus ".photomaster.provider" and must match a
            // declared provider; a file outside the provider's paths makes getUriForFile throw
            // IllegalArgumentException, reported by the catch below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".photomaster.provider", captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Set before the camera starts so its result finds the options; the catch clears it
            // again if starting fails.
            pending = options;
            if (!TextUtils.isEmpty(options.tipHtml)) {
                Toast.makeText(context, Html.fromHtml(options.tipHtml), Toast.LENGTH_LONG).show();
            }
            // Starting through the fragment sends the result to the fragment's onActivityResult,
            // which is why each host forwards to this helper.
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                activity.startActivityForResult(intent, REQUEST_CAMERA);
            }
        } catch (ActivityNotFoundException | IOException | IllegalArgumentException e) {
            pending = null;
            callback.onImageError(e);
        }
    }

    /**
     * Takes the camera's answer; other request codes are left alone.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA || pending == null) {
            return;
        }
        // Copied before pending is cleared, so the background thread keeps this capture's options
        // and file even if another start() begins meanwhile.
        final CLPMTakePhotoOptions options = pending;
        final File photo = captureFile;
        pending = null;
        // Any result other than RESULT_OK, the back key included, is reported as a cancellation.
        if (resultCode != Activity.RESULT_OK) {
            callback.onUserCancelled();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<String> results = new ArrayList<>();
                    results.add(compress(photo, options.compressSize).getAbsolutePath());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageResult(results);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageError(e);
                        }
                    });
                }
            }
        }, "photomaster-compress").start();
    }

    /**
     * Scales the photo to MAX_SIDE at most and lowers the JPEG quality from 90 in steps of 10
     * until it fits sizeKb (or quality 10 is reached).
     */
    private static File compress(File photo, int sizeKb) throws IOException {
        // The camera can report success without writing, so a missing or zero-length file is an
        // error.
        if (photo == null || !photo.isFile() || photo.length() == 0) {
            throw new IOException("the camera wrote no photo");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        // E.g. 4000x3000 tries 4000, 2000, then 1000 at size 4 and decodes at about 1000x750; 3840
        // stops at size 2 since 1920 is not above the limit. Unreadable bounds leave width -1, and
        // decoding then fails below.
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath(), decode);
        if (bitmap == null) {
            throw new IOException("the photo cannot be read");
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        // E.g. sizeKb 200 with a 350 KB first encode: 80 gives 260 KB, 70 gives 190 KB and stops;
        // sizeKb 0 or below keeps quality 90. At most nine encodes.
        while (sizeKb > 0 && jpeg.size() > sizeKb * 1024 && quality > 10) {
            quality -= 10;
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        }
        bitmap.recycle();
        // Written next to the capture under a new name, and the capture is then deleted, so only
        // the compressed file remains.
        File out = new File(photo.getParentFile(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            jpeg.writeTo(stream);
        }
        photo.delete();
        return out;
    }
}
