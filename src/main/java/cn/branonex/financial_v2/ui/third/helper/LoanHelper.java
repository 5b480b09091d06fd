/*
 * Routes a user into a loan flow through an in-app browser page or through the KeplerAgent SDK,
 * and records analytics for each route. enter decides from the stored name and id number and from
 * an online switch. enterKepler builds the SDK parameters with generateParametersJsonStr, starts
 * the SDK and handles its exit, failure and completion callbacks. On completion the identity
 * fields are stored through LoanInfoStore, so a later enter call finds them. The browser routes
 * finish the calling activity at once; the SDK route finishes it only in the failure or completion
 * callback.
 */
package cn.branonex.financial_v2.ui.third.helper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.branonex.financial_v2.api.CashloanApi;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.model.dratetia.UserSession;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.util.storage.LoanInfoStore;

import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.network.callback.EmptyCallback;
import com.dratetia.support.config.OnlineConfig;
import com.dratetia.support.prefs.PrefsStore;
import com.paem.kepler.api.KeplerAgent;
import com.paem.kepler.api.KeplerCallback;
import com.paem.kepler.internal.Parameters;

import org.json.JSONObject;

/**
 * 贷款帮助类
 */

public class LoanHelper {

    /**
     * One API client shared by all SDK exit callbacks, created when the class loads.
     */
    private static CashloanApi promotionDratetiaCom = ApiFactory.create(CashloanApi.class);
    /**
     * Index 5 selects "prd" for both environments sent to the SDK; any lower index would select
     * one of the staging entries instead.
     */
    private static String[] envGroup = {"stg1", "stg2", "stg3", "stg4", "stg20", "prd"};
    private static String ssENV = envGroup[5];
    private static String pafENV = envGroup[5];

    /**
     * The INFO keys serve the browser entry and failures when fromH5 is true; the SDK keys serve
     * direct starts and failures when fromH5 is false.
     */
    public static final String QCP_KEPLER_INFO_COUNT = "qcp_kepler_info_count";
    public static final String QCP_KEPLER_INFO_FAIL_COUNT = "qcp_kepler_info_fail_count";
    public static final String QCP_KEPLER_INFO_FAIL_REASON = "qcp_kepler_info_fail_reason";

    public static final String QCP_KEPLER_SDK_COUNT = "qcp_kepler_sdk_count";
    public static final String QCP_KEPLER_SDK_FAIL_COUNT = "qcp_kepler_sdk_fail_count";
    public static final String QCP_KEPLER_SDK_FAIL_REASON = "qcp_kepler_sdk_fail_reason";

    public static final String QCP_KEPLER_EXIT_STEP = "qcp_kepler_exit_step";

    public static void enter(final Activity activity, String path) {
        final String name = LoanInfoStore.getName(activity);
        final String id = LoanInfoStore.getIdNumber(activity);
        final String phone = LoanInfoStore.getPhone(activity);

        // Either field being empty sends the user to the browser page, with path appended to the
        // car-loan base; the phone is not checked. envType 2 selects the test host.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {  //没有姓名或证件号，直接走h5
            String h5UrlPrefix = CustomApplication.envType == 2 ? "http://h5-test.lender.example/2017/car-loan/" : "http://h5.lender.example/2017/car-loan/";
            CommonBrowserActivity.startBrowser(activity, h5UrlPrefix + path);
            Analytics.onEvent(activity, QCP_KEPLER_INFO_COUNT);
            activity.finish();
        } else { //根据线上配置选择直接进kepler还是先进入h5
            // Only the exact value "1" opens the browser page, with path appended right after
            // new.html; a missing or any other value starts the SDK directly.
            String switchMode = OnlineConfig.getInstance().getValue("qcp_kepler_open_info");
            if (TextUtils.equals(switchMode, "1")) {
                String h5UrlPrefix = CustomApplication.envType == 2 ? "http://h5-test.lender.example/2017/car-loan/new.html" : "http://h5.lender.example/2017/car-loan/new.html";
                CommonBrowserActivity.startBrowser(activity, h5UrlPrefix + path);
                activity.finish();
            } else {
                enterKepler(activity, name, phone, id, false);
            }
        }
    }

    /**
     * fromH5 only picks which failure analytics keys are used and whether the SDK start is
     * counted.
     */
    public static void enterKepler(final Activity activity, final String name, final String phone, final String id, final boolean fromH5) {
        KeplerAgent.startILoan(activity, generateParametersJsonStr(activity, name, phone, id), new KeplerCallback() {

            @Override
            public void onExit(Bundle result) {
                // An empty or missing data string does nothing. Otherwise the raw string is
                // uploaded before node_name is read, so a payload without node_name is still sent
                // but logs no exit step, and the JSON exception is caught and printed. The
                // activity is not finished here.
                String data = result.getString("data");

                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject object = new JSONObject(data);
                        promotionDratetiaCom.collectCashloan(data).enqueue(new EmptyCallback());
                        String leave_page_name = object.getString("node_name");
                        Analytics.onEventValue(activity, QCP_KEPLER_EXIT_STEP, leave_page_name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, Bundle extra) {
                // The reason value is the "msg" extra, which is null if the SDK sent none.
                Analytics.onEvent(activity, fromH5 ? QCP_KEPLER_INFO_FAIL_COUNT : QCP_KEPLER_SDK_FAIL_COUNT);
                Analytics.onEventValue(activity, fromH5 ? QCP_KEPLER_INFO_FAIL_REASON : QCP_KEPLER_SDK_FAIL_REASON, extra.getString("msg"));

                // The toast shows only when both keys exist, for example code 5 with msg "busy"
                // shows "5:busy"; the activity is finished either way.
                if (extra.containsKey("code") && extra.containsKey("msg")) {
                    Toast.makeText(activity, extra.getInt("code", -1) + ":" + extra.getString("msg", ""), Toast.LENGTH_SHORT).show();
                }
                activity.finish();
            }

            @Override
            public void onCompleted(Bundle extra) {
                // Storing the values that were passed in means the next enter call finds name and
                // id and skips the missing-info browser page.
                LoanInfoStore.saveIdNumber(activity, id);
                LoanInfoStore.saveName(activity, name);
                LoanInfoStore.savePhone(activity, phone);
                activity.finish();
            }

        });

        // Counted right after startILoan returns, whatever the later outcome; starts with fromH5
        // true are not counted here.
        if (!fromH5) {
            Analytics.onEvent(activity, QCP_KEPLER_SDK_COUNT);
        }
    }

    /**
     * The city gets the 市 suffix only when it lacks one: "上海" becomes "上海市" and "上海市" is kept.
     * Location, address and city come from PrefsStore, and the user UID fills both channelUid and
     * secondMapping.
     */
    private static String generateParametersJsonStr(Activity activity, String name, String phone, String id) {
        String city = PrefsStore.getCity(activity);

        return Parameters.toJSON()
                .add("ssEnv", ssENV).add("pafEnv", pafENV).add("onlineH5", false)
                .add("proName", "速易贷").add("titleBarColor", "#4f91f3").add("buttonColor", "#4f91f3")
                .add("channelId", "YOUR_CHANNEL_ID")
                .add("id", id).add("name", name).add("mobile", phone)
                .add("lat", PrefsStore.getLatitude(activity)).add("lng", PrefsStore.getLongitude(activity))
                .add("city", (city.endsWith("市") ? city : city + "市"))
                .add("address", PrefsStore.getAddress(activity))
                .add("accountKey", "")
                .add("channelUid", UserSession.getUID(activity)).add("adFlag", "0").add("bankCardNo", "")
                .add("secondMapping", UserSession.getUID(activity))
                .build().toString();
    }

}
