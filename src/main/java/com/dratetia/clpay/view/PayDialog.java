/*
 * Base for the pay dialogs: the constructor applies theme and layout, so subclasses can look up
 * views right after super returns. It makes the closeId view call cancel() and routes every
 * cancellation to onCanceled. dismiss() doesn't run the cancel listener, so closing from code that
 * way reports nothing.
 */
package com.dratetia.clpay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 支付的对话框：关闭按钮取消对话框，取消（关闭按钮或返回键）时调用 onCanceled
 */
abstract class PayDialog extends Dialog {

    PayDialog(Context context, int themeResId, int layoutResId, int closeId) {
        super(context, themeResId);
        setContentView(layoutResId);
        findViewById(closeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCanceled();
            }
        });
    }

    /** 对话框被取消 */
    abstract void onCanceled();
}
