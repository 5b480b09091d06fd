/*
 * Main screen with BorrowMoneyFragment in the content area and FinancialUserFragment in a
 * start-side drawer, which a toolbar icon opens. initViews styles the status bar, asks for fine
 * location and passes the launch intent to Navigator.openBrowser. bindViews then wires the
 * toolbar, the fragments and the drawer listener. dispatchKeyEvent takes over the back key: it
 * returns to portrait or closes the drawer. Otherwise a second press within two seconds finishes
 * and exits.
 */
package cn.branonex.financial_v2.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.branonex.common.AppExitHelper;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.util.Navigator;
import cn.branonex.financial_v2.util.PrefStore;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.tab_loan.fragment.BorrowMoneyFragment;
import cn.branonex.financial_v2.ui.tab_user.fragment.FinancialUserFragment;

import com.dratetia.support.common.utils.StatusBarUtils;
import com.dratetia.support.tools.LocationHelper;
import com.dratetia.support.permission.PermissionHelper;
import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.Permission;

public final class FinancialMainActivity extends BaseActivity {

    /**
     * Time of the last back press that showed the exit prompt; it is 0 at start, so the first
     * press always prompts.
     */
    private long lastBackPressTime;
    public DrawerLayout drawerLayout;

    public final DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public FrameLayout tabContainer;
    public FrameLayout navView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_financial;
    }

    @Override
    protected void initViews() {
        // The toolbar comes from BaseActivity's navigationBar lookup, which this layout must
        // provide because bindViews uses it without a null check.
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        StatusBarUtils.setLightStatusBar(this, false);
        StatusBarUtils.fitToolbar(this, getToolbar());
        // Location tracking starts only once the permission is granted; denial and never-ask-again
        // do nothing.
        requestLocationPermission();
        Navigator.openBrowser(this, getIntent());
        bindViews();
    }


    private void requestLocationPermission() {
        PermissionHelper.request(this, "android.permission.ACCESS_FINE_LOCATION", new PermissionCallback() {
            @Override
            public void onGranted(Permission permission) {
                LocationHelper.getInstance(FinancialMainActivity.this).start();
            }

            @Override
            public void onDenied(Permission permission) {
            }

            @Override
            public void onNeverAskAgain(Permission permission) {
            }
        });
    }


    private void bindViews() {
        this.tabContainer = (FrameLayout) findViewById(R.id.realTabContent);
        this.navView = (FrameLayout) findViewById(R.id.nav_view);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.getToolbar().setDividerVisibility(View.VISIBLE);
        this.getToolbar().setMiddleTitle("快速借款");

        // Inflated without a parent; the toolbar then places it on its start side.
        View userEnterView = this.getLayoutInflater().inflate(R.layout.widget_user_enter_layout, null);
        userEnterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(v.getContext(), "600_top_icon", "我的");
                // Records in preferences, under loginBadgeDisableFlag, that this icon was tapped.
                PrefStore.putBoolean(v.getContext(), "loginBadgeDisableFlag", true);
                // The user drawer sits on the start side.
                FinancialMainActivity.this.getDrawerLayout().openDrawer(Gravity.START);
            }
        });
        this.getToolbar().addCustomView(userEnterView, Gravity.START);
        // After a recreate the fragment manager restores both fragments, so they are added only
        // on a fresh start; the drawer listener is attached to whichever user fragment is there.
        if (this.getSupportFragmentManager().findFragmentById(R.id.realTabContent) == null) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.add(R.id.realTabContent, new BorrowMoneyFragment());
            ft.commitAllowingStateLoss();
        }
        FinancialUserFragment userFragment = (FinancialUserFragment) this.getSupportFragmentManager().findFragmentById(R.id.nav_view);
        if (userFragment == null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            userFragment = new FinancialUserFragment();
            transaction.add(R.id.nav_view, userFragment);
            transaction.commitAllowingStateLoss();
        }
        // The listener makes the user fragment reload its login info whenever the drawer opens.
        this.drawerLayout.addDrawerListener(new FinancialUserDrawerListener(userFragment));

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed here, so onBackPressed never sees it; in landscape it
        // only switches to portrait.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The landscape check comes before the action test, so both the down and up events of
            // one back press reach it.
            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // Looked up again rather than read from the drawerLayout field; both refer to
                // drawer_layout.
                DrawerLayout dl = (DrawerLayout) this.findViewById(R.id.drawer_layout);
                if (dl.isDrawerOpen(Gravity.START)) {
                    dl.closeDrawer(Gravity.START);
                } else {
                    this.handleBackPress();
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    private void handleBackPress() {
        // Example: a press at t shows the prompt and stores t. Another at t+1500 ms is within 2000
        // ms and exits. One at t+2500 ms prompts again and restarts the window.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
            this.lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            this.finish();
            AppExitHelper.exit(this);
        }

    }


}
