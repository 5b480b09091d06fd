/* Stand-in server routes (see StubServer): the start page's host lookup, the online config, the
 * user's position and the push server's view of an install (its city, and whether pushes still go
 * to it). */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(StubServer s) {
        // The host list of the asked environment, from the data file.
        s.route("/app/host/", req -> {
            String env = req.param("env") == null ? "0" : req.param("env");
            JsonElement hosts = s.data("core").getAsJsonObject("hosts").get(env);
            if (hosts == null) {
                return StubServer.reply(0, "unknown env " + env, null);
            }
            JsonObject data = new JsonObject();
            data.add("hosts", hosts);
            return StubServer.reply(1, "ok", data);
        });

        // The online config values, from the data file.
        s.route("/app/config", req -> StubServer.reply(1, "ok", s.data("core").getAsJsonObject("config")));

        // Positions that users sent, in order (state "positions").
        s.route("/user/position/update", req -> {
            Map<String, Object> position = new LinkedHashMap<>();
            try {
                position.put("lat", Double.parseDouble(req.param("lat")));
                position.put("lng", Double.parseDouble(req.param("lng")));
            } catch (NullPointerException | NumberFormatException e) {
                return StubServer.reply(0, "invalid position", null);
            }
            for (String key : new String[]{"province", "city", "district", "address"}) {
                if (req.param(key) != null) {
                    position.put(key, req.param(key));
                }
            }
            positions(s).add(position);
            return StubServer.reply(1, "ok", null);
        });

        // A push token's city; sending it binds the token (state "push_devices").
        s.route("/push/user/location", req -> {
            String token = req.param("token");
            if (token == null || token.isEmpty()) {
                return StubServer.reply(0, "no token", null);
            }
            Map<String, Object> device = new ConcurrentHashMap<>();
            device.put("type", req.param("type") == null ? "" : req.param("type"));
            device.put("city_code", req.param("city_code") == null ? "" : req.param("city_code"));
            device.put("bound", true);
            devices(s).put(token, device);
            return StubServer.reply(1, "ok", null);
        });

        // Stops pushes to a bound token.
        s.route("/push/user/unbind", req -> {
            Map<String, Object> device = req.param("token") == null ? null : devices(s).get(req.param("token"));
            if (device == null || !Boolean.TRUE.equals(device.get("bound"))) {
                return StubServer.reply(0, "device not bound", null);
            }
            device.put("bound", false);
            return StubServer.reply(1, "ok", null);
        });

        // The welfare user id of a phone: given once, the same on every later request (state "welfare_ids").
        s.route("/user/welfare/uid", req -> {
            String phone = req.param("phone");
            if (phone == null || phone.length() != 11) {
                return StubServer.reply(0, "invalid phone", null);
            }
            @SuppressWarnings("unchecked")
            Map<String, String> ids = (Map<String, String>) s.state.computeIfAbsent("welfare_ids",
                    k -> new ConcurrentHashMap<String, String>());
            JsonObject data = new JsonObject();
            data.addProperty("welfare_uid", ids.computeIfAbsent(phone, k -> "w" + (ids.size() + 1)));
            return StubServer.reply(1, "ok", data);
        });
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> positions(StubServer s) {
        return (List<Map<String, Object>>) s.state.computeIfAbsent("positions",
                k -> java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> devices(StubServer s) {
        return (Map<String, Map<String, Object>>) s.state.computeIfAbsent("push_devices",
                k -> new ConcurrentHashMap<String, Map<String, Object>>());
    }
}
