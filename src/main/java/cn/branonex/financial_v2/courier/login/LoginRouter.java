/*
 * Opens login screens by building a RouteRequest for the courier module "login" and starting it
 * through the shared CourierRouter. The action chooses the screen: "main", "passive" or
 * "bindPhone".
 */
package cn.branonex.financial_v2.courier.login;

import android.content.Context;
import android.os.Bundle;

import com.dratetia.support.courier.CourierRouter;
import com.dratetia.support.courier.RouteRequest;

public class LoginRouter {

    /**
     * The plain login route carries no extras.
     */
    public static void openLogin(Context context) {
        RouteRequest request = new RouteRequest.Builder()
                .module("login")
                .action("main")
                .build();
        CourierRouter.getInstance().start(context, request);
    }

    /**
     * from is carried as the "come_from" extra of the request.
     */
    public static void openPassiveLogin(Context context, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("come_from", from);
        RouteRequest request = new RouteRequest.Builder()
                .module("login")
                .action("passive")
                .extras(bundle)
                .build();
        CourierRouter.getInstance().start(context, request);

    }

    public static void openBindPhone(Context context, String phone) {
        Bundle bundle = new Bundle();
        // phone is sent as the "phone" extra, with type fixed at 2.
        bundle.putString("phone", phone);
        bundle.putInt("type", 2);
        RouteRequest request = new RouteRequest.Builder()
                .module("login")
                .action("bindPhone")
                .extras(bundle)
                .build();
        CourierRouter.getInstance().start(context, request);
    }

}
