/*
 * Wraps the native licence calls for one Context: getLicense and setLicense each reset errorCode
 * to 0, fail with code 1 when the Context or the licence value is missing, and otherwise forward
 * to LicenceApi, leaving the outcome in errorCode.
 */
package com.megvii.licencemanage.sdk;

import android.content.Context;

import com.megvii.licencemanage.sdk.jni.LicenceApi;

import java.util.regex.Pattern;

public final class LicenceChecker {
    private Context context;
    /**
     * Holds the outcome of the most recent getLicense or setLicense call; each call overwrites it
     * before doing anything else.
     */
    private int errorCode = 0;

    public LicenceChecker(Context c) {
        context = c;
    }

    /**
     * 获取License
     *
     * @param modelName 传给native层的字符串
     * @param timeout   未使用，native调用固定传30
     * @param leftTime  传给native层的数组
     * @return 所获得的licence字符串；出错时返回null，错误码存于errorCode。
     * errorCode 0-成功；1-Context为空；其它为native层返回的错误码。
     */
    public final String getLicense(String modelName, int timeout, long[] leftTime) {
        errorCode = 0;

        if (context == null) {
            errorCode = 1;
            return null;
        }

        String result = LicenceApi.nativeGetLicense(context, modelName, 30, leftTime);
        // matches() requires the whole string to be digits, so "7" sets errorCode to 7 and returns
        // null, while "abc123" or "-7" is returned as the licence.
        boolean isInt = Pattern.compile("[0-9]+").matcher(result).matches();

        if (isInt) {
            errorCode = Integer.parseInt(result);
            return null;
        } else {
            return result;
        }
    }

    /**
     * 设置License
     *
     * @param value 需要设置的License传参
     * @return 是否设置成功，成功true, 失败false。
     * errorCode 0-成功；1-Context或参数为空；其它为native层返回的错误码。
     */
    public final boolean setLicense(String value) {
        errorCode = 0;
        if (context == null || value == null) {
            errorCode = 1;
            return false;
        }

        errorCode = LicenceApi.nativeSetLicense(context, value);
        if (errorCode != 0) {
            return false;
        } else {
            return true;
        }
    }
}
