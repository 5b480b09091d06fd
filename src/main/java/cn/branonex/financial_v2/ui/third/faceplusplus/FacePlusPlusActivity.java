/*
 * Runs one of three identity steps, chosen by the face_type extra: a bank-card photo (1001, the
 * default), an ID-card scan (1002) or a liveness check (1003). It sends the captured data to
 * FaceApi and reports back to its caller. The intent extras are read into fields only after camera
 * permission is granted, and every later step uses those fields. Request codes 11, 12 and 13 tie
 * each startActivityForResult call to its branch in onActivityResult. The outcome goes back
 * through setResultSuccess or setResultFailure, both with RESULT_OK, so callers must read the
 * "code" extra (1 or -1). Network callbacks return early once the activity is finishing.
 */
package cn.branonex.financial_v2.ui.third.faceplusplus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import cn.branonex.financial_v2.api.FaceApi;
import cn.branonex.financial_v2.model.ApiResponse;
import cn.branonex.financial_v2.model.face.BankCardResponse;
import cn.branonex.financial_v2.util.ActivityUtils;
import cn.branonex.financial_v2.util.PermissionHelper;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.PhotoActivity;

import com.dratetia.clface.idcard.IDCardScanActivity;
import com.dratetia.clface.live.LivenessActivity;
import com.dratetia.support.network.ApiFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FacePlusPlusActivity extends PhotoActivity {

    private int mFaceType = 1001;
    /**
     * Sent as the first argument of every FaceApi call, and forwarded to VerifyBankCardActivity.
     */
    private String mFaceTid;
    /**
     * Parsed to an int for the ID-card scanner, and also sent unchanged as a string to
     * uploadIdCard.
     */
    private String mFaceSide;
    /**
     * Used only by the liveness verification request.
     */
    private String mFaceIdcardTid;
    /**
     * Only the exact string "1" sends a recognized card number to VerifyBankCardActivity for
     * confirmation; any other value, including null, submits it directly.
     */
    private String mFaceConfirm;

    @Override
    protected void initViews() {
        // If the permission is refused, the caller gets the failure code and no flow starts.
        PermissionHelper.requestPermission(FacePlusPlusActivity.this, Manifest.permission.CAMERA, "相机权限", new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean accessed) {
                if (accessed) {
                    mFaceType = getIntent().getIntExtra("face_type", 1001);
                    mFaceTid = getIntent().getStringExtra("face_tid");
                    mFaceSide = getIntent().getStringExtra("face_side");
                    mFaceIdcardTid = getIntent().getStringExtra("face_idcard_tid");
                    mFaceConfirm = getIntent().getStringExtra("face_isconfirm");
                    dispatchFaceType();
                } else {
                    setResultFailure();
                    finish();
                }
            }
        });
    }

    private void dispatchFaceType() {
        // Any other face_type starts nothing and sets no result, so the loading layout stays on
        // screen.
        switch (mFaceType) {
            case 1001://银行卡
                startBankCardScan();
                break;
            case 1002://身份证
                startIdCardScan();
                break;
            case 1003://活体检测
                startLivenessCheck();
                break;
            default:
                break;
        }
    }

    private void startBankCardScan() {
        // Takes one camera photo with a card overlay and compresses it. The image arrives in
        // onImageResult, and errors or cancellation arrive in onImageError or onUserCancelled.
        getPhotoHelper().options()
                .maxCount(1)
                .overlays(new int[]{R.drawable.camera_bank_card})
                .tipHtml("\u8bf7\u5c06\u94f6\u884c\u5361<font color='#4f91f3'>\u6b63\u9762</font>\u7f6e\u4e8e\u6846\u5185\uff0c<font color='#4f91f3'>\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\u62cd\u7167</font>")
                .build()
                .fromCamera()
                .compressSize(200)
                .start();
    }

    private void startIdCardScan() {
        // Stays 0 when the side extra is missing or not a number, because Integer.parseInt throws
        // NumberFormatException for null as well as for bad text.
        int side = 0;
        try {
            side = Integer.parseInt(mFaceSide);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, IDCardScanActivity.class);
        intent.putExtra("side", side);
        intent.putExtra("isvertical", false);
        startActivityForResult(intent, 11);
    }

    private void startLivenessCheck() {
        Intent intent = new Intent(this, LivenessActivity.class);
        startActivityForResult(intent, 12);
    }

    @Override
    public void onImageResult(List<String> results) {
        // Only the first path is uploaded, as the multipart part "image". A null list gives a
        // toast and the failure code.
        if (results != null) {
            String path = results.get(0);

            File photo = new File(path);
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), photo);
            MultipartBody.Part file = MultipartBody.Part.createFormData("image", photo.getName(), body);
            ApiFactory.create(FaceApi.class).
                    recognizeBankCard(mFaceTid, file).enqueue(new Callback<BankCardResponse>() {
                @Override
                public void onResponse(Call<BankCardResponse> call, Response<BankCardResponse> response) {
                    if (ActivityUtils.isActivityFinished(FacePlusPlusActivity.this))
                        return;
                    BankCardResponse bankCardResponse = response.body();
                    // A null body (for example, a non-2xx HTTP response under Retrofit) sets no
                    // result and does not finish, so the activity stays open.
                    if (bankCardResponse != null) {
                        if (bankCardResponse.getCode() == 0) {
                            if (!TextUtils.equals("1", mFaceConfirm)) {
                                submitBankNumber(response.body().data.number);
                            }  else {
                                Intent intent = new Intent(FacePlusPlusActivity.this, VerifyBankCardActivity.class);
                                intent.putExtra("CONTENT_BANK_NUMBER", response.body().data.number);
                                intent.putExtra("face_tid", mFaceTid);
                                // Request code 13 returns the confirmation result to the last
                                // branch of onActivityResult.
                                startActivityForResult(intent, 13);
                            }
                        } else {
                            setResultFailure();
                            Toast.makeText(FacePlusPlusActivity.this, bankCardResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BankCardResponse> call, Throwable t) {
                    Toast.makeText(FacePlusPlusActivity.this, "网络连接失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
                    setResultFailure();
                    finish();
                }
            });
        } else {
            Toast.makeText(FacePlusPlusActivity.this, "银行卡图片为空，请重试", Toast.LENGTH_SHORT).show();
            setResultFailure();
            finish();
        }
    }

    /**
     * Second step of the direct bank-card path. The activity finishes in every case except a null
     * response body, setting success only when the server code is 0.
     */
    private void submitBankNumber(String bankNumber) {
        ApiFactory.create(FaceApi.class).
                verifyBankNumber(mFaceTid, bankNumber).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (ActivityUtils.isActivityFinished(FacePlusPlusActivity.this))
                    return;
                ApiResponse apiResponse = response.body();
                if (apiResponse != null) {
                    if (apiResponse.getCode() == 0) {
                        setResultSuccess();
                        finish();
                    } else {
                        setResultFailure();
                        Toast.makeText(FacePlusPlusActivity.this, apiResponse.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FacePlusPlusActivity.this, "网络连接失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
                setResultFailure();
                finish();
            }
        });
    }

    @Override
    public void onImageError(Throwable throwable) {
        setResultFailure();
        Toast.makeText(FacePlusPlusActivity.this, "获取银行卡图片失败，请重试", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onUserCancelled() {
        // No result is set here, so unless one was set earlier the caller gets the default
        // canceled result.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.include_dratetia_loading;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ID-card scanner returns the image bytes in "idcardImg". They are uploaded with the
        // fixed file name "idcardImgs" together with the raw side string.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            byte[] idcardImg = data.getByteArrayExtra("idcardImg");
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), idcardImg);
            MultipartBody.Part file = MultipartBody.Part.createFormData("image", "idcardImgs", body);
            ApiFactory.create(FaceApi.class).uploadIdCard(mFaceTid, mFaceSide, file).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (ActivityUtils.isActivityFinished(FacePlusPlusActivity.this))
                        return;
                    ApiResponse apiResponse = response.body();
                    if (apiResponse != null) {
                        if (apiResponse.getCode() == 0) {
                            setResultSuccess();
                        } else {
                            Toast.makeText(FacePlusPlusActivity.this, apiResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            setResultFailure();
                        }
                        // Finishes after either outcome, but only when a body was received.
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Toast.makeText(FacePlusPlusActivity.this, "网络连接失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
                    setResultFailure();
                    finish();
                }
            });

        } else if (requestCode == 12 && resultCode == RESULT_OK) {

            //返回的结果
            String result = data.getStringExtra("result");
            // delta is passed to verifyLiveness together with the best frame.
            String delta = data.getStringExtra("delta");

            // The liveness screen returns frames in a map; only a non-empty "image_best" entry
            // leads to verification. Otherwise the user sees a toast and the activity finishes
            // without setting a result.
            Map<String, byte[]> images = (Map<String, byte[]>) data.getSerializableExtra("images");
            if (images != null && images.containsKey("image_best")) {
                byte[] image_best = images.get("image_best");
                if (image_best != null && image_best.length > 0) {
                    MultipartBody.Part file = MultipartBody.Part.createFormData("image_best", "image", RequestBody.create(MediaType.parse("multipart/form-data"), image_best));
                    ApiFactory.create(FaceApi.class).
                            verifyLiveness(mFaceTid, mFaceIdcardTid, delta, file).enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            if (ActivityUtils.isActivityFinished(FacePlusPlusActivity.this))
                                return;
                            ApiResponse apiResponse = response.body();
                            if (apiResponse != null) {
                                if (apiResponse.getCode() == 0) {
                                    setResultSuccess();
                                } else {
                                    Toast.makeText(FacePlusPlusActivity.this, apiResponse.getMsg(), Toast.LENGTH_SHORT).show();
                                    setResultFailure();
                                }
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            Toast.makeText(FacePlusPlusActivity.this, "网络连接失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
                            setResultFailure();
                            finish();
                        }
                    });
                } else {
                    Toast.makeText(FacePlusPlusActivity.this, "活体检测失败，请重试", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(FacePlusPlusActivity.this, "活体检测失败，请重试", Toast.LENGTH_SHORT).show();
                finish();
            }

        } else if (requestCode == 13 && resultCode == RESULT_OK) {
            // VerifyBankCardActivity reports 0 for success; a missing code defaults to -1. The
            // result is mapped to this activity's 1/-1 convention.
            int code = data.getIntExtra("code", -1);
            String msg = data.getStringExtra("msg");
            if (code == 0) {
                setResultSuccess();
            } else {
                Toast.makeText(FacePlusPlusActivity.this, msg, Toast.LENGTH_SHORT).show();
                setResultFailure();
            }
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade transition on every path that closes this activity.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Success and failure both use RESULT_OK; only the "code" extra (1 here, -1 in
     * setResultFailure) tells them apart.
     */
    public void setResultSuccess() {
        Intent intent = new Intent();
        intent.putExtra("code", 1);
        setResult(RESULT_OK, intent);
    }

    public void setResultFailure() {
        Intent intent = new Intent();
        intent.putExtra("code", -1);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

}
