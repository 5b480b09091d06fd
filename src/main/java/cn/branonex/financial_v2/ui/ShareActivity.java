/*
 * Base class for sharing screens. It passes resume and activity-result callbacks to the
 * ShareManager singleton after the framework's own handling. It also releases the shareHelper that
 * a subclass assigns.
 */
package cn.branonex.financial_v2.ui;

import android.app.Activity;
import android.content.Intent;

import cn.branonex.financial_v2.widget.share.ShareHelper;

import com.dratetia.clshare.core.ShareManager;

public abstract class ShareActivity extends BaseActivity {

    protected Activity activity = this;
    protected ShareHelper shareHelper;

    @Override
    protected void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses may leave shareHelper unset, so the release happens only when one was
        // assigned.
        if (shareHelper != null) {
            shareHelper.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
