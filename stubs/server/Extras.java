/*
 * Stand-in of the payment server, for local runs and tests: coupons, customers, notices,
 * activities, cashback, app version and theme.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer.Req;

import static stubs.server.StubServer.*;

class Extras {

    static void register(final StubServer s) {
        String retail = "/api/v1.0/retail", app = retail + "/app";

        // coupons handed out by the merchant
        s.on("GET", app + "/coupon/used", r -> {
            List<JsonObject> used = new ArrayList<>();
            for (JsonObject c : list(s.arr("coupons"))) if (num(c, "used") == 1) used.add(c);
            return listed(newest(used, "receive_time"), r);
        });
        s.on("GET", app + "/coupon/{}", r -> need(s.arr("coupons"), "coupon_log_id", r.params[0], "Coupon"));
        s.on("PUT", app + "/coupon/use/{}", r -> {
            JsonObject c = find(s.arr("coupons"), "coupon_log_id", r.params[0]);
            if (c == null) throw refuse("Unknown coupon: " + r.params[0]);
            if (num(c, "used") == 1) throw refuse("This coupon has already been used");
            if (LocalDate.parse(str(c, "expiry")).isBefore(s.today)) throw refuse("This coupon has expired");
            c.addProperty("used", 1);
            c.addProperty("receive_time", s.now());
            return ok("Coupon used");
        });

        // gift cards ("geek" coupons): look up, pay with, history
        s.on("GET", retail + "/coupon", r -> success(card(s, r.q("couponId")).deepCopy()));
        s.on("PUT", retail + "/coupon/convert", r -> {
            JsonObject card = card(s, r.b("coupon_id"));
            BigDecimal amount = amount(r.b("amount"), 0), rest = dec(card, "cardRestAmount");
            if (amount.compareTo(rest) > 0) throw refuse("The amount exceeds the coupon balance " + money(rest));
            card.addProperty("cardRestAmount", money(rest.subtract(amount)));
            JsonObject entry = card.deepCopy();
            entry.addProperty("verifyAmount", money(amount));
            entry.addProperty("verifyTime", s.now());
            s.arr("coupon_history").add(entry);
            return success(entry.deepCopy());
        });
        s.on("GET", retail + "/coupon/convert/details", r -> {
            List<JsonObject> items = newest(list(s.arr("coupon_history")), "verifyTime");
            return json("items", page(items, r), "currentPage", r.q("page").isEmpty() ? "1" : r.q("page"),
                    "pageSize", String.valueOf(limit(r)), "totalPages", String.valueOf((items.size() + limit(r) - 1) / limit(r)),
                    "result_status", "SUCCESS", "result_message_cn", "");
        });

        // customers, with their payment counts and amounts taken from the orders
        s.on("GET", "/customers/impression/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            String name = r.q("nick_name").toLowerCase();
            for (JsonObject c : list(s.arr("customers"))) {
                JsonObject v = customer(s, c);
                int times = num(v, "payment_times");
                if (!name.isEmpty() && !(str(v, "nick_name") + "\n" + str(v, "name_remark")).toLowerCase().contains(name)
                        || !r.q("payment_times_begin").isEmpty() && times < Integer.parseInt(r.q("payment_times_begin"))
                        || !r.q("payment_times_end").isEmpty() && times > Integer.parseInt(r.q("payment_times_end"))
                        || !r.q("amount_begin").isEmpty() && dec(v, "amount").compareTo(number(r.q("amount_begin"), "amount")) < 0
                        || !r.q("amount_end").isEmpty() && dec(v, "amount").compareTo(number(r.q("amount_end"), "amount")) > 0) continue;
                out.add(v);
            }
            newest(out, "last_payment_time");
            if (r.q("order").endsWith(".asc")) Collections.reverse(out);
            if (r.q("limit").isEmpty()) r.query.put("limit", String.valueOf(Math.max(1, out.size())));
            return listed(out, r);
        });
        s.on("GET", "/customers/impression/{}", r -> customer(s, need(s.arr("customers"), "customer_id", r.params[0], "Customer")));
        s.on("PUT", "/customers/impression/{}", r -> {
            JsonObject c = need(s.arr("customers"), "customer_id", r.params[0], "Customer");
            if (r.b("name_remark") == null) throw refuse("Nothing to change");
            c.addProperty("name_remark", r.b("name_remark"));
            return customer(s, c).toString();
        });

        // notices, read state kept per account
        s.on("GET", app + "/notice", r -> {
            List<JsonObject> out = new ArrayList<>();
            int unread = 0;
            for (JsonObject n : list(s.arr("notices"))) {
                out.add(notice(n, str(r.user, "account_id")));
                if (!read(n, str(r.user, "account_id"))) unread++;
            }
            JsonObject answer = listed(newest(out, "send_time"), r);
            answer.addProperty("unread", unread);
            return answer;
        });
        s.on("GET", app + "/notice/{}", r -> notice(need(s.arr("notices"), "notice_id", r.params[0], "Notice"), str(r.user, "account_id")));
        s.on("PUT", app + "/notice/{}", r -> {
            JsonObject n = need(s.arr("notices"), "notice_id", r.params[0], "Notice");
            String account = r.b("account_id", str(r.user, "account_id"));
            if (!read(n, account)) n.getAsJsonArray("read_by").add(account);
            return ok("Marked as read");
        });

        // activities (promotions and banners)
        s.on("GET", app + "/activities", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : list(s.arr("activities"))) if (r.q("type").isEmpty() || r.q("type").equals(str(a, "type"))) out.add(activity(a));
            return listed(newest(out, "publish_time"), r);
        });
        s.on("GET", app + "/activities/{}", r -> activity(need(s.arr("activities"), "article_id", r.params[0], "Activity")));

        s.on("GET", app + "/version", r -> {
            JsonObject v = s.obj("version");
            boolean newer = newer(str(v, "version").split("\\."), str(r.device, "app_version").split("\\."));
            return json("update_type", newer ? str(v, "update_type") : "0", "update_content", str(v, "update_content"));
        });
        s.on("GET", app + "/style", r -> s.obj("theme"));
        s.on("GET", app + "/retail_view", r -> str(s.state, "retail_view"));
        s.on("POST", app + "/act/mondelay/apply", r -> join(s, true));
        s.on("PUT", app + "/act/mondelay/cancel", r -> join(s, false));

        // cashback: rewards earned and withdrawals; the balance is their difference
        s.on("GET", app + "/cash_back/common", r -> {
            BigDecimal total = sum(mine(s, "rewards", r), "cashback_amount"), drawn = sum(mine(s, "draw_logs", r), "amount");
            return json("totalAmount", money(total), "drawAmount", money(drawn), "balanceAmount", money(total.subtract(drawn)));
        });
        s.on("GET", app + "/cash_back/clean_info", r -> {
            Req scope = new Req();
            scope.query.put("app_client_ids", r.q("client_id"));
            String client = s.clientIds(scope).get(0);
            JsonObject bank = bank(s, client).deepCopy();
            bank.addProperty("client_id", client);
            return bank;
        });
        s.on("PUT", app + "/cash_back/draw_deposits", r -> {
            BigDecimal amount = amount(r.b("draw_amount"), 0);
            Req scope = new Req();
            scope.query.put("app_client_ids", r.b("client_id", ""));
            BigDecimal balance = sum(mine(s, "rewards", scope), "cashback_amount").subtract(sum(mine(s, "draw_logs", scope), "amount"));
            if (amount.compareTo(balance) > 0) throw refuse("The amount exceeds the balance " + money(balance));
            String client = s.clientIds(scope).get(0);
            JsonObject log = json("client_moniker", "W" + (7001 + s.arr("draw_logs").size()), "client_id", client,
                    "amount", money(amount), "short_name", str(bank(s, client), "bank"),
                    "operator_id", str(r.user, "account_id"), "operator_name", str(r.user, "display_name"), "create_time", s.now());
            s.arr("draw_logs").add(log);
            return log.toString();
        });
        s.on("GET", app + "/cash_back/records", r -> {
            List<JsonObject> out = new ArrayList<>();
            Map<String, JsonObject> days = new HashMap<>();
            for (JsonObject w : mine(s, "rewards", r)) {
                JsonObject t = days.computeIfAbsent(str(w, "trade_time").substring(0, 10), d -> json("amount", 0, "counts", 0));
                t.addProperty("amount", dec(t, "amount").add(dec(w, "cashback_amount")).doubleValue());
                t.addProperty("counts", num(t, "counts") + 1);
                JsonObject v = w.deepCopy();
                v.add("date_total", t);
                out.add(v);
            }
            return listed(newest(out, "trade_time"), r);
        });
        s.on("GET", app + "/cash_back/drawlogs", r -> listed(newest(mine(s, "draw_logs", r), "create_time"), r));
    }

    /** Whether dotted version a is above b ("1.10" > "1.9"). */
    private static boolean newer(String[] a, String[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt("0" + a[i]) : 0, y = i < b.length ? Integer.parseInt("0" + b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static JsonObject join(StubServer s, boolean join) {
        if (s.obj("client").get("mondelay").getAsBoolean() == join) throw refuse(join ? "You have already joined this activity" : "You have not joined this activity");
        s.obj("client").addProperty("mondelay", join);
        return ok(join ? "Joined" : "Left");
    }

    private static JsonObject success(JsonObject o) {
        o.addProperty("result_status", "SUCCESS");
        return o;
    }

    private static JsonObject card(StubServer s, String code) {
        JsonObject card = find(s.arr("geek_coupons"), "cardNo", code);
        if (card == null) throw refuse("Unknown coupon code: " + code);
        if (dec(card, "cardRestAmount").signum() <= 0) throw refuse("This coupon has already been used");
        if (LocalDate.parse(str(card, "cardExpireDateEnd")).isBefore(s.today)) throw refuse("This coupon has expired");
        return card;
    }

    private static JsonObject customer(StubServer s, JsonObject c) {
        JsonObject v = c.deepCopy();
        int times = 0;
        BigDecimal amount = BigDecimal.ZERO;
        String last = "";
        for (JsonObject o : list(s.arr("orders"))) {
            if (!str(o, "customer_id").equals(str(c, "customer_id")) || num(o, "status") < 5) continue;
            times++;
            amount = amount.add(Orders.total(o));
            if (str(o, "confirm_time").compareTo(last) > 0) last = str(o, "confirm_time");
        }
        v.addProperty("displayName", str(c, "name_remark").isEmpty() ? str(c, "nick_name") : str(c, "name_remark"));
        v.addProperty("payment_times", times);
        v.addProperty("amount", money(amount));
        v.addProperty("last_payment_time", last);
        return v;
    }

    private static boolean read(JsonObject notice, String account) {
        for (JsonElement e : notice.getAsJsonArray("read_by")) if (e.getAsString().equals(account)) return true;
        return false;
    }

    private static JsonObject notice(JsonObject n, String account) {
        return json("notice_id", str(n, "notice_id"), "title", str(n, "title"), "content", str(n, "content"),
                "send_time", str(n, "send_time"), "read", read(n, account), "status", read(n, account) ? "1" : "0");
    }

    private static JsonObject activity(JsonObject a) {
        JsonObject v = a.deepCopy();
        v.addProperty("add_time", str(a, "publish_time"));
        v.addProperty("publish_time_format", str(a, "publish_time").substring(0, 10));
        return v;
    }

    /** The bank account of the merchant or of one of its sub partners; a refusal where it has none. */
    private static JsonObject bank(StubServer s, String clientId) {
        JsonObject client = clientId.equals(str(s.obj("client"), "client_id")) ? s.obj("client")
                : need(s.arr("sub_partners"), "client_id", clientId, "Client");
        if (!client.has("bank")) throw new Fail(404, "Bank account not found: " + clientId);
        return client.getAsJsonObject("bank");
    }

    /** The records of the request's clients (app_client_ids, or all). */
    private static List<JsonObject> mine(StubServer s, String key, Req r) {
        List<String> clients = s.clientIds(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(s.arr(key))) if (clients.contains(str(o, "client_id"))) out.add(o);
        return out;
    }

    private static BigDecimal sum(List<JsonObject> records, String field) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : records) sum = sum.add(dec(o, field));
        return sum;
    }
}
