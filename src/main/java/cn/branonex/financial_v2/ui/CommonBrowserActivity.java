/*
 * Hosts a CommonBrowserFragment built from the launch extras and lets that fragment claim the back
 * key first. launchIfSafe sends non-http URLs to UriRouter when started from an Activity, and
 * opens this screen otherwise.
 */
package cn.branonex.financial_v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.branonex.financial_v2.util.UriRouter;
import cn.branonex.financial_v2.R;

public class CommonBrowserActivity extends BaseActivity {

    private ActivityListener listener;

    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        // The URL travels under news_url, which launchIfSafe reads back and the fragment receives
        // with the extras.
        intent.putExtra("news_url", url);
        launchIfSafe(context, intent);
    }

    public static void launchIfSafe(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String url = intent.getStringExtra("news_url");
        // Non-http links are offered to the in-app router first
        boolean jump = !TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https") && context instanceof Activity;
        if (jump) {
            boolean handled = UriRouter.route((Activity) context, Uri.parse(url));
            if (handled) {
                return;
            }
        }
        // Outside an Activity the screen needs a task of its own, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public void initViews() {
        CommonBrowserFragment commonBrowserFragment = CommonBrowserFragment.newInstance(getIntent().getExtras());
        listener = commonBrowserFragment;
        // commitNow adds the fragment synchronously, and allowing state loss keeps the commit from
        // throwing after state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, commonBrowserFragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back key-down is offered to the fragment, and a true result consumes it.
        // Since && binds tighter than ||, any other case falls to the default dispatch.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 && listener != null && listener.onBackPressed() || super.dispatchKeyEvent(event);
    }

    interface ActivityListener {

        boolean onBackPressed();
    }
}
