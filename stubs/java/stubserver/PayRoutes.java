/*
 * Stand-in server routes (see StubServer): the pay server of the clpay library. One gateway,
 * "/clpay/gateway", takes a form whose "service" names the request (see clpay's PayRequests). It
 * keeps one pay account (from pay.json: phone, balance, refund, whether payments need an SMS code),
 * the SMS codes it sent and the orders. Payments stay unpaid: nothing here marks an order paid
 * except a test's own call to markPaid.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class PayRoutes {

    /** The pay server's state, kept in StubServer.state under "pay". */
    static final class PayState {
        /** A copy of pay.json's account; a test may change it. */
        final JsonObject account;
        final int smsLimit;
        int smsSent;
        String lastCode;
        final Map<String, String> smsCodes = new HashMap<>();
        final Map<String, JsonObject> orders = new LinkedHashMap<>();
        final Set<String> payTokens = new HashSet<>();
        int serial;

        PayState(JsonObject data) {
            account = data.getAsJsonObject("account").deepCopy();
            smsLimit = data.get("sms_limit").getAsInt();
        }
    }

    private static final Random RANDOM = new Random();

    private PayRoutes() {
    }

    static void register(final StubServer s) {
        s.route("/clpay/gateway", req -> {
            PayState pay = state(s);
            synchronized (pay) {
                String service = req.param("service");
                switch (service == null ? "" : service) {
                    case "wallet":
                        return wallet(pay);
                    case "sms":
                        return sms(pay);
                    case "submit":
                        return submit(pay, req);
                    case "pay":
                    case "wallet_pay":
                        return pay(pay, req);
                    case "refund":
                        return refund(pay);
                    default:
                        return StubServer.reply(0, "unknown service " + service, null);
                }
            }
        });
    }

    static PayState state(StubServer s) {
        return (PayState) s.state.computeIfAbsent("pay", k -> new PayState(s.data("pay")));
    }

    /** The pay account, for a test to change (e.g. "verify", "phone", "status", "refund"). */
    public static JsonObject account(StubServer s) {
        return state(s).account;
    }

    /** The code of the last SMS the server sent, as the user's phone would show it. */
    public static String lastSmsCode(StubServer s) {
        PayState pay = state(s);
        synchronized (pay) {
            return pay.lastCode;
        }
    }

    /** "unpaid" or "paid"; null for an order the server has not seen. */
    public static String orderStatus(StubServer s, String orderId) {
        PayState pay = state(s);
        synchronized (pay) {
            JsonObject order = pay.orders.get(orderId);
            return order == null ? null : order.get("status").getAsString();
        }
    }

    /** For tests only: marks an order paid (nothing else ever does). */
    public static void markPaid(StubServer s, String orderId) {
        PayState pay = state(s);
        synchronized (pay) {
            order(pay, orderId).addProperty("status", "paid");
        }
    }

    private static JsonObject order(PayState pay, String orderId) {
        JsonObject order = pay.orders.get(orderId);
        if (order == null) {
            order = new JsonObject();
            order.addProperty("order_id", orderId);
            order.addProperty("status", "unpaid");
            pay.orders.put(orderId, order);
        }
        return order;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Object wallet(PayState pay) {
        JsonObject params = new JsonObject();
        params.addProperty("balance", text(pay.account, "balance"));
        params.addProperty("refund", text(pay.account, "refund"));
        params.addProperty("channel_id", text(pay.account, "channel_id"));
        params.addProperty("wallet_channel", text(pay.account, "wallet_channel"));
        JsonObject data = new JsonObject();
        data.addProperty("wallet_token", text(pay.account, "wallet_token"));
        data.addProperty("wallet_params", params.toString());
        return StubServer.reply(1, "", data);
    }

    /** The user check: no code needed (2631), payment ended (2630), or an SMS code sent (1). */
    private static Object sms(PayState pay) {
        if ("frozen".equals(text(pay.account, "status"))) {
            return StubServer.reply(2630, "支付已结束", null);
        }
        if (!pay.account.get("verify").getAsBoolean()) {
            return StubServer.reply(2631, "", null);
        }
        String phone = text(pay.account, "phone");
        if (phone.length() < 7) {
            return StubServer.reply(10, "短信发送失败", null);
        }
        if (pay.smsSent >= pay.smsLimit) {
            return StubServer.reply(9, "请求过于频繁", null);
        }
        pay.smsSent++;
        String token = "sms-" + (++pay.serial);
        pay.lastCode = String.format("%06d", RANDOM.nextInt(1000000));
        pay.smsCodes.put(token, pay.lastCode);
        JsonObject data = new JsonObject();
        data.addProperty("sms_token", token);
        data.addProperty("phone", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        return StubServer.reply(1, "", data);
    }

    private static Object submit(PayState pay, StubServer.Request req) {
        String orderId = req.param("order_id");
        if (!pay.payTokens.contains(req.param("token")) || orderId == null) {
            return StubServer.reply(0, "令牌无效", null);
        }
        order(pay, orderId).addProperty("channel", req.param("channel"));
        return StubServer.reply(1, "", null);
    }

    private static Object pay(PayState pay, StubServer.Request req) {
        String orderId = req.param("order_id");
        if (orderId == null || orderId.isEmpty()) {
            return StubServer.reply(0, "订单不存在", null);
        }
        // An account that needs SMS codes pays through a wallet account id ("0": none) with a code.
        String channelId = req.param("channel_id");
        if (pay.account.get("verify").getAsBoolean() && channelId != null && !"0".equals(channelId)) {
            String code = pay.smsCodes.get(req.param("sms_token"));
            if (code == null || !code.equals(req.param("pin_code"))) {
                return StubServer.reply(3, "验证码错误", null);
            }
            pay.smsCodes.remove(req.param("sms_token"));
        }
        JsonObject order = order(pay, orderId);
        String channel = req.param("channel");
        JsonObject data = new JsonObject();
        if (channel == null) {
            // Balance payment: only an order already marked paid answers success.
            if ("paid".equals(text(order, "status"))) {
                data.addProperty("status", "success");
                return StubServer.reply(1, "", data);
            }
            data.addProperty("status", "fail");
            return StubServer.reply(1, "余额不足", data);
        }
        order.addProperty("channel", channel);
        int n = ++pay.serial;
        String tradeNo = "T" + n;
        String payToken = "pt-" + n;
        pay.payTokens.add(payToken);
        JsonObject info = new JsonObject();
        info.addProperty("order_id", orderId);
        info.addProperty("trade_no", tradeNo);
        info.addProperty("channel", channel);
        data.addProperty("params", "channel=" + channel + "&order_id=" + orderId + "&trade_no=" + tradeNo);
        data.add("order_info", info);
        data.addProperty("extra", payToken);
        return StubServer.reply(1, "", data);
    }

    /** Turns the account's refund into balance. */
    private static Object refund(PayState pay) {
        BigDecimal refund = new BigDecimal(text(pay.account, "refund"));
        if (refund.signum() <= 0) {
            return StubServer.reply(0, "暂无可转换的退款", null);
        }
        BigDecimal balance = new BigDecimal(text(pay.account, "balance")).add(refund);
        pay.account.addProperty("balance", balance.setScale(2).toPlainString());
        pay.account.addProperty("refund", "0.00");
        return StubServer.reply(1, "退款已转为余额", null);
    }
}
