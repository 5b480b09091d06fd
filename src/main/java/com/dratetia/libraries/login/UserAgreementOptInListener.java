/*
 * A stateless checkbox listener, shared through INSTANCE, that stores acceptance of the user
 * agreement through PrivacyHelper using the checkbox's own context.
 */
package com.dratetia.libraries.login;

import android.widget.CompoundButton;

import com.dratetia.support.privacy.PrivacyHelper;

final class UserAgreementOptInListener implements CompoundButton.OnCheckedChangeListener {
   /**
    * Nothing is kept per checkbox, so one instance serves them all.
    */
   public static final UserAgreementOptInListener INSTANCE = new UserAgreementOptInListener();

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Only checking records acceptance of the user agreement; unchecking leaves any earlier
      // acceptance in place.
      if (isChecked) {
         PrivacyHelper.acceptUserAgreement(buttonView.getContext());
      }

   }
}
