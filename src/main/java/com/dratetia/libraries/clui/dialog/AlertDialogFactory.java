/*
 * Returns a new AlertDialog.Builder on each call; the builder takes its alert theme from the given
 * context.
 */
package com.dratetia.libraries.clui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Builders of the library's alert dialogs, in the theme of the context's screen.
 */
public class AlertDialogFactory {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
