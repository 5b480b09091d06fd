/*
 * Gives the target view a blue-stroked rounded background while focus is held and the plain gray
 * one when it is lost.
 */
package com.dratetia.libraries.login;

import android.view.View;

final class FocusBackgroundListener implements View.OnFocusChangeListener {
   /**
    * The view that is repainted, which need not be the view whose focus changes.
    */
   final View target;

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
         this.target.setBackgroundResource(R.drawable.cllg_shape_round_gray_with_blue_stroke);
      } else {
         this.target.setBackgroundResource(R.drawable.cllg_shape_round_gray);
      }

   }

   FocusBackgroundListener(View target) {
      this.target = target;
   }
}
