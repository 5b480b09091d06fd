/*
 * Translucent activity that starts a loan flow through XnHelper and then closes at once. It passes
 * the account phone, a wheel id and a list of VehicleInfo entries that carry device and channel
 * data. The wheel id comes from the WHEEL_ID extra, or from the stored account user id when the
 * extra is absent.
 */
package cn.branonex.financial_v2.ui.third;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.ui.third.helper.XnHelper;

import com.dratetia.support.device.udid.OpenUdidProvider;
import com.xiaoniu.wheelloansdk.entities.VehicleInfo;

import java.util.ArrayList;

/**
 * 小牛贷款
 */
public class XnActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate; when the extra is missing, AccountStore's user id is used
     * in its place.
     */
    public static String WHEEL_ID = "wheel_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translucent_layout);

        String wheelId = getIntent().getStringExtra(WHEEL_ID);
        startLoan( AccountStore.getPhone(this) , wheelId == null ? AccountStore.getUserId(this) : wheelId);
    }

    private void startLoan(String phone , String wheelId) {
        // Each VehicleInfo works as a key/value pair: setCarLicenseNo holds a key and
        // setEngine_number6 holds its value. One pair holds the device UUID from OpenUdidProvider
        // and the other holds a fixed channel value.
        ArrayList<VehicleInfo> vehicleInfos = new ArrayList<VehicleInfo>();
        VehicleInfo fingerprintInfo = new VehicleInfo();
        fingerprintInfo.setCarLicenseNo("phone_fingerprint");
        fingerprintInfo.setEngine_number6(OpenUdidProvider.getInstance(CustomApplication.getInstance()).getDeviceUuid().toString());
        vehicleInfos.add(fingerprintInfo);

        VehicleInfo channelInfo = new VehicleInfo();
        channelInfo.setCarLicenseNo("channel_id");
        channelInfo.setEngine_number6("CLL");
        vehicleInfos.add(channelInfo);

        XnHelper.startLoan(this , wheelId , vehicleInfos);
        // The activity closes right after handing off. The overridden finish below applies the
        // fade transition.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
    }
}
