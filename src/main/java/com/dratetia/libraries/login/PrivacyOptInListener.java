package com.dratetia.libraries.login;

import android.content.Context;
import android.widget.CompoundButton;

import com.dratetia.support.privacy.PrivacyHelper;

final class PrivacyOptInListener implements CompoundButton.OnCheckedChangeListener {
   public static final PrivacyOptInListener INSTANCE = new PrivacyOptInListener();

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Only checking records acceptance of the user agreement; unchecking leaves any earlier
      // acceptance in place.
      if (isChecked) {
         Context context = buttonView.getContext();
         PrivacyHelper.acceptUserAgreement(context);
      }

   }
}
