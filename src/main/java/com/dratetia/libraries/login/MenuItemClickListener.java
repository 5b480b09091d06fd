/*
 * Forwards a view click, together with its bound menu item, to LoginActivity.handleMenuItemClick
 * for the given activity.
 */
package com.dratetia.libraries.login;

import android.view.MenuItem;
import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {
   final MenuItem item;
   final LoginActivity activity;

   @Override
   public final void onClick(View view) {
      LoginActivity.handleMenuItemClick(this.activity, this.item);
   }

   MenuItemClickListener(MenuItem item, LoginActivity activity) {
      this.item = item;
      this.activity = activity;
   }
}
