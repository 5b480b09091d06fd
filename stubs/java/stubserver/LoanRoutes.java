/* Stand-in server routes (see StubServer): the loan tab's server. It answers the platform list
 * and the app boxes from loan.json (code 0 is success there) and the images the list shows (one
 * small picture per kind, from the data file). The pages its links open are UserRoutes' /page/*. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Base64;

final class LoanRoutes {

    private LoanRoutes() {
    }

    static void register(StubServer s) {
        s.route("/loan/platform/list", req -> StubServer.reply(0, "ok", s.data("loan").get("home")));
        s.route("/appbox/list", req -> {
            String box = req.param("box_id");
            JsonElement list = box == null ? null : s.data("loan").getAsJsonObject("appbox").get(box);
            return StubServer.reply(0, "ok", list == null ? new JsonArray() : list);
        });
        s.route("/loan/img/*", req -> {
            String kind = req.path.endsWith(".gif") ? "gif" : "png";
            return Base64.getDecoder().decode(s.data("loan").getAsJsonObject("images").get(kind).getAsString());
        });
    }
}
