package com.dratetia.clpay.listener;

import android.view.View;

/**
 * 短信验证码对话框的事件
 */
public interface SmsListener {

    /** 提交验证码 */
    void onSubmit(String password);

    /** 重新发送短信 */
    void onResend(View button);

    /** 取消 */
    void onCancel();

    /** 获取语音验证码 */
    void onVoiceCode();
}
