/*
 * Base activity that subclasses call to bindClickListeners, which connects views in the current
 * layout to the CustomInterface handlers held by the RegistListener singleton. The map keys are
 * view id names. The lifecycle overrides only pass through to Activity.
 */
package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cmic.sso.sdk.utils.ResourceHelper;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;
import com.cmic.sso.sdk.utils.rglistener.RegistListener;

import java.util.HashMap;
import java.util.Set;

public class BaseActivity extends Activity {
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
		}
		
		// Attaches the registered custom listeners to the views whose id names are the map keys.
		protected void bindClickListeners(final Context context) {
			final HashMap<String, CustomInterface> registeredListeners = RegistListener.getInstance().get();
			Set<String> buttonIds = registeredListeners.keySet();
			for(final String key : buttonIds){
				try {
					// The key is resolved as an id name in this activity. If the lookup or the
					// binding throws, the exception is caught, so that key is skipped and the
					// remaining keys are still bound.
					int id = ResourceHelper.getId(BaseActivity.this, key);
					findViewById(id).setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
							registeredListeners.get(key).onClick(context);
							// For this one key, the activity also closes after the registered
							// handler has run.
							if (key.equals("umcskd_authority_finish")) {
								BaseActivity.this.finish();
							}
					    }
					});
				} catch (Exception e) {
					e.toString();
				}
			}
		}
}
