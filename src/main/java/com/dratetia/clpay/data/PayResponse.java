/*
 * Parses the pay service's reply once, in the constructor, and keeps its code, msg and data
 * object; subclasses call text on data for their own fields after super returns. A body that
 * throws while parsing is logged through PayLogger. One that parses to anything but an object is
 * not logged but is treated the same way, as an empty object. Parsing therefore never makes the
 * constructor throw; code and msg are then null and data is empty.
 */
package com.dratetia.clpay.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 支付服务的响应体 {"code":..,"msg":..,"data":{..}}：code 与 msg，子类再读 data 里的字段
 */
public abstract class PayResponse {

    private final String code;
    private final String message;
    final JsonObject data;

    PayResponse(String body) {
        JsonObject root = null;
        try {
            JsonElement element = new JsonParser().parse(body);
            if (element.isJsonObject()) {
                root = element.getAsJsonObject();
            }
        } catch (Exception e) {
            PayLogger.log("bad response: " + body);
        }
        if (root == null) {
            root = new JsonObject();
        }
        JsonElement dataElement = root.get("data");
        // A missing, JSON null or non-object data becomes an empty object, so subclasses can read
        // it without a null check.
        data = dataElement != null && dataElement.isJsonObject() ? dataElement.getAsJsonObject() : new JsonObject();
        code = text(root, "code");
        message = text(root, "msg");
    }

    /** 字段的文本；对象或数组返回其 JSON 文本；没有该字段返回 null */
    static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // Primitives give their text, so a number 0 becomes "0"; an object or array gives its JSON
        // text instead.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
