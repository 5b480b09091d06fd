/* Stand-in server routes (see StubServer): the ad server. */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AdRoutes {

    /** State key: the slot ids whose display pings arrived, in order. */
    static final String DISPLAYS = "ad.displays";
    /** State key: the slot ids whose click pings arrived, in order. */
    static final String CLICKS = "ad.clicks";
    /** State key: the User-Agent of each advert image request, in order. */
    static final String IMAGE_AGENTS = "ad.imageAgents";

    private AdRoutes() {
    }

    static void register(StubServer s) {
        s.state.put(DISPLAYS, Collections.synchronizedList(new ArrayList<String>()));
        s.state.put(CLICKS, Collections.synchronizedList(new ArrayList<String>()));
        s.state.put(IMAGE_AGENTS, Collections.synchronizedList(new ArrayList<String>()));

        // The adverts of the asked slots (comma-separated ids) from ads.json; unknown slots are left out.
        s.route("/clad/ads", req -> {
            JsonObject slots = s.data("ads").getAsJsonObject("slots");
            JsonObject data = new JsonObject();
            String ids = req.param("ids");
            if (ids != null) {
                for (String id : ids.split(",")) {
                    if (slots.has(id.trim())) {
                        data.add(id.trim(), slots.get(id.trim()));
                    }
                }
            }
            return StubServer.reply(0, "ok", data);
        });

        s.route("/clad/display", req -> record(s, DISPLAYS, req));
        s.route("/clad/click", req -> record(s, CLICKS, req));

        // Advert images and the apps that adverts open, from stubs/resources/stubserver/clad/.
        s.route("/clad/img/*", req -> {
            agents(s).add(String.valueOf(req.header("User-Agent")));
            return file(req.path.substring("/clad/img/".length()));
        });
        s.route("/clad/app/*", req -> file(req.path.substring("/clad/app/".length())));
    }

    private static byte[] file(String name) throws java.io.IOException {
        try (java.io.InputStream in = AdRoutes.class.getResourceAsStream("/stubserver/clad/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no file " + name);
            }
            return StubServer.readAll(in);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> agents(StubServer s) {
        return (List<String>) s.state.get(IMAGE_AGENTS);
    }

    @SuppressWarnings("unchecked")
    private static Object record(StubServer s, String key, StubServer.Request req) {
        ((List<String>) s.state.get(key)).add(String.valueOf(req.param("slot")));
        return StubServer.reply(0, "ok", null);
    }
}
