/*
 * Passive quick-login entry: builds its helper with the factory flag true and falls back to
 * PassiveLoginActivity, passing on this intent's come_from extra.
 */
package com.dratetia.libraries.login;

import com.dratetia.libraries.login.quick.QuickLogin;
import com.dratetia.libraries.login.quick.QuickLoginFactory;

public final class PassiveEmptyActivity extends LoginEmptyActivity {
   @Override
   public QuickLogin createQuickLoginHelper() {
      return QuickLoginFactory.Companion.getInstance().create(true);
   }

   @Override
   public void openLoginScreen() {
      PassiveLoginActivity.launcher.start(this, this.getIntent().getStringExtra("come_from"));
   }
}
