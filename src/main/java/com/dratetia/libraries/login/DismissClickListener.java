/*
 * Stateless dialog button handler that only dismisses the clicked dialog, reused through one
 * static instance.
 */
package com.dratetia.libraries.login;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
   public static final DismissClickListener INSTANCE = new DismissClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
