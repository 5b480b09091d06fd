/*
 * Base callback that leaves subclasses only onResponse to implement; onFailure is empty, so
 * network errors have no effect.
 */
package com.dratetia.support.cldata.callback;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A callback that only wants the answer: failures are dropped.
 */
public abstract class CLDataCallback<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
