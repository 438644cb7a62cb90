/*
 * Part of the stand-in server: accounts. Sessions as sign-in hands them out (a token and a decode key, both sent
 * AES-encrypted with the app's key), their lifetime (an expired token is answered 401, an expired decode key
 * 50004, each carrying a fresh token and key; an unknown token 403), verification codes sent by SMS
 * ("customer_sendmsg") or mail ("customer_sendemailcode"), registration by phone or e-mail ("customer_register"),
 * the user names of an e-mail ("customer_getusernamesbyemail") and the password reset
 * ("customer_forgetpassword"). A sent code goes to the outbox, which a test reads, and is printed; the code is
 * six random digits, or the system property standin.code when set (what a steps file then types). With the
 * system property standin.store naming a directory, the users are kept there across runs (two installs, one
 * server).
 */
package com.evbedor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {
    /** How long a token and a decode key live. */
    static final long LIFETIME_MS = 7L * 24 * 3600 * 1000;

    private final Protocol protocol;
    /** When each token, and each user's decode key, runs out (epoch millis). */
    public final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    public final Map<String, Long> keyExpiry = new ConcurrentHashMap<>();
    /** The codes waiting to be used, by purpose (the send's flag) and address: "forget:13800000001". */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Every message sent, as {to, code, flag}. */
    public final List<JsonObject> outbox = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final SecureRandom random = new SecureRandom();
    private final File store;

    AccountApi(Protocol protocol) throws Exception {
        this.protocol = protocol;
        String dir = System.getProperty("standin.store", "");
        store = dir.isEmpty() ? null : new File(dir, "users.json");
        if (store != null && store.isFile()) {
            JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
                protocol.users.put(e.getKey(), e.getValue().getAsJsonObject());
                protocol.nextUid = Math.max(protocol.nextUid, Integer.parseInt(e.getValue().getAsJsonObject().get("uid").getAsString()) + 1);
            }
        }
    }

    /** The last code sent to an address, or null. */
    public String lastCode(String address) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).get("to").getAsString().equalsIgnoreCase(address)) {
                return outbox.get(i).get("code").getAsString();
            }
        }
        return null;
    }

    /** A new session for the user: the answer of sign-in and registration (UserInfo, Token). */
    String signIn(JsonObject user) {
        String uid = user.get("uid").getAsString();
        String token = newSecret();
        String key = newSecret().substring(0, 16);
        protocol.sessions.put(token, uid);
        protocol.decodeKeys.put(uid, key);
        tokenExpiry.put(token, System.currentTimeMillis() + LIFETIME_MS);
        keyExpiry.put(uid, System.currentTimeMillis() + LIFETIME_MS);
        save();
        JsonObject info = new JsonObject();
        for (String field : new String[]{"uid", "mobile", "username", "qq", "weixin", "sina", "email", "icon"}) {
            info.addProperty(field, string(user, field));
        }
        info.addProperty("key", Aes.encrypt(key, Protocol.APP_KEY));
        info.addProperty("ispassword", user.has("password") ? 1 : 0);
        JsonObject response = Protocol.envelope(200);
        response.add("Data", info);
        response.addProperty("Token", Aes.encrypt(token, Protocol.APP_KEY));
        return response.toString();
    }

    /**
     * The refusal of a request whose token is unknown (403) or has run out (401, or 50004 when the decode key
     * has), with a fresh token and key for the app to retry with; null when the session is good or there is none.
     */
    String checkSession(String method, JsonObject request) {
        String token = string(request, "Token");
        if (token.isEmpty() || "login".equals(method)) {
            return null;
        }
        String uid = protocol.sessions.get(token);
        if (uid == null) {
            return error(403, "帐号异常,请重新登录");
        }
        long now = System.currentTimeMillis();
        int code = tokenExpiry.getOrDefault(token, 0L) < now ? 401 : keyExpiry.getOrDefault(uid, 0L) < now ? 50004 : 0;
        if (code == 0) {
            return null;
        }
        protocol.sessions.remove(token);
        tokenExpiry.remove(token);
        String newToken = newSecret();
        String newKey = newSecret().substring(0, 16);
        protocol.sessions.put(newToken, uid);
        protocol.decodeKeys.put(uid, newKey);
        tokenExpiry.put(newToken, now + LIFETIME_MS);
        keyExpiry.put(uid, now + LIFETIME_MS);
        JsonObject response = JsonParser.parseString(error(code, "token 失效")).getAsJsonObject();
        response.addProperty("Token", Aes.encrypt(newToken, Protocol.APP_KEY));
        response.addProperty("Key", Aes.encrypt(newKey, Protocol.APP_KEY));
        return response.toString();
    }

    /** customer_sendmsg {mobile, flag: "register" | "forget"}: a code by SMS. */
    String sendSms(JsonObject p) {
        String mobile = string(p, "mobile");
        String flag = string(p, "flag");
        if (!mobile.matches("\\d{11}")) {
            return error(40011, "手机号格式不正确");
        }
        boolean known = findBy("mobile", mobile).size() > 0;
        if ("register".equals(flag) && known) {
            return error(40012, "该手机号已注册");
        }
        if ("forget".equals(flag) && !known) {
            return error(40013, "该手机号未注册");
        }
        send("SMS", mobile, flag);
        return ok(null);
    }

    /** customer_sendemailcode {email, flag}: a code by mail; "forget" needs an account with that e-mail. */
    String sendEmail(JsonObject p) {
        String email = string(p, "email");
        String flag = string(p, "flag");
        if ("forget".equals(flag) && findBy("email", email).isEmpty()) {
            return error(40014, "该邮箱没有注册");
        }
        send("Mail", email, flag);
        return ok(null);
    }

    /** customer_getusernamesbyemail {email}: [{username}] of the accounts with that e-mail. */
    String usernamesByEmail(JsonObject p) {
        JsonArray names = new JsonArray();
        for (JsonObject user : findBy("email", string(p, "email"))) {
            JsonObject name = new JsonObject();
            name.addProperty("username", string(user, "username"));
            names.add(name);
        }
        return ok(names);
    }

    /**
     * customer_register: flag 2 {mobile, username, password, mobilecode}, flag 1 {email, username, password};
     * signs the new user in.
     */
    String register(JsonObject p) {
        String username = string(p, "username");
        String password = string(p, "password");
        if (username.isEmpty() || password.length() < 6) {
            return error(40015, "用户名或密码不合要求");
        }
        if (!findBy("username", username).isEmpty()) {
            return error(40016, "用户名已存在");
        }
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("password", password);
        if ("2".equals(string(p, "flag"))) {
            String mobile = string(p, "mobile");
            if (!findBy("mobile", mobile).isEmpty()) {
                return error(40012, "该手机号已注册");
            }
            if (!useCode("register", mobile, string(p, "mobilecode"))) {
                return error(40017, "验证码错误");
            }
            user.addProperty("mobile", mobile);
        } else {
            String email = string(p, "email");
            if (!email.contains("@")) {
                return error(40018, "邮箱格式不正确");
            }
            user.addProperty("email", email);
        }
        user.addProperty("uid", String.valueOf(protocol.nextUid++));
        protocol.users.put(username, user);
        return signIn(user);
    }

    /**
     * customer_forgetpassword: flag 1 {email, emailcode, password, username}, flag 2 {mobile, mobilecode,
     * password}; the code must be one sent for "forget".
     */
    String forgetPassword(JsonObject p) {
        String password = string(p, "password");
        if (password.length() < 6) {
            return error(40015, "密码不能小于六位");
        }
        JsonObject user;
        if ("1".equals(string(p, "flag"))) {
            String email = string(p, "email");
            user = protocol.users.get(string(p, "username"));
            if (user == null || !string(user, "email").equalsIgnoreCase(email)) {
                return error(40019, "用户名与邮箱不符");
            }
            if (!useCode("forget", email, string(p, "emailcode"))) {
                return error(40017, "验证码错误");
            }
        } else {
            String mobile = string(p, "mobile");
            List<JsonObject> found = findBy("mobile", mobile);
            if (found.isEmpty()) {
                return error(40013, "该手机号未注册");
            }
            if (!useCode("forget", mobile, string(p, "mobilecode"))) {
                return error(40017, "验证码错误");
            }
            user = found.get(0);
        }
        user.addProperty("password", password);
        save();
        return ok(null);
    }

    private void send(String by, String address, String flag) {
        String code = System.getProperty("standin.code", "");
        if (code.isEmpty()) {
            code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        }
        codes.put(flag + ":" + address.toLowerCase(Locale.ROOT), code);
        JsonObject message = new JsonObject();
        message.addProperty("to", address);
        message.addProperty("code", code);
        message.addProperty("flag", flag);
        outbox.add(message);
        System.out.println("(stand-in server: " + by + " to " + address + " for \"" + flag + "\": 验证码 " + code + ")");
    }

    /** Whether the code is the one sent to the address for that purpose; a good code is used up. */
    private boolean useCode(String flag, String address, String code) {
        return !code.isEmpty() && codes.remove(flag + ":" + address.toLowerCase(Locale.ROOT), code);
    }

    private List<JsonObject> findBy(String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : protocol.users.values()) {
            if (!value.isEmpty() && string(user, field).equalsIgnoreCase(value)) {
                found.add(user);
            }
        }
        found.sort((a, b) -> Integer.parseInt(a.get("uid").getAsString()) - Integer.parseInt(b.get("uid").getAsString()));
        return found;
    }

    private void save() {
        if (store == null) {
            return;
        }
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonObject> e : protocol.users.entrySet()) {
            all.add(e.getKey(), e.getValue());
        }
        try {
            store.getParentFile().mkdirs();
            Files.write(store.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String ok(JsonElement data) {
        JsonObject response = Protocol.envelope(200);
        if (data != null) {
            response.add("Data", data);
        }
        return response.toString();
    }

    private String error(int code, String msg) {
        return protocol.error(code, msg);
    }

    private static String string(JsonObject o, String field) {
        return Protocol.string(o, field);
    }
}
