/* Stand-in server routes (see StubServer): the user drawer's server (user info, logout, menu) and
 * the HTML pages its links open. Sessions are the ones LoginRoutes issues: s.state "sessions",
 * a Map of access token to phone. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class UserRoutes {

    private UserRoutes() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> sessions(StubServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("sessions", k -> new ConcurrentHashMap<String, String>());
    }

    static void register(StubServer s) {
        s.route("/user/info", req -> {
            String phone = token(req) == null ? null : sessions(s).get(token(req));
            if (phone == null) {
                return StubServer.reply(0, "登录已失效，请重新登录", null);
            }
            JsonObject user = new JsonObject();
            JsonElement known = s.data("user").getAsJsonObject("users").get(phone);
            if (known != null) {
                for (Map.Entry<String, JsonElement> e : known.getAsJsonObject().entrySet()) {
                    user.add(e.getKey(), e.getValue());
                }
            } else {
                user.addProperty("uid", "u" + phone);
            }
            user.addProperty("phone", phone);
            return StubServer.reply(1, "ok", user);
        });
        s.route("/passport/logout", req -> {
            String token = token(req);
            if (token == null || sessions(s).remove(token) == null) {
                return StubServer.reply(0, "当前未登录", null);
            }
            return StubServer.reply(1, "已退出登录", null);
        });
        s.route("/loan/menu/list", req -> StubServer.reply(1, "ok", s.data("user").get("menu")));
        s.route("/page/*", req -> {
            String name = req.path.substring("/page/".length());
            JsonElement page = s.data("user").getAsJsonObject("pages").get(name);
            if (page == null) {
                throw new IllegalArgumentException("no page " + name);
            }
            JsonObject p = page.getAsJsonObject();
            return "<html><head><meta charset=\"utf-8\"><title>" + p.get("title").getAsString() + "</title></head><body>"
                    + p.get("body").getAsString() + "</body></html>";
        });
    }

    private static String token(StubServer.Request req) {
        String token = req.param("ac_token");
        return token == null || token.isEmpty() ? null : token;
    }
}
