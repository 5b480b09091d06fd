/* Stand-in server routes (see StubServer): the login server. It sends SMS codes (state
 * "sms_codes", phone -> code; a code serves one login or binding), logs in by one-tap token, by
 * phone and code, or a platform account by phone and code, issuing access and refresh tokens
 * (UserRoutes.sessions: state "sessions", access token -> phone), checks whether a phone may be
 * bound and binds it (state "bound_phones": the phones that have an account, starting with the
 * data file's). Phones in the data file's "banned_phones" are refused with code 4180. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LoginRoutes {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    /** One-tap tokens of the sign-in SDK stand-in: "umc:PHONE:TRACE". */
    private static final Pattern QUICK_TOKEN = Pattern.compile("umc:(1\\d{10}):.+");
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginRoutes() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> smsCodes(StubServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("sms_codes", k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    static Set<String> boundPhones(StubServer s) {
        return (Set<String>) s.state.computeIfAbsent("bound_phones", k -> {
            Set<String> phones = ConcurrentHashMap.newKeySet();
            for (JsonElement e : s.data("login").getAsJsonArray("bound_phones")) {
                phones.add(e.getAsString());
            }
            return phones;
        });
    }

    static void register(StubServer s) {
        s.route("/login/sms/send", req -> {
            String phone = req.param("phone");
            if (!isPhone(phone)) {
                return fail(s, "bad_phone");
            }
            smsCodes(s).put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return StubServer.reply(1, msg(s, "sent"), null);
        });

        s.route("/login/quick", req -> {
            Matcher m = QUICK_TOKEN.matcher(nonNull(req.param("token")));
            if (!m.matches()) {
                return fail(s, "bad_token");
            }
            return login(s, m.group(1));
        });

        s.route("/login/phone", req -> {
            String phone = req.param("phone");
            JsonObject refused = checkCode(s, phone, req.param("code"));
            return refused != null ? refused : login(s, phone);
        });

        s.route("/login/oauth/phone", req -> {
            String phone = req.param("phone");
            if (isEmpty(req.param("platform")) || isEmpty(req.param("open_id"))) {
                return StubServer.reply(0, "platform and open_id are required", null);
            }
            JsonObject refused = checkCode(s, phone, req.param("code"));
            if (refused != null) {
                return refused;
            }
            return boundPhones(s).contains(phone) ? fail(s, 14, "bound") : login(s, phone);
        });

        s.route("/login/phone/check", req -> {
            String phone = req.param("phone");
            if (!isPhone(phone)) {
                return fail(s, "bad_phone");
            }
            return boundPhones(s).contains(phone) ? fail(s, 14, "bound") : StubServer.reply(1, msg(s, "may_bind"), null);
        });

        s.route("/login/phone/bind", req -> {
            String token = nonNull(req.param("ac_token"));
            String current = UserRoutes.sessions(s).get(token);
            if (current == null) {
                return fail(s, "not_login");
            }
            String phone = req.param("phone");
            JsonObject refused = checkCode(s, phone, req.param("code"));
            if (refused != null) {
                return refused;
            }
            if (!phone.equals(current) && boundPhones(s).contains(phone)) {
                return fail(s, 14, "bound");
            }
            boundPhones(s).remove(current);
            boundPhones(s).add(phone);
            UserRoutes.sessions(s).put(token, phone);
            JsonObject data = new JsonObject();
            data.addProperty("secure_level", s.data("login").get("secure_level_with_phone").getAsInt());
            data.addProperty("phone", phone);
            return StubServer.reply(1, msg(s, "bind"), data);
        });
    }

    /** Null when the code is the one last sent to the phone (it is used up then), else the refusal. */
    private static JsonObject checkCode(StubServer s, String phone, String code) {
        if (!isPhone(phone)) {
            return fail(s, "bad_phone");
        }
        String sent = smsCodes(s).get(phone);
        if (sent == null) {
            return fail(s, "no_code");
        }
        if (!sent.equals(code)) {
            return fail(s, "wrong_code");
        }
        smsCodes(s).remove(phone, sent);
        return null;
    }

    private static JsonObject login(StubServer s, String phone) {
        for (JsonElement banned : s.data("login").getAsJsonArray("banned_phones")) {
            if (banned.getAsString().equals(phone)) {
                return fail(s, 4180, "banned");
            }
        }
        String accessToken = UUID.randomUUID().toString();
        UserRoutes.sessions(s).put(accessToken, phone);
        boundPhones(s).add(phone);
        JsonObject data = new JsonObject();
        data.addProperty("ac_token", accessToken);
        data.addProperty("rf_token", UUID.randomUUID().toString());
        data.addProperty("expire", s.data("login").get("expire").getAsLong());
        return StubServer.reply(1, msg(s, "login"), data);
    }

    private static JsonObject fail(StubServer s, String message) {
        return fail(s, 0, message);
    }

    private static JsonObject fail(StubServer s, int code, String message) {
        return StubServer.reply(code, msg(s, message), null);
    }

    private static String msg(StubServer s, String key) {
        return s.data("login").getAsJsonObject("messages").get(key).getAsString();
    }

    private static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
