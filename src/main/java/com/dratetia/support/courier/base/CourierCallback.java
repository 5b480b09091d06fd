/*
 * Callback for asynchronous courier results, delivered as a string-keyed map.
 */
package com.dratetia.support.courier.base;

import java.util.Map;

/**
 * Receives the result of a courier call that answers later, as built by ResultBuilder.
 */
public interface CourierCallback {
    void call(Map<String, Object> result);
}
