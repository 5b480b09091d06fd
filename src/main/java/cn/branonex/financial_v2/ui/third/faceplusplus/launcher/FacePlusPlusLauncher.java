/*
 * Checks two SDK licenses on a background thread and launches FacePlusPlusActivity in one of three
 * modes from a Fragment. checkLicense runs the two checks in turn under a shared lock, so
 * concurrent calls run one after another. It reports true to the callback on the UI thread only
 * when both checks returned a value above zero. Each start method puts its own "face_type" value
 * and request code on the Intent, so the fragment's onActivityResult can tell which flow returned,
 * and all three use the same fade transition.
 */
package cn.branonex.financial_v2.ui.third.faceplusplus.launcher;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.third.faceplusplus.FacePlusPlusActivity;

import com.megvii.O00000Oo.O00000Oo_2;
import com.megvii.livenessdetection.LivenessLicenseManager;

/**
 * FacePlusPlus启动类，Launcher
 */

public class FacePlusPlusLauncher {

    /**
     * Shared by every checkLicense thread, so two license checks never run at the same time.
     */
    private static final Object LOCK = new Object();

    /**
     * Called once per checkLicense call, on the UI thread, with the combined result of both
     * checks.
     */
    public interface LivenessCallback {
        void onResult(boolean result);
    }

    // 在子线程中获取两项授权，结果在主线程回调
    public static void checkLicense(final Fragment fragment, final LivenessCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    boolean livenessResult = false;
                    boolean idCardResult = false;

                    // The first check registers a LivenessLicenseManager with this object and
                    // counts a value above zero from its O000000o method as a pass; the second
                    // check below repeats the same steps with a second manager type.
                    O00000Oo_2 manager = new O00000Oo_2(fragment.getContext());
                    LivenessLicenseManager license = new LivenessLicenseManager(fragment.getContext());
                    manager.O000000o(license);
                    manager.O00000o0("null");
                    if (license.O000000o() > 0) {
                        livenessResult = true;
                    }

                    com.megvii.O000000o.O00000Oo_2 licenseManager = new com.megvii.O000000o.O00000Oo_2(fragment.getContext());
                    manager.O000000o(licenseManager);
                    manager.O00000o0("null");
                    if (licenseManager.O000000o() > 0) {
                        idCardResult = true;
                    }

                    // Copied into final locals so the UI-thread Runnable can capture them.
                    final boolean innerLivenessResult = livenessResult;
                    final boolean innerIdCardResult = idCardResult;
                    // The result is delivered on the UI thread, so the callback may touch views;
                    // with a null callback the result is dropped.
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (innerLivenessResult && innerIdCardResult) {
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * isConfirm is passed unchanged as a string extra; request code 8 marks this flow in
     * onActivityResult.
     */
    public static void startConfirm(Fragment fragment, String tid, String isConfirm) {
        Intent intent = new Intent(fragment.getContext(), FacePlusPlusActivity.class);
        intent.putExtra("face_type", 1001);
        intent.putExtra("face_tid", tid);
        intent.putExtra("face_isconfirm", isConfirm);
        fragment.startActivityForResult(intent, 8);
        fragment.getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * side is passed as "face_side"; request code 9 marks this flow.
     */
    public static void startIdCardSide(Fragment fragment, String tid, String side) {
        Intent intent = new Intent(fragment.getContext(), FacePlusPlusActivity.class);
        intent.putExtra("face_type", 1002);
        intent.putExtra("face_tid", tid);
        intent.putExtra("face_side", side);
        fragment.startActivityForResult(intent, 9);
        fragment.getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Besides the tid, the front-side tid is passed as "face_idcard_tid"; request code 10 marks
     * this flow.
     */
    public static void startIdCardVerify(Fragment fragment, String tid, String frontTid, String name, String idNum) {
        Intent intent = new Intent(fragment.getContext(), FacePlusPlusActivity.class);
        intent.putExtra("face_type", 1003);
        intent.putExtra("face_tid", tid);
        intent.putExtra("face_idcard_tid", frontTid);

        fragment.startActivityForResult(intent, 10);
        fragment.getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
