/*
 * Screen titled 快速借款 that shows BorrowMoneyFragment in flContent. It passes the fragment the
 * source_id extra that start() puts into the launching Intent.
 */
package cn.branonex.financial_v2.ui.tab_loan;

import android.content.Context;
import android.content.Intent;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.BaseActivity;
import cn.branonex.financial_v2.ui.tab_loan.fragment.BorrowMoneyFragment;

public class BorrowMoneyActivity extends BaseActivity {
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_borrow_money;
    }

    @Override
    protected void initViews() {
        setTitle("快速借款");

        // A missing Intent passes null as the source id, and so does a launch without the extra.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent,BorrowMoneyFragment.newInstance(getIntent()!= null?getIntent().getStringExtra("source_id"): null))
                .commit();
    }

    public static void start(Context context,String from) {
        Intent intent = new Intent(context, BorrowMoneyActivity.class);
        // The key must match the one read in initViews.
        intent.putExtra("source_id",from);
        context.startActivity(intent);
    }


}
