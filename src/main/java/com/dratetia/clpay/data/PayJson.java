package com.dratetia.clpay.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 支付服务的响应体 {"code":..,"msg":..,"data":{..}}，供各响应类解析
 */
final class PayJson {

    final JsonObject root;
    final JsonObject data;

    PayJson(String body) {
        JsonObject parsed = null;
        try {
            JsonElement element = new JsonParser().parse(body);
            if (element.isJsonObject()) {
                parsed = element.getAsJsonObject();
            }
        } catch (Exception e) {
            PayLogger.log("bad response: " + body);
        }
        root = parsed == null ? new JsonObject() : parsed;
        JsonElement d = root.get("data");
        data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    /** 字段的文本；对象或数组返回其 JSON 文本；没有该字段返回 null */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String code() {
        return text(root, "code");
    }

    String msg() {
        return text(root, "msg");
    }
}
