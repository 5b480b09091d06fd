/*
 * Reuses LoginActivity unchanged except for two hooks: getComeFrom reads the extra the launcher
 * sets, and getLoginType gives LoginEvent a 2.
 */
package com.dratetia.libraries.login;

import android.content.Context;
import android.content.Intent;

/**
 * The login asked for by another module: the same login, carrying the "come_from" extra to the
 * server.
 */
public final class PassiveLoginActivity extends LoginActivity {

    public static final PassiveLoginActivity.Launcher launcher = new PassiveLoginActivity.Launcher();

    @Override
    protected String getComeFrom() {
        return getIntent().getStringExtra("come_from");
    }

    @Override
    protected int getLoginType() {
        return 2;
    }

    public static final class Launcher {

        private Launcher() {
        }

        /**
         * A null comeFrom makes getComeFrom return null, the same as in LoginActivity.
         */
        public final void start(Context context, String comeFrom) {
            Intent intent = new Intent(context, PassiveLoginActivity.class);
            intent.putExtra("come_from", comeFrom);
            context.startActivity(intent);
        }
    }
}
