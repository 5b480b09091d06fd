/*
 * Empty-layout activity that checks the user's login state and then hands off to LoanHelper.enter.
 * It passes along the "params" intent extra.
 */
package cn.branonex.financial_v2.ui.third;

import android.text.TextUtils;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.BaseActivity;
import cn.branonex.financial_v2.ui.third.helper.LoanHelper;

import com.dratetia.support.account.LoginDispatcher;
import com.dratetia.support.account.PrefsStore;

public class LoanActivity extends BaseActivity{


    @Override
    protected int getLayoutId() {
        return R.layout.empty_layout;
    }

    @Override
    protected void initViews() {
        //用户确保登录
        LoginDispatcher dispatcher = LoginDispatcher.getInstance(this);
        // Login is requested if the dispatcher reports logged out or if the stored token, user id
        // or phone is empty. initViews does not stop there and calls LoanHelper.enter right after.
        if (!dispatcher.isLoggedIn() || TextUtils.isEmpty(PrefsStore.getAuthToken(this)) || TextUtils.isEmpty(PrefsStore.getUserId(this)) || TextUtils.isEmpty(PrefsStore.getUserPhone(this))) {
            dispatcher.requestLogin();
        }
        //loan
        String where = getIntent().getStringExtra("params");
        // A missing "params" extra is passed as an empty string, so LoanHelper never receives
        // null.
        LoanHelper.enter(this , where == null ? "" : where);
    }

}
