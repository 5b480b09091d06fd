/*
 * Stand-in for the Kepler SDK's parameter builder (com.paem.kepler.internal.Parameters), which no
 * registry serves: it collects key/value pairs into a JSON object.
 */
package com.paem.kepler.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class Parameters {

    private final JSONObject json = new JSONObject();

    public static Parameters toJSON() {
        return new Parameters();
    }

    public Parameters add(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
