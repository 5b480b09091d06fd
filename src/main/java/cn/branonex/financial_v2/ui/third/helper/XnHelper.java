/*
 * Starts the vehicle loan SDK for a user and their vehicles, or opens XnActivity with a fade
 * transition.
 */
package cn.branonex.financial_v2.ui.third.helper;

import android.app.Activity;
import android.content.Intent;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.ui.third.XnActivity;

import com.xiaoniu.wheelloansdk.CLLSdk;
import com.xiaoniu.wheelloansdk.NeoWheelCallback;
import com.xiaoniu.wheelloansdk.entities.VehicleInfo;

import java.util.List;

public class XnHelper {

    /**
     * Initialises the SDK on every call, with the application context, a callback that ignores all
     * results, and test mode when envType is 2; getInstance is read only after that init, within
     * the same call.
     */
    public static void startLoan(Activity activity, String userId,List<VehicleInfo> vehicleInfoList) {
        //初始化贷款SDK
        CLLSdk.init(activity.getApplication(), new NeoWheelCallback() {
            public void result(String requestCode, String result) {
            }
        }, userId, vehicleInfoList, 2 == CustomApplication.envType);
        //启动贷款SDK
        CLLSdk.getInstance().startLoan(activity);

    }

    public static void enterRouterActivity(Activity activity) {
        Intent intent = new Intent(activity, XnActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

}
