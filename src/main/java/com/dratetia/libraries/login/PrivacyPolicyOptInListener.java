/*
 * A stateless checkbox listener, shared through INSTANCE, that stores acceptance of the privacy
 * policy through PrivacyHelper using the checkbox's own context.
 */
package com.dratetia.libraries.login;

import android.widget.CompoundButton;

import com.dratetia.support.privacy.PrivacyHelper;

final class PrivacyPolicyOptInListener implements CompoundButton.OnCheckedChangeListener {
   /**
    * It keeps no state, so one instance serves every checkbox.
    */
   public static final PrivacyPolicyOptInListener INSTANCE = new PrivacyPolicyOptInListener();

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Only checking records acceptance of the privacy policy; unchecking does not withdraw it.
      if (isChecked) {
         PrivacyHelper.acceptPrivacyPolicy(buttonView.getContext());
      }

   }
}
