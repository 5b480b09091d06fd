package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.ApiResponse;
import cn.branonex.financial_v2.model.face.BankCardResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The Face++ verification server: bank card recognition and checks, ID card upload and liveness.
 * Every answer has code 0 on success. tid names the verification task the step belongs to.
 */
public interface FaceApi {

    /**
     * Reads the card number from the uploaded photo (form part "image").
     */
    @Multipart
    @POST("face/bankcard/recognize")
    Call<BankCardResponse> recognizeBankCard(@Query("tid") String tid, @Part MultipartBody.Part image);

    /**
     * Submits the recognised number as it was read.
     */
    @FormUrlEncoded
    @POST("face/bankcard/submit")
    Call<ApiResponse> verifyBankNumber(@Field("tid") String tid, @Field("number") String number);

    /**
     * Submits the number that the user confirmed or corrected.
     */
    @FormUrlEncoded
    @POST("face/bankcard/verify")
    Call<ApiResponse> verifyBankCard(@Field("tid") String tid, @Field("number") String number);

    /**
     * Uploads one side of the ID card (side "0" front, "1" back).
     */
    @Multipart
    @POST("face/idcard/upload")
    Call<ApiResponse> uploadIdCard(@Query("tid") String tid, @Query("side") String side, @Part MultipartBody.Part image);

    /**
     * Sends the liveness result: the best face image and the detector's delta, checked against the
     * ID card uploaded under idcardTid.
     */
    @Multipart
    @POST("face/liveness/verify")
    Call<ApiResponse> verifyLiveness(@Query("tid") String tid, @Query("idcard_tid") String idcardTid,
                                     @Query("delta") String delta, @Part MultipartBody.Part image);
}
