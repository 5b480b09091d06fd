/*
 * Each public action passes the caller's context and the route's extras to open, which copies the
 * extras onto an intent for its screen class and starts it. onApplication does nothing and
 * handleScheme claims no URI, so the module answers only its named actions.
 */
package com.dratetia.libraries.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.courier.base.CourierModule;

/**
 * The login library's courier module "login". Each action opens its screen with the route's
 * extras: "main" the login, "passive" the passive login, "bindPhone" the phone binding.
 */
@CourierExported("login")
public class LoginCourierServer implements CourierModule {

    @Override
    public void onApplication(String id) {

    }

    @Override
    public boolean handleScheme(Context context, Uri uri) {
        // Returning false reports that this module handled no URI.
        return false;
    }

    public void main(Context context, Bundle extras) {
        open(context, LoginEmptyActivity.class, extras);
    }

    public void passive(Context context, Bundle extras) {
        open(context, PassiveEmptyActivity.class, extras);
    }

    public void bindPhone(Context context, Bundle extras) {
        open(context, PhoneNumberActivity.class, extras);
    }

    private static void open(Context context, Class<?> screen, Bundle extras) {
        Intent intent = new Intent(context, screen);
        // A null bundle starts the screen with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Outside an activity there is no task to start the screen in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
