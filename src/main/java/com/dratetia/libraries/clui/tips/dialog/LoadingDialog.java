/*
 * Dialog with the ClLoadingDialog style and the clui_dialog_loading layout. showLoading sets the
 * text and then shows the dialog; calling it again while shown just updates the text.
 */
package com.dratetia.libraries.clui.tips.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;

/**
 * A small dialog with a spinner and a line of text, shown while work runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.ClLoadingDialog);
        setContentView(R.layout.clui_dialog_loading);
        messageView = (TextView) findViewById(R.id.clui_loading_text);
    }

    /**
     * Shows the dialog with the given text.
     */
    public void showLoading(String message) {
        messageView.setText(message);
        show();
    }
}
