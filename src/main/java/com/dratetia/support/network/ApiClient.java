/*
 * Passes each service interface straight to ApiFactory.create, so it shares that client and base
 * URL.
 */
package com.dratetia.support.network;

/**
 * Retrofit services of the loan and login screens; made like every other service of the app.
 */
public class ApiClient {

    public static <T> T create(Class<T> service) {
        return ApiFactory.create(service);
    }
}
