/*
 * Maps each list item to the class whose registered binder draws it: a loan platform is routed by
 * its style code "0", "20" or "10" to one of three marker classes, and any other style or item
 * falls back to the base adapter's choice.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter;

import android.text.TextUtils;

import cn.branonex.financial_v2.base.SimpleMultiAdapter;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.CreditCardItemBinder;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanItemAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanSurplusCardAdapter;

public class LoanBorrowAdapter extends SimpleMultiAdapter {

	@Override
	public Class getItemClass(Object item) {
		if (item instanceof HomeData.LoanPlatform) {
			if (TextUtils.equals("0", ((HomeData.LoanPlatform) item).style)) {
				return LoanItemAdapter.LoanItemTag.class;
			} else if (TextUtils.equals("20", ((HomeData.LoanPlatform) item).style)) {
				return LoanSurplusCardAdapter.SurplusCardStub.class;
			} else if (TextUtils.equals("10", ((HomeData.LoanPlatform) item).style)) {
				return CreditCardItemBinder.Placeholder.class;
			}
		}
		return super.getItemClass(item);
	}
}
