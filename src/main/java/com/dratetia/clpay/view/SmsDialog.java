/*
 * Verification-code dialog: submit locks itself, shows progress and hands the typed code to the
 * SmsListener. Only dismissSelf unlocks it, hides progress and clears the code, so the caller must
 * call it after a failed submit. Resend and voice buttons just forward to the listener. Calling
 * onSmsResent locks resend for RESEND_INTERVAL, and cancelling goes to onCancel.
 */
package com.dratetia.clpay.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratetia.clpay.R;
import com.dratetia.clpay.listener.SmsListener;

/**
 * 短信验证码对话框：输入验证码提交支付，可重发短信、获取语音验证码或取消
 */
public class SmsDialog extends PayDialog {

    /** 重发短信后按钮不可用的时长 */
    private static final long RESEND_INTERVAL = 60 * 1000;

    private final TextView phoneView;
    private final EditText codeView;
    private final View submitView;
    private final View resendView;
    private final View progressView;
    private SmsListener listener;

    public SmsDialog(Context context, int themeResId) {
        super(context, themeResId, R.layout.clpay_dialog_sms, R.id.clpay_sms_cancel);
        phoneView = (TextView) findViewById(R.id.clpay_sms_phone);
        codeView = (EditText) findViewById(R.id.clpay_sms_code);
        submitView = findViewById(R.id.clpay_sms_submit);
        resendView = findViewById(R.id.clpay_sms_resend);
        progressView = findViewById(R.id.clpay_sms_progress);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing and the button stays enabled.
                if (listener != null) {
                    // 提交中：等待支付数据返回
                    submitView.setEnabled(false);
                    progressView.setVisibility(View.VISIBLE);
                    // The code is passed as typed, possibly empty; no length or format check is
                    // made here.
                    listener.onSubmit(codeView.getText().toString());
                }
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The pressed button itself is passed, and the dialog doesn't disable it until
                    // onSmsResent is called.
                    listener.onResend(v);
                }
            }
        });
        findViewById(R.id.clpay_sms_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceCode();
                }
            }
        });
    }

    @Override
    void onCanceled() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    public void setPhoneTip(String tip) {
        phoneView.setText(tip);
    }

    /** 短信已重发：重发按钮一段时间内不可用 */
    public void onSmsResent() {
        resendView.setEnabled(false);
        // postDelayed takes milliseconds, so 60 * 1000 re-enables the button on the UI thread
        // after 60 seconds. Each call posts its own runnable, so after a second call within the
        // minute the button returns when the first runnable fires.
        resendView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resendView.setEnabled(true);
            }
        }, RESEND_INTERVAL);
    }

    /** 结束提交中的状态并清空验证码，对话框保持打开，用户可重新输入 */
    public void dismissSelf() {
        progressView.setVisibility(View.GONE);
        submitView.setEnabled(true);
        codeView.setText("");
    }
}
