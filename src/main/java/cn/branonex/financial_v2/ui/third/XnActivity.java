package cn.branonex.financial_v2.ui.third;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.ui.third.helper.XnHelper;

import com.dratetia.support.device.udid.OpenUdidProvider;
import com.xiaoniu.wheelloansdk.entities.VehicleInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 小牛贷款
 */
public class XnActivity extends AppCompatActivity {

    /**
     * Intent extra key. When the extra is absent, the account's user id is sent in its place.
     */
    public static String WHEEL_ID = "wheel_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translucent_layout);

        String wheelId = getIntent().getStringExtra(WHEEL_ID);
        setLoanOpreate( AccountStore.getPhone(this) , wheelId == null ? AccountStore.getUserId(this) : wheelId);
    }

    /**
     * Each VehicleInfo is used as a key/value pair: the car licence field carries the key and the
     * engine number field the value. Here the pairs are the device UUID and the channel. The
     * activity finishes as soon as the loan flow has been started.
     */
    private void setLoanOpreate(String phone , String wheelId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        ArrayList<VehicleInfo> vehicleInfos = new ArrayList<VehicleInfo>();
        VehicleInfo info1 = new VehicleInfo();
        info1.setCarLicenseNo("phone_fingerprint");
        info1.setEngine_number6(OpenUdidProvider.getInstance(CustomApplication.getInstance()).getDeviceUuid().toString());
        vehicleInfos.add(info1);

        VehicleInfo info2 = new VehicleInfo();
        info2.setCarLicenseNo("channel_id");
        info2.setEngine_number6("CLL");
        vehicleInfos.add(info2);

        XnHelper.startLoan(this , wheelId , vehicleInfos);
        finish();
    }

    /**
     * The fade transition is applied on every finish, including the one right after starting the
     * loan flow.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
    }
}
