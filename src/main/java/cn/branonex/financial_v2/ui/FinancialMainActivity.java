package cn.branonex.financial_v2.ui;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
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

import cn.branonex.financial_v2.widget.toolbar.ClToolbar;
import com.dratetia.support.common.utils.StatusBarUtils;
import com.dratetia.support.tools.LocationHelper;
import com.dratetia.support.permission.PermissionHelper;
import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.Permission;

public final class FinancialMainActivity extends BaseActivity {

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
        StatusBarUtils.setStatusBarColor(this, 0);
        StatusBarUtils.setLightStatusBar(this, false);
        StatusBarUtils.fitToolbar(this, (ClToolbar) getToolbar());
        // Location starts only after the permission is granted; a denial leaves it off.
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
        View view = findViewById(R.id.realTabContent);
        this.tabContainer = (FrameLayout) view;
        View view1 = findViewById(R.id.nav_view);
        this.navView = (FrameLayout) view1;
        View view2 = findViewById(R.id.drawer_layout);
        this.drawerLayout = (DrawerLayout) view2;
        this.getToolbar().setDividerVisibility(0);
        this.getToolbar().setMiddleTitle("快速借款");

        // Inflated without a parent; addCustomView below places it at the toolbar's start side.
        View view3 = this.getLayoutInflater().inflate(R.layout.widget_user_enter_layout, null);
        view3.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                Analytics.onEvent(it.getContext(), "600_top_icon", "我的");
                PrefStore.putBoolean(it.getContext(), "loginBadgeDisableFlag", true);
                // 8388611 is Gravity.START, the side the user drawer sits on.
                FinancialMainActivity.this.getDrawerLayout().openDrawer(8388611);
            }
        });
        this.getToolbar().addCustomView(view3, 8388611);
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
        this.drawerLayout.addDrawerListener(new FinancialUserDrawerListener(userFragment));

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key (4) is always consumed here, so onBackPressed never sees it; in landscape
        // (0) it only switches to portrait (1).
        if (event.getKeyCode() == 4) {
            if (this.getRequestedOrientation() == 0) {
                this.setRequestedOrientation(1);
            } else if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                DrawerLayout dl = (DrawerLayout) this.findViewById(R.id.drawer_layout);
                if (dl.isDrawerOpen(8388611)) {
                    dl.closeDrawer(8388611);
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
        // A second press within 2 s exits. A press at t=0 shows the toast, one at t=1500 exits,
        // and one at t=2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
            this.lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            this.finish();
            AppExitHelper.exit(this);
        }

    }


}
