/*
 * Drawer listener tied to one FinancialUserFragment; it asks the fragment to reload the user's
 * login info each time the drawer finishes opening, and ignores slide, close and state changes.
 */
package cn.branonex.financial_v2.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import cn.branonex.financial_v2.ui.tab_user.fragment.FinancialUserFragment;

public final class FinancialUserDrawerListener implements DrawerLayout.DrawerListener {


    final FinancialUserFragment userFragment;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        this.userFragment.getUserLoginInfo();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }


    /**
     * Package-private; FinancialMainActivity builds it with the fragment that bindViews found or
     * added.
     */
    FinancialUserDrawerListener(FinancialUserFragment userFragment) {
        this.userFragment = userFragment;
    }

}
