/* Stand-in server routes (see StubServer): the Face++ verification server and the cash-loan
 * collector. Bank card recognition is OCR, which no served package does, so this stand-in reads the
 * number plainly from the uploaded picture's content: along the middle rows, each gray bar on the
 * white card is one digit, its gray level divided by "gray_step" (data file "card_reader").
 * Submitted numbers are checked (16-19 digits, Luhn, a bank of the data file's "banks") and kept
 * per task (state "face_cards", tid -> number). ID card sides are kept as the SHA-256 of their
 * image (state "face_idcards", "tid/side" -> digest). Liveness needs the front side of the named ID
 * card, enough actions in the detector's delta and the delta's digest of the uploaded image_best.
 * The cash-loan collector keeps what it is sent (state "cashloan_collected"). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class FaceRoutes {

    private FaceRoutes() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> cards(StubServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("face_cards", k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> idCards(StubServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("face_idcards", k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> collected(StubServer s) {
        return (List<String>) s.state.computeIfAbsent("cashloan_collected", k -> Collections.synchronizedList(new ArrayList<String>()));
    }

    static void register(StubServer s) {
        s.route("/face/bankcard/recognize", req -> {
            BufferedImage image = readImage(req.files.get("image"));
            if (image == null) {
                return fail(s, 1, "bad_image");
            }
            String number = readNumber(image, s.data("face").getAsJsonObject("card_reader"));
            if (number == null) {
                return fail(s, 2, "no_number");
            }
            JsonObject data = new JsonObject();
            data.addProperty("number", number);
            return StubServer.reply(0, msg(s, "recognized"), data);
        });

        s.route("/face/bankcard/submit", req -> verifyCard(s, req.param("tid"), req.param("number")));
        s.route("/face/bankcard/verify", req -> verifyCard(s, req.param("tid"), req.param("number")));

        s.route("/face/idcard/upload", req -> {
            String side = req.param("side");
            if (!"0".equals(side) && !"1".equals(side)) {
                return fail(s, 1, "bad_side");
            }
            byte[] file = req.files.get("image");
            BufferedImage image = readImage(file);
            if (image == null) {
                return fail(s, 1, "bad_image");
            }
            JsonObject limits = s.data("face").getAsJsonObject("idcard");
            if (Math.max(image.getWidth(), image.getHeight()) < limits.get("min_width").getAsInt()
                    || Math.min(image.getWidth(), image.getHeight()) < limits.get("min_height").getAsInt()) {
                return fail(s, 2, "small_image");
            }
            idCards(s).put(req.param("tid") + "/" + side, sha256(file));
            return StubServer.reply(0, msg(s, "uploaded"), null);
        });

        s.route("/face/liveness/verify", req -> {
            if (!idCards(s).containsKey(req.param("idcard_tid") + "/0")) {
                return fail(s, 1, "no_idcard");
            }
            byte[] best = req.files.get("image_best");
            if (best == null || best.length == 0) {
                return fail(s, 1, "no_image");
            }
            JsonObject delta;
            try {
                String text = new String(Base64.getUrlDecoder().decode(req.param("delta")), StandardCharsets.UTF_8);
                delta = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(s, 2, "bad_delta");
            }
            JsonArray actions = delta.has("actions") ? delta.getAsJsonArray("actions") : new JsonArray();
            if (actions.size() < s.data("face").getAsJsonObject("liveness").get("min_actions").getAsInt()) {
                return fail(s, 3, "few_actions");
            }
            if (!delta.has("image_best") || !sha256(best).equals(delta.get("image_best").getAsString())) {
                return fail(s, 4, "image_mismatch");
            }
            return StubServer.reply(0, msg(s, "live"), null);
        });

        s.route("/cashloan/collect", req -> {
            String data = req.param("data");
            if (data == null || data.isEmpty()) {
                return fail(s, 0, "no_data");
            }
            collected(s).add(data);
            return StubServer.reply(1, msg(s, "collected"), null);
        });
    }

    private static JsonObject verifyCard(StubServer s, String tid, String number) {
        String digits = number == null ? "" : number.replace(" ", "");
        if (!digits.matches("\\d{16,19}")) {
            return fail(s, 1, "bad_number");
        }
        if (!luhn(digits)) {
            return fail(s, 2, "luhn");
        }
        String bank = null;
        for (JsonElement e : s.data("face").getAsJsonArray("banks")) {
            if (digits.startsWith(e.getAsJsonObject().get("bin").getAsString())) {
                bank = e.getAsJsonObject().get("name").getAsString();
            }
        }
        if (bank == null) {
            return fail(s, 3, "unknown_bank");
        }
        cards(s).put(String.valueOf(tid), digits);
        JsonObject data = new JsonObject();
        data.addProperty("bank", bank);
        return StubServer.reply(0, msg(s, "verified"), data);
    }

    /**
     * The digits of the gray bars crossing the picture's middle: runs darker than "white", each
     * read from its centre over five rows; null unless at least "min_digits" bars are found.
     */
    private static String readNumber(BufferedImage image, JsonObject reader) {
        int white = reader.get("white").getAsInt();
        int step = reader.get("gray_step").getAsInt();
        int minBar = reader.get("min_bar").getAsInt();
        int y = image.getHeight() / 2;
        StringBuilder number = new StringBuilder();
        int start = -1;
        for (int x = 0; x <= image.getWidth(); x++) {
            boolean dark = x < image.getWidth() && gray(image, x, y) < white;
            if (dark && start < 0) {
                start = x;
            } else if (!dark && start >= 0) {
                if (x - start >= minBar) {
                    int from = start + (x - start) / 4;
                    int to = x - (x - start) / 4;
                    long sum = 0;
                    int count = 0;
                    for (int yy = Math.max(0, y - 2); yy <= Math.min(image.getHeight() - 1, y + 2); yy++) {
                        for (int xx = from; xx < to; xx++) {
                            sum += gray(image, xx, yy);
                            count++;
                        }
                    }
                    number.append(Math.min(9, Math.round((float) sum / count / step)));
                }
                start = -1;
            }
        }
        return number.length() >= reader.get("min_digits").getAsInt() ? number.toString() : null;
    }

    /**
     * The uploaded picture, or null when none was sent or it cannot be read.
     */
    private static BufferedImage readImage(byte[] file) throws Exception {
        return file == null || file.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(file));
    }

    private static int gray(BufferedImage image, int x, int y) {
        int rgb = image.getRGB(x, y);
        return (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String msg(StubServer s, String key) {
        return s.data("face").getAsJsonObject("messages").get(key).getAsString();
    }

    private static JsonObject fail(StubServer s, int code, String key) {
        return StubServer.reply(code, msg(s, key), null);
    }
}
