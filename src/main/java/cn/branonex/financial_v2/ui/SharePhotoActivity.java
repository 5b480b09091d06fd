/*
 * Photo-screen base that keeps ShareManager informed. Resume and activity results are passed on
 * after the PhotoActivity handling runs. On destroy it releases any photoShareHelper a subclass
 * assigned.
 */
package cn.branonex.financial_v2.ui;

import android.content.Intent;
import android.view.View;

import cn.branonex.financial_v2.widget.share.ShareHelper;

import com.dratetia.clshare.core.ShareManager;

public abstract class SharePhotoActivity extends PhotoActivity{

	protected ShareHelper photoShareHelper;

	/**
	 * Clicks do nothing here unless a subclass overrides this handler.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareManager.getInstance().onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photoShareHelper != null){
			photoShareHelper.release();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
