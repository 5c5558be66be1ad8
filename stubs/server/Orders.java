/*
 * Stand-in of the payment server, for local runs and tests: orders, payments, refunds, bills,
 * transaction lists and totals, settlements, invoices and the invoice PDF.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stubs.server.StubServer.Req;

import static stubs.server.StubServer.*;

class Orders {

    static final String[] STATUS_NAMES = {"Waiting for payment", "Closed", "Paying", "Payment failed",
            "Pre-authorisation released", "Paid", "Partially refunded", "Refunded"};

    /** One money movement: the payment of an order (credit) or one of its refunds (debit). */
    static class Row {
        JsonObject order;
        boolean credit;
        String time;
        LocalDate day;
        BigDecimal amount, fee = BigDecimal.ZERO;

        Row(JsonObject order, boolean credit, String time, BigDecimal amount) {
            this.order = order;
            this.credit = credit;
            this.time = time;
            this.day = LocalDate.parse(time.substring(0, 10));
            this.amount = amount;
        }
    }

    /** Sums of rows: payments (count, credit, fee, surcharge, tip, customers) and refunds (refunds, debit). */
    static class Totals {
        int count, refunds;
        Set<String> customers = new HashSet<>();
        BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO, fee = BigDecimal.ZERO, surcharge = BigDecimal.ZERO, tip = BigDecimal.ZERO;

        Totals add(Row row) {
            if (row.credit) {
                count++;
                credit = credit.add(row.amount);
                fee = fee.add(row.fee);
                surcharge = surcharge.add(dec(row.order, "surcharge"));
                tip = tip.add(dec(row.order, "tip"));
                if (!str(row.order, "customer_id").isEmpty()) customers.add(str(row.order, "customer_id"));
            } else {
                refunds++;
                debit = debit.add(row.amount);
            }
            return this;
        }

        BigDecimal settle() {
            return credit.subtract(fee).subtract(debit);
        }
    }

    static void register(final StubServer s) {
        String retail = "/api/v1.0/retail", app = retail + "/app";

        s.on("GET", retail + "/orders/{}", r -> {
            JsonObject o = need(s.arr("orders"), "order_id", r.params[0], "Order");
            JsonObject view = view(s, o);
            if (o.has("auto_pay") && num(o, "status") == 0) { // a new micropay order is paid once polled
                o.addProperty("status", 5);
                o.addProperty("confirm_time", s.now());
                o.remove("auto_pay");
            }
            return view;
        });

        s.on("PUT", retail + "/orders/{}/refund", r -> {
            JsonObject o = need(s.arr("orders"), "order_id", r.params[0], "Order");
            if (num(o, "status") != 5 && num(o, "status") != 6) throw refuse("This order cannot be refunded");
            if (num(o, "pre_auth") == 1) throw refuse("Release the pre-authorisation instead of refunding it");
            if (r.b("refund_password") != null && !r.b("refund_password").equals(str(r.user, "refund_password"))) {
                throw refuse("Incorrect refund password");
            }
            BigDecimal amount = amount(r.b("amount"), 2), left = total(o).subtract(refunded(o));
            if (amount.compareTo(left) > 0) throw refuse("The refund amount exceeds the refundable amount " + money(left));
            o.getAsJsonArray("refund_logs").add(json("amount", amount, "currency", str(o, "currency"), "create_time", s.now(),
                    "operator_name", str(r.user, "display_name"), "remark", r.b("remark")));
            o.addProperty("status", amount.compareTo(left) == 0 ? 7 : 6);
            return json("result_code", "SUCCESS", "result_msg", "Refunded " + money(amount) + " " + str(o, "currency"));
        });

        s.on("PUT", retail + "/orders/{}/release_preauth", r -> {
            JsonObject o = need(s.arr("orders"), "order_id", r.params[0], "Order");
            if (num(o, "pre_auth") != 1 || num(o, "status") != 5) throw refuse("Only an open pre-authorisation can be released");
            o.addProperty("status", 4);
            return ok("Pre-authorisation released");
        });

        s.on("POST", retail + "/micropay", r -> {
            JsonObject c = s.obj("client");
            BigDecimal amount = amount(r.b("amount"), 2);
            String code = r.b("authCode", "").trim(), channel = code.startsWith("1") ? "Wechat" : "Alipay";
            if (code.isEmpty()) throw refuse("The payment code is missing");
            if (c.get("require_remark").getAsBoolean() && r.b("remark", "").trim().isEmpty()) throw refuse("A remark is required");
            for (String ch : c.getAsJsonObject("rates").keySet()) if (ch.equalsIgnoreCase(code)) channel = ch;
            JsonObject o = json("order_id", "R" + (1001 + s.arr("orders").size()), "client_id", str(r.user, "client_id"), "channel", channel,
                    "gateway", "Retail", "status", 0, "amount", amount, "tip", 0, "customer_id", "",
                    "surcharge", "true".equals(r.b("customerrate")) ? percent(amount, str(c, "customer_surcharge_rate")) : 0,
                    "currency", r.b("currency", str(c, "currency")), "create_time", s.now(), "confirm_time", "",
                    "title", r.b("title"), "remark", r.b("remark"), "pre_auth", "true".equals(r.b("preauth")) ? 1 : 0,
                    "refund_logs", new JsonArray(), "auto_pay", true);
            s.arr("orders").add(o);
            return view(s, o);
        });

        s.on("GET", retail + "/surcharge_precalculate", r -> {
            BigDecimal price = amount(r.q("price"), 0);
            JsonObject c = s.obj("client"), rates = c.getAsJsonObject("exchange_rates");
            JsonArray channels = new JsonArray();
            for (String ch : rates.keySet()) {
                BigDecimal base = "CNY".equals(r.q("currency")) ? price : price.multiply(dec(rates, ch)).setScale(2, RoundingMode.HALF_UP);
                BigDecimal surcharge = c.get("retail_surcharge").getAsBoolean() ? percent(base, str(c, "customer_surcharge_rate")) : BigDecimal.ZERO;
                BigDecimal tax = percent(surcharge, "10");
                channels.add(json("channel", ch, "cny_surcharge", money(surcharge), "cny_tax", money(tax), "cny_total", money(base.add(surcharge).add(tax))));
            }
            return json("channels", channels);
        });

        s.on("PUT", retail + "/bills", r -> {
            BigDecimal amount = amount(r.b("amount"), 2);
            String id = "B" + (5001 + s.arr("bills").size());
            s.arr("bills").add(json("bill_id", id, "amount", money(amount), "code_url", "https://pay.example/bill/" + id, "currency", r.b("currency"), "title", r.b("title"),
                    "remark", r.b("remark"), "pre_authorization", r.b("pre_authorization"), "expire", r.b("expire"),
                    "status", "open", "create_time", s.now()));
            return json("bill_id", id, "code_url", "https://pay.example/bill/" + id, "amount", money(amount), "currency", r.b("currency"));
        });

        s.on("GET", retail + "/bills/list", r -> listed(newest(list(s.arr("bills")), "create_time"), r));

        s.on("GET", retail + "/bills/orders/{}", r -> {
            need(s.arr("bills"), "bill_id", r.params[0], "Bill");
            String st = r.q("status");
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject o : list(s.arr("orders"))) {
                if (r.params[0].equals(str(o, "bill_id")) && (st.isEmpty() || st.equalsIgnoreCase("ALL") || st.equals(str(o, "status")))) {
                    JsonObject v = view(s, o);
                    v.addProperty("amount", str(v, "total_amount"));
                    orders.add(v);
                }
            }
            return listed(newest(orders, "create_time"), r);
        });

        s.on("POST", retail + "/bills/{}/close", r -> {
            JsonObject bill = need(s.arr("bills"), "bill_id", r.params[0], "Bill");
            if ("closed".equals(str(bill, "status"))) throw refuse("The bill is already closed");
            bill.addProperty("status", "closed");
            return ok("Bill closed");
        });

        s.on("GET", app + "/orders_new", r -> {
            List<Row> rows = new ArrayList<>();
            String channel = r.q("channel"), status = r.q("status"), gateway = r.q("gateway_app");
            for (Row row : rows(s, r)) {
                if (!all(channel) && !channel.equalsIgnoreCase(str(row.order, "channel"))
                        || !all(gateway) && !gateway.equalsIgnoreCase(gatewayApp(row.order))
                        || status.equalsIgnoreCase("PAID") && !row.credit || status.equalsIgnoreCase("REFUNDED") && row.credit
                        || status.matches("\\d+") && !status.equals(str(row.order, "status"))) continue;
                rows.add(row);
            }
            Map<LocalDate, Totals> days = new TreeMap<>();
            for (Row row : rows) days.computeIfAbsent(row.day, d -> new Totals()).add(row);
            List<JsonObject> items = new ArrayList<>();
            for (Row row : rows) {
                Totals t = days.get(row.day);
                items.add(json("order_id", str(row.order, "order_id"), "channel", str(row.order, "channel"),
                        "gateway", str(row.order, "gateway"), "client_id", str(row.order, "client_id"), "status", str(row.order, "status"),
                        "transaction_type", row.credit ? "Credit" : "Debit", "trade_time", row.time, "clearingAmount", money(row.amount),
                        "totalBean", json("trade_amount", money(t.credit), "trade_count", t.count, "refund_amount", money(t.debit), "refund_orders", t.refunds)));
            }
            return listed(newest(items, "trade_time"), r);
        });

        s.on("GET", app + "/trade_common", r -> {
            Totals t = totals(rows(s, r));
            return json("order_count", t.count, "total_credit", money(t.credit), "total_debit", money(t.debit),
                    "surcharge", money(t.surcharge), "tip_amount", money(t.tip), "total_settle_amount", money(t.settle()));
        });

        s.on("GET", app + "/invoice", r -> {
            Totals t = totals(rows(s, r));
            return json("paid_fee", money(t.credit), "total_surcharge", money(t.surcharge),
                    "total_tip_amount", money(t.tip), "total_settle_amount", money(t.settle()));
        });

        s.on("GET", app + "/common", r -> {
            Totals t = totals(rows(s, r)), open = new Totals();
            for (Row row : rows(s, s.clientIds(r), null, null)) if (!isSettled(s, row)) open.add(row);
            JsonObject rates = s.obj("client").getAsJsonObject("exchange_rates");
            return json("trade_amount", money(t.credit), "trade_count", String.valueOf(t.count), "old_customers", t.customers.size(),
                    "not_settled", money(open.settle()), "wechat_rate", str(rates, "Wechat"), "alipay_rate", str(rates, "Alipay"));
        });

        s.on("GET", app + "/transactions_customers", r -> {
            Map<LocalDate, Totals> days = new TreeMap<>();
            for (Row row : rows(s, r)) if (row.credit) days.computeIfAbsent(row.day, d -> new Totals()).add(row);
            JsonArray out = new JsonArray();
            for (Map.Entry<LocalDate, Totals> e : days.entrySet()) {
                out.add(json("trade_date", e.getKey().format(DateTimeFormatter.ofPattern("MM-dd")), "total", money(e.getValue().credit),
                        "orders", String.valueOf(e.getValue().count), "customers", e.getValue().customers.size()));
            }
            return out;
        });

        s.on("GET", app + "/invoice/file", r -> {
            List<Row> rows = rows(s, r);
            List<String> lines = new ArrayList<>();
            lines.add(str(s.obj("client"), "short_name") + " - payments " + r.q("begin") + " to " + r.q("end"));
            lines.add("");
            for (Row row : rows) {
                if (row.credit && lines.size() < 45) {
                    lines.add(lines.size() == 44 ? "..." : row.time + "   " + str(row.order, "order_id") + "   " + str(row.order, "channel") + "   " + money(row.amount));
                }
            }
            Totals t = totals(rows);
            lines.add("");
            lines.add("Orders: " + t.count + "   Total: " + money(t.credit) + " " + str(s.obj("client"), "currency"));
            return pdf(lines);
        });

        s.on("GET", app + "/settlement_log", r -> {
            List<String> clients = s.clientIds(r);
            LocalDate from = day(r.q("begin"), LocalDate.MIN), to = day(r.q("end"), LocalDate.MAX);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject st : list(s.arr("settlements"))) {
                LocalDate d = LocalDate.parse(str(st, "clear_date"));
                if (!clients.contains(str(st, "client_id")) || d.isBefore(from) || d.isAfter(to)) continue;
                Totals t = totals(settled(s, st));
                JsonObject item = st.deepCopy();
                item.addProperty("gross_amount", money(t.credit.subtract(t.debit)));
                item.addProperty("total_charge", money(t.fee));
                item.addProperty("clearing_amount", money(t.settle()));
                items.add(item);
            }
            return listed(newest(items, "clear_date"), r);
        });

        s.on("GET", app + "/transaction_log/{}", r -> {
            JsonObject st = need(s.arr("settlements"), "clear_detail_id", r.params[0], "Settlement");
            JsonArray credit = new JsonArray(), debit = new JsonArray();
            Map<String, Totals> channels = new TreeMap<>(), days = new TreeMap<>();
            for (Row row : settled(s, st)) {
                (row.credit ? credit : debit).add(json("order_id", str(row.order, "order_id"), "channel", str(row.order, "channel"),
                        "transaction_amount", money(row.amount), "settle_amount", money(row.amount.subtract(row.fee)),
                        "transaction_time", row.time, "transaction_time_original", row.time));
                channels.computeIfAbsent(str(row.order, "channel"), k -> new Totals()).add(row);
                days.computeIfAbsent(row.day.toString(), k -> new Totals()).add(row);
            }
            JsonObject ch = new JsonObject(), dy = new JsonObject();
            for (Map.Entry<String, Totals> e : channels.entrySet()) {
                Totals t = e.getValue();
                ch.add(e.getKey(), json("gross_amount", money(t.credit.subtract(t.debit)), "total_charge", money(t.fee)));
            }
            for (Map.Entry<String, Totals> e : days.entrySet()) {
                dy.add(e.getKey(), json("total_charge", money(e.getValue().fee), "net_amount", money(e.getValue().settle())));
            }
            return json("clear_detail_id", r.params[0], "channels", ch, "days", dy, "credit", credit, "debit", debit).toString();
        });
    }

    /** The app's gateway filter value of an order: BILL (a bill's order), MICROPAY (a scanned pay code) or QRCODE. */
    static String gatewayApp(JsonObject o) {
        return !str(o, "bill_id").isEmpty() ? "BILL" : "Retail".equals(str(o, "gateway")) ? "MICROPAY" : str(o, "gateway").toUpperCase();
    }

    static boolean all(String filter) {
        return filter.isEmpty() || filter.equalsIgnoreCase("ALL");
    }

    static boolean isSettled(StubServer s, Row row) {
        for (JsonObject st : list(s.arr("settlements"))) {
            if (str(st, "client_id").equals(str(row.order, "client_id")) && !row.day.isAfter(LocalDate.parse(str(st, "settle_to")))) return true;
        }
        return false;
    }

    static Totals totals(List<Row> rows) {
        Totals t = new Totals();
        for (Row row : rows) t.add(row);
        return t;
    }

    /** The payments and refunds of the request's clients between begin and end (yyyyMMdd, both inclusive). */
    static List<Row> rows(StubServer s, Req r) {
        return rows(s, s.clientIds(r), day(r.q("begin"), null), day(r.q("end"), null));
    }

    static List<Row> rows(StubServer s, List<String> clients, LocalDate from, LocalDate to) {
        List<Row> rows = new ArrayList<>();
        for (JsonObject o : list(s.arr("orders"))) {
            if (!clients.contains(str(o, "client_id")) || num(o, "status") < 5) continue;
            Row credit = new Row(o, true, str(o, "confirm_time"), total(o));
            credit.fee = percent(credit.amount, str(s.obj("client").getAsJsonObject("rates"), str(o, "channel")));
            rows.add(credit);
            for (JsonObject log : list(o.getAsJsonArray("refund_logs"))) rows.add(new Row(o, false, str(log, "create_time"), dec(log, "amount")));
        }
        rows.removeIf(row -> from != null && row.day.isBefore(from) || to != null && row.day.isAfter(to));
        rows.sort((a, b) -> a.time.compareTo(b.time));
        return rows;
    }

    static List<Row> settled(StubServer s, JsonObject st) {
        return rows(s, Collections.singletonList(str(st, "client_id")), LocalDate.parse(str(st, "settle_from")), LocalDate.parse(str(st, "settle_to")));
    }

    static BigDecimal total(JsonObject o) {
        return dec(o, "amount").add(dec(o, "surcharge")).add(dec(o, "tip"));
    }

    static BigDecimal refunded(JsonObject o) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject log : list(o.getAsJsonArray("refund_logs"))) sum = sum.add(dec(log, "amount"));
        return sum;
    }

    static BigDecimal percent(BigDecimal amount, String rate) {
        return rate.isEmpty() ? BigDecimal.ZERO : amount.multiply(new BigDecimal(rate)).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    /** An order as the app reads it (OrderInfo). */
    static JsonObject view(StubServer s, JsonObject o) {
        JsonObject c = s.obj("client");
        JsonObject partner = find(s.arr("sub_partners"), "client_id", str(o, "client_id"));
        JsonObject customer = find(s.arr("customers"), "customer_id", str(o, "customer_id"));
        int status = num(o, "status");
        BigDecimal total = total(o);
        String rate = str(c.getAsJsonObject("exchange_rates"), str(o, "channel"));
        return json("order_id", str(o, "order_id"), "client_id", str(o, "client_id"), "bill_id", str(o, "bill_id"),
                "short_name", str(partner == null ? c : partner, "short_name"), "channel", str(o, "channel"), "gateway", str(o, "gateway"),
                "status", String.valueOf(status), "statusName", STATUS_NAMES[status], "pre_auth", String.valueOf(num(o, "pre_auth")),
                "currency", str(o, "currency"), "total_amount", money(total), "display_amount", money(dec(o, "amount")),
                "surcharge", money(dec(o, "surcharge")), "tip_amount", money(dec(o, "tip")),
                "customer_payment_amount", money(total), "refund_fee", money(refunded(o)), "exchange_rate", rate.isEmpty() ? "1.0000" : rate,
                "clearing_amount", status < 5 ? "" : money(total.subtract(percent(total, str(c.getAsJsonObject("rates"), str(o, "channel"))))),
                "create_time", str(o, "create_time"), "confirm_time", str(o, "confirm_time"),
                "system_transaction_id", status < 4 ? "" : "T" + str(o, "order_id").substring(1) + "88",
                "order_description", str(o, "title"), "order_detail", str(o, "remark"), "customer_id", str(o, "customer_id"),
                "nickname", str(customer, "nick_name"), "headimg", str(customer, "headimg"),
                "error_code", str(o, "error_code"), "error_message", str(o, "error_message"), "refund_logs", o.get("refund_logs"));
    }

    /** A one-page PDF (Helvetica 10pt) showing the lines, written by hand. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^ -~]", "?")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
