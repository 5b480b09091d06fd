/*
 * Collects key and value pairs through chained put calls; a repeated key keeps the last value.
 */
package com.dratetia.support.courier.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the result map handed to a CourierCallback.
 */
public class ResultBuilder {

    private final Map<String, Object> result = new HashMap<>();

    public ResultBuilder put(String key, Object value) {
        result.put(key, value);
        return this;
    }

    public Map<String, Object> build() {
        // Returns a copy, so the builder can go on being used without changing maps already built.
        return new HashMap<>(result);
    }
}
