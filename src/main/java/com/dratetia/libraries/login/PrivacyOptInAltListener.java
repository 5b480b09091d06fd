package com.dratetia.libraries.login;

import android.content.Context;
import android.widget.CompoundButton;

import com.dratetia.support.privacy.PrivacyHelper;

final class PrivacyOptInAltListener implements CompoundButton.OnCheckedChangeListener {
   public static final PrivacyOptInAltListener INSTANCE = new PrivacyOptInAltListener();

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Only checking records acceptance of the privacy policy; unchecking does not withdraw it.
      if (isChecked) {
         Context context = buttonView.getContext();
         PrivacyHelper.acceptPrivacyPolicy(context);
      }

   }
}
