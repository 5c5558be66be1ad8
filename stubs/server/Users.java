/*
 * Stand-in of the payment server, for local runs and tests: devices, captcha, sign-in, the
 * signed-in account, merchant details, rates and settings.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static stubs.server.StubServer.*;

/**
 * Registers request handlers on the given StubServer that read and change its shared JSON state:
 * the merchant record, users, devices, pending captcha codes and web login codes. Signing in needs
 * a key and code from the captcha handler first; the code is removed when checked, so each key
 * works once. A successful sign-in stores the username on the calling device, and sign-out clears
 * it. The two surcharge routes and the modify route all pass through set, which checks the rate
 * against the merchant's bounds and allows only the listed true/false switches. Rejected input is
 * thrown as a refusal. png draws text into a base64 image for the captcha and the QR board.
 */
class Users {

    static final String[] SWITCHES = {"require_custinfo", "require_remark", "retail_surcharge", "qrcode_surcharge", "api_surcharge"};

    static void register(final StubServer s) {
        String v = "/api/v1.0/retail_valid", app = "/api/v1.0/retail/app";

        s.on("GET", v + "/captcha", r -> {
            String key = hex(8), code = String.valueOf(1000 + RANDOM.nextInt(9000));
            s.captchas.put(key, code);
            return json("key", key, "img", png(code, 100, 40));
        });

        s.on("POST", v + "/devices/android/register", r -> {
            String devId = UUID.randomUUID().toString(), auth = hex(16);
            s.obj("devices").add(devId.replace('-', '_'), json("dev_id", devId, "auth_code", auth, "device_id", r.b("device_id"), "account", ""));
            return json("dev_id", devId, "auth_code", auth, "client_id", "");
        });

        s.on("POST", v + "/sign_in_check", r -> {
            String code = s.captchas.remove(r.b("captcha_key", ""));
            if (code == null || !code.equals(r.b("captcha"))) throw refuse("Incorrect verification code");
            JsonObject user = find(s.arr("users"), "username", r.b("username"));
            if (user == null || !str(user, "password").equals(r.b("password"))) throw refuse("Incorrect username or password");
            r.device.addProperty("account", str(user, "username"));
            JsonObject config = s.obj("server_config").deepCopy();
            config.addProperty("currency", str(s.obj("client"), "currency"));
            return json("client", account(s, user), "dev_type", "android", "server_config", config, "terminal_id", str(r.device, "dev_id"));
        });

        s.on("PUT", app + "/sign_out", r -> {
            r.device.addProperty("account", "");
            return ok("Signed out");
        });

        s.on("GET", app + "/current_user", r -> account(s, r.user));

        s.on("GET", app + "/client_info", r -> {
            JsonArray groups = new JsonArray();
            groups.add(group("Business", s.obj("client"), false, "short_name:Shop name", "company_name:Company", "client_moniker:Partner code",
                    "abn:Business number", "address:Address", "suburb:City", "state:State", "postcode:Postcode"));
            groups.add(group("Contact", s.obj("client"), true, "contact_person:Contact person", "contact_phone:Contact phone",
                    "contact_email:Contact email", "company_phone:Company phone"));
            return groups.toString();
        });

        s.on("GET", app + "/bank_account_info", r -> {
            JsonArray groups = new JsonArray();
            groups.add(group("Bank account", s.obj("client").getAsJsonObject("bank"), false, "bank:Bank", "account_name:Account name",
                    "account_no:Account number", "bsb_no:BSB", "branch:Branch", "swift_code:SWIFT", "clean_days:Settlement days"));
            return groups.toString();
        });

        s.on("PUT", app + "/client", r -> {
            JsonObject c = s.obj("client");
            int changed = 0;
            for (String key : r.body.keySet()) {
                if (r.b(key) == null || key.equals("client_id") || !c.has(key) || !c.get(key).isJsonPrimitive()) continue;
                c.addProperty(key, r.b(key));
                changed++;
            }
            if (changed == 0) throw refuse("Nothing to change");
            return ok("Saved");
        });

        s.on("PUT", app + "/refund/passwd/verify", r -> {
            if (!str(r.user, "refund_password").equals(r.b("refund_password"))) throw refuse("Incorrect refund password");
            return ok("Verified");
        });

        s.on("PUT", app + "/refund/passwd/reset", r -> {
            if (!str(r.user, "refund_password").equals(r.b("old_refund_password"))) throw refuse("Incorrect refund password");
            if (!r.b("new_refund_password", "").matches("\\d{6}")) throw refuse("The refund password must be 6 digits");
            r.user.addProperty("refund_password", r.b("new_refund_password"));
            return ok("Refund password changed");
        });

        // a web page's login code waits (no username) until a signed-in user confirms it, once
        s.on("GET", app + "/partner_signin_app_qrcode/{}", r -> {
            JsonObject login = find(s.arr("qr_logins"), "code", r.params[0]);
            if (login == null || !str(login, "username").isEmpty()) throw refuse("This login code is unknown or has already been used");
            login.addProperty("username", str(r.user, "username"));
            login.addProperty("time", s.now());
            return ok("Signed in on the web");
        });

        // the merchant itself first, then its sub partners
        s.on("GET", app + "/sub_partners", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> partners = list(s.arr("sub_partners"));
            partners.add(0, s.obj("client"));
            for (JsonObject p : partners) {
                out.add(json("clientId", str(p, "client_id"), "short_name", str(p, "short_name"), "client_moniker", str(p, "client_moniker")));
            }
            return out;
        });

        s.on("PUT", app + "/partner_password/{}", r -> {
            if (!str(r.user, "account_id").equals(r.params[0])) throw refuse("You can only change your own password");
            if (!str(r.user, "password").equals(r.b("old_password"))) throw refuse("Incorrect old password");
            if (r.b("new_password", "").length() < 6) throw refuse("The new password must have at least 6 characters");
            r.user.addProperty("password", r.b("new_password"));
            return ok("Password changed");
        });

        s.on("PUT", app + "/modify/{}", r -> {
            set(s, r.params[0], r.b(r.params[0]));
            return ok("Saved");
        });

        s.on("GET", "/api/v1.0/retail/surcharge", r -> {
            JsonObject out = json("customer_surcharge_rate", str(s.obj("client"), "customer_surcharge_rate"));
            for (String k : SWITCHES) out.add(k, s.obj("client").get(k));
            return out;
        });

        s.on("PUT", "/api/v1.0/retail/surcharge", r -> {
            int changed = 0;
            for (String key : r.body.keySet()) {
                if (key.equals("client_id") || r.b(key) == null) continue;
                set(s, key, r.b(key));
                changed++;
            }
            if (changed == 0) throw refuse("Nothing to change");
            return ok("Saved");
        });

        s.on("GET", app + "/current_rate_new", r -> {
            JsonObject c = s.obj("client"), rates = c.getAsJsonObject("rates");
            JsonArray channels = new JsonArray();
            for (String ch : rates.keySet()) {
                channels.add(json("channel", ch, "rate", str(rates, ch), "from", s.today.withDayOfYear(1).toString(),
                        "to", s.today.withDayOfYear(1).plusYears(1).minusDays(1).toString()));
            }
            return json("channels", channels, "clean_days", Integer.parseInt(str(c.getAsJsonObject("bank"), "clean_days")),
                    "customer_surcharge_rate", str(c, "customer_surcharge_rate"),
                    "max_customer_surcharge_rate", c.get("max_customer_surcharge_rate"), "rate_value", c.get("min_customer_surcharge_rate"));
        });

        s.on("GET", app + "/qrcode", r -> {
            JsonObject c = s.obj("client");
            String currency = r.q("currency").isEmpty() ? str(c, "currency") : r.q("currency");
            return json("qrcode_board", png(str(c, "client_moniker") + " " + currency, 240, 60), "code_url", "https://pay.example/qr/"
                    + str(c, "client_moniker") + "?currency=" + currency + "&preauth=" + r.q("preauth") + "&customerrate=" + r.q("customerrate"));
        });
    }

    /** Changes a merchant switch ("true"/"false") or the customer surcharge rate (within its bounds). */
    static void set(StubServer s, String key, String value) {
        JsonObject c = s.obj("client");
        if (key.equals("customer_surcharge_rate")) {
            BigDecimal rate = number(value, "rate");
            if (rate.compareTo(dec(c, "min_customer_surcharge_rate")) < 0 || rate.compareTo(dec(c, "max_customer_surcharge_rate")) > 0) {
                throw refuse("The rate must be between " + str(c, "min_customer_surcharge_rate") + " and " + str(c, "max_customer_surcharge_rate"));
            }
            c.addProperty(key, rate.stripTrailingZeros().toPlainString());
            return;
        }
        if (!java.util.Arrays.asList(SWITCHES).contains(key)) throw refuse("Unknown setting: " + key);
        if (!"true".equals(value) && !"false".equals(value)) throw refuse("Invalid value for " + key + ": " + value);
        c.addProperty(key, Boolean.parseBoolean(value));
    }

    /** The signed-in account as the app reads it (UserClientInfo), with its merchant record. */
    static JsonObject account(StubServer s, JsonObject user) {
        JsonObject c = s.obj("client"), client = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) if (e.getValue().isJsonPrimitive()) client.add(e.getKey(), e.getValue());
        return json("account_id", str(user, "account_id"), "client", client, "client_id", user.get("client_id"),
                "client_moniker", str(c, "client_moniker"), "role", user.get("role"), "username", str(user, "username"),
                "display_name", str(user, "display_name"));
    }

    /** A titled group of detail lines (MerchantInfoItem); each spec is "key:Label". */
    private static JsonObject group(String name, JsonObject source, boolean editable, String... specs) {
        JsonArray lines = new JsonArray();
        for (String spec : specs) {
            String key = spec.substring(0, spec.indexOf(':'));
            lines.add(json("name", spec.substring(key.length() + 1), "value", str(source, key), "sendkey", key, "isEditable", editable));
        }
        return json("groupname", name, "group_array", lines);
    }

    /** The text drawn on a small picture, as base64 PNG. */
    static String png(String text, int width, int height) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.min(height * 2 / 3, width * 3 / (2 * text.length()))));
        g.drawString(text, 6, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
