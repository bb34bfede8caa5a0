/*
 * Stand-in, not part of the MIDlet: the state and procedures of the wallet's back-end server
 * (accounts, sessions, activation with captcha, payments, history, favourites, purchased items)
 * and of the text-message gateway, whose messages are printed on the console. Part of
 * stubs.WalletServer; seed accounts come from stubs/server/resources/stubs/accounts.txt.
 *
 * Requests and replies are the JSON objects unnamed.RequestBuilder builds and unnamed.ServerSession
 * reads: one object, or an array of objects answered by an array in the same order. An error is a
 * reply object with "errorMessage" (a code of unnamed.ErrorHandler2) and "errorParameters"
 * (strings). Amounts are in ticks: 1.00 = 10000.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Wallet {

    static final long UNIT = 10000L;
    static final String COUNTRY_CODE = "48";
    static final String CURRENCY = "PLN";
    static final String SELF_REGISTER = "selfRegister";
    static final String MERCHANT = "merchant";
    static final int PIN_TRIES = 3;
    static final int LOGIN_TRIES_BEFORE_CAPTCHA = 3;
    static final long MINIMUM_AMOUNT = 100L;
    static final long DAILY_LIMIT = 2000 * UNIT;
    static final int MESSAGE_LENGTH = 160;
    private static final String CODE_LETTERS = "abcdefghjkmnpqrstuvwxyz23456789";
    private static final Set<String> SESSION_PROCEDURES = new HashSet<String>(Arrays.asList("getFavourites", "getInfo",
            "getEvents", "getPurchasedItemsInfoList", "initPay", "confirmPay", "confirmPayAck", "selfRegister",
            "changePassword", "changePIN", "getChargeableServicesList", "getChargeableServicesForSupplier",
            "getChargeableServiceTypeContextOptions", "getDynamicProductInfo", "getEncryptionKey"));

    /**
     * An error reply: the code and its parameters. Why goes to the console only: the app shows a
     * reply's "additionalMessage" in place of the code's own text, so none is sent.
     */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        final String[] parameters;

        Failure(String code, String why, String... parameters) {
            super(why);
            this.code = code;
            this.parameters = parameters;
        }
    }

    static final class Account {
        String phone;
        String name = "";
        String email = "";
        /** The access code; null until the number is activated (or for a merchant). */
        String password;
        String pin;
        long balance;
        String permissions = SELF_REGISTER;
        String status = "PRIVATE";
        long fixedPrice;
        int pinTriesLeft = PIN_TRIES;
        int failedLogins;
        long lockedUntil;
        List<Event> events = new ArrayList<Event>();

        boolean merchant() {
            return MERCHANT.equals(permissions);
        }

        /** Activated and self-registered: the number has an owner. */
        boolean registered() {
            return !merchant() && password != null && !SELF_REGISTER.equals(permissions);
        }

        /** What initPay reports as receiverExists. */
        boolean exists() {
            return merchant() || registered();
        }
    }

    static final class Event {
        long time;
        String type;
        long amount;
        long balanceAfter;
        String fromId;
        String fromName;
        String toId;
        String toName;
        String message;
        String reference;
        boolean personal;
    }

    private static final class Session {
        String phone;
        long lastUsed;
    }

    private static final class Pending {
        String reference;
        String from;
        String to;
        long amount;
        String note;
        Catalog.Purchase purchase;
        long created;
    }

    final Catalog catalog;
    private final Random random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Pending> pending = new HashMap<String, Pending>();
    private final Map<String, Pending> confirmed = new HashMap<String, Pending>();
    private final Map<String, List<Catalog.Item>> items = new HashMap<String, List<Catalog.Item>>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, String> accessCodes = new HashMap<String, String>();
    /** The last request of each procedure, as received. */
    final Map<String, JSONObject> lastRequests = new HashMap<String, JSONObject>();
    private int referenceCounter;
    String clientVersion = "1.0.0";
    static final long SESSION_MILLIS = 15 * 60 * 1000L;
    static final long LOCK_MILLIS = 15 * 60 * 1000L;
    static final long PAY_INIT_MILLIS = 10 * 60 * 1000L;
    boolean quiet;

    Wallet(String catalogJson, String accountsText) {
        catalog = new Catalog(catalogJson, random);
        try {
            seed(accountsText, System.currentTimeMillis());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seed lines: "account|phone|name|e-mail|access code|PIN|balance|permissions|status|fixed
     * price" (balance as an opening deposit, "-" for none) and "payment|from|to|amount|message",
     * made in order. Suppliers of the catalog get merchant accounts of their own.
     */
    private void seed(String text, long now) throws IOException {
        BufferedReader in = new BufferedReader(new StringReader(text));
        List<String[]> payments = new ArrayList<String[]>();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if ("account".equals(f[0])) {
                long balance = parseMoney(f[6]);
                Account a = addAccount(f[1], f[2], f[3], dash(f[4]), dash(f[5]), 0);
                a.permissions = f[7];
                a.status = f[8];
                a.fixedPrice = f.length > 9 && f[9].length() > 0 ? parseMoney(f[9]) : 0;
                if (balance > 0) {
                    deposit(a, balance, "Opening deposit", now - 3 * 24 * 3600 * 1000L);
                }
            } else if ("payment".equals(f[0])) {
                payments.add(f);
            }
        }
        for (Catalog.Supplier s : catalog.suppliers()) {
            String id = normalize(s.skyCashId);
            if (!accounts.containsKey(id)) {
                Account a = addAccount(id, s.name, "", null, null, 0);
                a.permissions = MERCHANT;
                a.status = "VERIFIED_MERCHANT";
            }
        }
        for (int i = 0; i < payments.size(); i++) {
            String[] f = payments.get(i);
            Account from = accounts.get(normalize(f[1]));
            Account to = accounts.get(normalize(f[2]));
            long time = now - (payments.size() - i) * 3600 * 1000L;
            transfer(from, to, parseMoney(f[3]), f[4], reference(time), true, time);
        }
    }

    private static String dash(String s) {
        return "-".equals(s) || s.length() == 0 ? null : s;
    }

    // ---- hooks for tests and the console ---------------------------------------------------

    synchronized Account addAccount(String phone, String name, String email, String password, String pin, long balance) {
        Account a = new Account();
        a.phone = normalize(phone);
        a.name = name;
        a.email = email;
        a.password = password;
        a.pin = pin;
        a.permissions = password == null ? SELF_REGISTER : "full";
        accounts.put(a.phone, a);
        if (balance > 0) {
            deposit(a, balance, "Opening deposit", System.currentTimeMillis());
        }
        return a;
    }

    synchronized long balance(String phone) {
        Account a = accounts.get(normalize(phone));
        return a == null ? -1 : a.balance;
    }

    synchronized String accessCode(String phone) {
        return accessCodes.get(normalize(phone));
    }

    synchronized String captcha(String phone) {
        return captchas.get(normalize(phone));
    }

    synchronized void expireSessions() {
        sessions.clear();
    }

    /** A payment between two accounts made now, as if from another phone. */
    synchronized void pay(String from, String to, long amount, String message) {
        long now = System.currentTimeMillis();
        transfer(accounts.get(normalize(from)), accounts.get(normalize(to)), amount, message, reference(now), true, now);
    }

    synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    // ---- requests ----------------------------------------------------------------------------

    /** One request object, or an array of them answered in order; always a JSON reply. */
    synchronized String handle(String body) {
        String[] batchSession = new String[1];
        String text = body.trim();
        try {
            if (text.startsWith("[")) {
                JSONArray requests = new JSONArray(text);
                JSONArray replies = new JSONArray();
                for (int i = 0; i < requests.length(); i++) {
                    Object request = requests.get(i);
                    replies.put(request instanceof JSONObject ? handle((JSONObject) request, batchSession)
                            : error(new Failure("SYSTEM_ERROR_MSG", "a request must be an object")));
                }
                return replies.toString();
            }
            return handle(new JSONObject(text), batchSession).toString();
        } catch (JSONException e) {
            return error(new Failure("SYSTEM_ERROR_MSG", "not JSON: " + e.getMessage())).toString();
        }
    }

    /**
     * A request without "sessionId" in a batch uses the session of a loginUser earlier in the same
     * batch (ServerSession sends the login and the favourites that way).
     */
    private JSONObject handle(JSONObject request, String[] batchSession) {
        String procedure = request.optString("procedureName", "");
        lastRequests.put(procedure, request);
        long now = System.currentTimeMillis();
        JSONObject reply;
        String why = "";
        try {
            reply = dispatch(procedure, request, batchSession, now);
        } catch (Failure f) {
            reply = error(f);
            why = f.getMessage();
        } catch (RuntimeException e) {
            reply = error(new Failure("SYSTEM_ERROR_MSG", e.toString()));
            why = e.toString();
        }
        if (!quiet) {
            String who = request.optString("skyCashId", request.optString("fromSkyCashId", ""));
            System.out.println("[wallet] " + procedure + (who.length() > 0 ? " " + who : "") + " -> "
                    + (reply.has("errorMessage") ? reply.getString("errorMessage") + " " + why : "ok"));
        }
        return reply;
    }

    private static JSONObject error(Failure f) {
        JSONObject o = new JSONObject();
        o.put("errorMessage", f.code);
        if (f.parameters.length > 0) {
            o.put("errorParameters", new JSONArray(f.parameters));
        }
        return o;
    }

    private JSONObject dispatch(String procedure, JSONObject q, String[] batch, long now) throws Failure {
        if ("loginUser".equals(procedure)) {
            return loginUser(q, batch, now);
        } else if ("activationPhraseRequest".equals(procedure)) {
            return activationPhraseRequest(q);
        } else if ("forgotPassword".equals(procedure)) {
            return forgotPassword(q);
        }
        if (!SESSION_PROCEDURES.contains(procedure)) {
            throw new Failure("SYSTEM_ERROR_MSG", "unknown procedure '" + procedure + "'");
        }
        Account a = session(q, batch, now);
        if ("getFavourites".equals(procedure)) {
            return favourites(a, q.optInt("numberOfFavourites", 5));
        } else if ("getInfo".equals(procedure)) {
            return new JSONObject().put("accountInfo", accountInfo(a, now));
        } else if ("getEvents".equals(procedure)) {
            return events(a, q.optInt("numberOfMessages", 15));
        } else if ("getPurchasedItemsInfoList".equals(procedure)) {
            return purchasedItems(a, q, now);
        } else if ("initPay".equals(procedure)) {
            return initPay(a, q, now);
        } else if ("confirmPay".equals(procedure)) {
            return confirmPay(a, q, now);
        } else if ("confirmPayAck".equals(procedure)) {
            Pending p = confirmed.remove(q.optString("paymentReference"));
            if (p == null || !p.from.equals(a.phone)) {
                throw new Failure("PAY_INIT_TIMED_OUT_OR_INVALID_MSG", "no confirmed payment with that reference");
            }
            return new JSONObject();
        } else if ("selfRegister".equals(procedure)) {
            return selfRegister(a, q);
        } else if ("changePassword".equals(procedure)) {
            return changePassword(a, q);
        } else if ("changePIN".equals(procedure)) {
            return changePin(a, q, now);
        } else if ("getChargeableServicesList".equals(procedure)) {
            JSONObject r = new JSONObject();
            String version = catalog.listVersion();
            r.put("servicesListVersion", version);
            // The same version as the app holds: nothing to reload.
            if (!version.equals(q.optString("servicesListVersion", ""))) {
                r.put("services", catalog.servicesJson());
            }
            return r;
        } else if ("getChargeableServicesForSupplier".equals(procedure)) {
            Catalog.Supplier s = catalog.supplier(q.optString("supplierCode"));
            if (s == null) {
                throw new Failure("SYSTEM_ERROR_MSG", "no supplier " + q.optString("supplierCode"));
            }
            JSONObject r = new JSONObject();
            r.put("servicesTreeVersion", s.treeVersion());
            if (!s.treeVersion().equals(q.optString("servicesDataVersion", ""))) {
                r.put("servicesInfoTree", catalog.infoTree(s));
            }
            return r;
        } else if ("getChargeableServiceTypeContextOptions".equals(procedure)) {
            JSONArray options = catalog.options(q.optString("serviceType"));
            if (options == null) {
                throw new Failure("SYSTEM_ERROR_MSG", "no service type " + q.optString("serviceType"));
            }
            return new JSONObject().put("options", options);
        } else if ("getDynamicProductInfo".equals(procedure)) {
            JSONObject product = catalog.dynamicProduct(q.optString("supplierCode"), q.optString("category"), national(a.phone));
            if (product == null) {
                throw new Failure("SYSTEM_ERROR_MSG", "no dynamic product " + q.optString("supplierCode") + "/" + q.optString("category"));
            }
            return new JSONObject().put("productNode", product);
        } else if ("getEncryptionKey".equals(procedure)) {
            String name = q.optString("serviceName");
            if (!catalog.knowsKey(name)) {
                throw new Failure("SYSTEM_ERROR_MSG", "no key " + name);
            }
            return catalog.encryptionKey(name, now);
        }
        throw new IllegalStateException(procedure);
    }

    private Account session(JSONObject q, String[] batch, long now) throws Failure {
        String token = q.has("sessionId") ? q.optString("sessionId") : batch[0];
        Session s = token == null ? null : sessions.get(token);
        if (s == null || now - s.lastUsed > SESSION_MILLIS) {
            if (s != null) {
                sessions.remove(token);
            }
            throw new Failure("INVALID_SESSION_ID_MSG", "unknown or expired session");
        }
        s.lastUsed = now;
        return accounts.get(s.phone);
    }

    // ---- log in, activation, credentials -----------------------------------------------------

    private JSONObject loginUser(JSONObject q, String[] batch, long now) throws Failure {
        String phone = normalize(q.optString("skyCashId"));
        Account a = accounts.get(phone);
        if (a == null || a.merchant() || a.password == null) {
            throw new Failure("BAD_ACCOUNT_ID_MSG", "no activated account " + phone);
        }
        checkLock(a, now);
        // After repeated wrong access codes a solved captcha must come with the next try.
        if (a.failedLogins >= LOGIN_TRIES_BEFORE_CAPTCHA && !captchaSolved(phone, q)) {
            throw newCaptcha(phone, q);
        }
        if (!a.password.equals(q.optString("credentials"))) {
            a.failedLogins++;
            throw new Failure("NOT_AUTHORIZED_MSG", "wrong access code");
        }
        a.failedLogins = 0;
        String token = token();
        Session s = new Session();
        s.phone = phone;
        s.lastUsed = now;
        sessions.put(token, s);
        batch[0] = token;
        JSONObject r = new JSONObject();
        r.put("sessionId", token);
        r.put("accountInfo", accountInfo(a, now));
        r.put("permissions", a.permissions);
        r.put("clientApplicationVersion", clientVersion);
        return r;
    }

    /**
     * The captcha first; then a number with an owner answers ACCOUNT_ALREADY_OWNED_MSG, any other
     * gets a new access code by text message and may log in with it (as a self-register account).
     */
    private JSONObject activationPhraseRequest(JSONObject q) throws Failure {
        String phone = normalize(q.optString("skyCashId"));
        if (!isPersonal(phone)) {
            throw new Failure("NOTIFICATION_FAILED_MSG", "no text message can reach " + phone);
        }
        if (!captchaSolved(phone, q)) {
            throw newCaptcha(phone, q);
        }
        Account a = accounts.get(phone);
        if (a != null && a.exists()) {
            throw new Failure("ACCOUNT_ALREADY_OWNED_MSG", phone + " already has an account");
        }
        if (a == null) {
            a = addAccount(phone, "", "", null, null, 0);
        }
        a.password = accessCode();
        a.permissions = SELF_REGISTER;
        a.failedLogins = 0;
        accessCodes.put(phone, a.password);
        textMessage(phone, "Your wallet access code is " + a.password);
        return new JSONObject();
    }

    private JSONObject forgotPassword(JSONObject q) throws Failure {
        String phone = normalize(q.optString("skyCashId"));
        Account a = accounts.get(phone);
        if (a == null || a.merchant() || a.password == null) {
            throw new Failure("BAD_ACCOUNT_ID_MSG", "no activated account " + phone);
        }
        a.password = accessCode();
        a.failedLogins = 0;
        accessCodes.put(phone, a.password);
        textMessage(phone, "Your new wallet access code is " + a.password);
        return new JSONObject();
    }

    private boolean captchaSolved(String phone, JSONObject q) {
        String expected = captchas.remove(phone);
        String given = q.optString("captchaText", null);
        return expected != null && given != null && expected.equalsIgnoreCase(given.trim());
    }

    /** A new captcha for the phone, drawn at the size the app asks for ("158x79"). */
    private Failure newCaptcha(String phone, JSONObject q) {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            answer.append(Pictures.CAPTCHA_LETTERS.charAt(random.nextInt(Pictures.CAPTCHA_LETTERS.length())));
        }
        int width = 200;
        int height = 80;
        String size = q.optString("captchaImageSize", "");
        if (size.matches("[0-9]+x[0-9]+")) {
            width = Math.max(60, Math.min(400, Integer.parseInt(size.substring(0, size.indexOf('x')))));
            height = Math.max(24, Math.min(200, Integer.parseInt(size.substring(size.indexOf('x') + 1))));
        }
        captchas.put(phone, answer.toString());
        if (!quiet) {
            System.out.println("[captcha] " + phone + ": " + answer + " (" + width + "x" + height + ")");
        }
        return new Failure("CAPTCHA_REQUIRED_MSG", "type the letters of the picture",
                Pictures.captcha(answer.toString(), width, height, random));
    }

    private JSONObject selfRegister(Account a, JSONObject q) throws Failure {
        if (!SELF_REGISTER.equals(a.permissions)) {
            throw new Failure("NOT_AUTHORIZED_MSG", "already registered");
        }
        String name = q.optString("accountName").trim();
        String email = q.optString("email").trim();
        String pin = q.optString("writeCredentials");
        if (name.length() == 0 || email.indexOf('@') < 1 || !pin.matches("[0-9]{4}")) {
            throw new Failure("MISSING_REQUIRED_DATA", "name, e-mail and a four-digit PIN are needed");
        }
        if (weakPin(pin)) {
            throw new Failure("INSECURE_CREDENTIALS", "a PIN of one digit four times");
        }
        a.name = name;
        a.email = email;
        a.pin = pin;
        a.pinTriesLeft = PIN_TRIES;
        a.permissions = "full";
        a.status = "PRIVATE";
        return new JSONObject();
    }

    /** "writeCreds" carries the access code in use, "newPassword" the new one. */
    private JSONObject changePassword(Account a, JSONObject q) throws Failure {
        String current = q.optString("writeCreds");
        String next = q.optString("newPassword");
        if (!current.equals(a.password)) {
            throw new Failure("NOT_AUTHORIZED_MSG", "wrong access code");
        }
        if (!next.matches("[A-Za-z0-9]{6,}") || next.equals(current)) {
            throw new Failure("INSECURE_CREDENTIALS", "at least six letters or digits, not the old code");
        }
        a.password = next;
        return new JSONObject();
    }

    private JSONObject changePin(Account a, JSONObject q, long now) throws Failure {
        checkLock(a, now);
        checkPin(a, q.optString("oldPIN", null), now);
        String next = q.optString("newPIN");
        if (!next.matches("[0-9]{4}") || weakPin(next)) {
            throw new Failure("INSECURE_CREDENTIALS", "four digits, not one digit four times");
        }
        a.pin = next;
        return new JSONObject();
    }

    private static boolean weakPin(String pin) {
        return pin.matches("(.)\\1{3}");
    }

    private void checkLock(Account a, long now) throws Failure {
        if (now < a.lockedUntil) {
            throw new Failure("ACCOUNT_LOCKED_MSG", "locked after wrong PINs", String.valueOf(a.lockedUntil * 1000));
        }
    }

    /**
     * A wrong PIN answers the tries left; the last wrong one locks the account for a while (the
     * lock's end goes out in microseconds).
     */
    private void checkPin(Account a, String pin, long now) throws Failure {
        if (a.pin != null && a.pin.equals(pin)) {
            a.pinTriesLeft = PIN_TRIES;
            return;
        }
        a.pinTriesLeft--;
        if (a.pinTriesLeft <= 0) {
            a.pinTriesLeft = PIN_TRIES;
            a.lockedUntil = now + LOCK_MILLIS;
            throw new Failure("ACCOUNT_LOCKED_MSG", "locked after wrong PINs", String.valueOf(a.lockedUntil * 1000));
        }
        throw new Failure("NOT_AUTHORIZED_MSG", "wrong PIN", String.valueOf(a.pinTriesLeft));
    }

    // ---- account, history, favourites, purchased items --------------------------------------

    private static JSONObject accountInfo(Account a, long now) {
        JSONObject o = new JSONObject();
        o.put("name", a.name);
        o.put("locale", "pl");
        o.put("frozen", false);
        o.put("locked", now < a.lockedUntil);
        o.put("availableBalanceInTicks", a.balance);
        o.put("currency", CURRENCY);
        o.put("countryCode", COUNTRY_CODE);
        o.put("email", a.email == null ? "" : a.email);
        return o;
    }

    /** The newest first; ids in the form the app sends ("phone:48601100100"). */
    private static JSONObject events(Account a, int count) {
        JSONArray list = new JSONArray();
        for (int i = a.events.size() - 1; i >= 0 && list.length() < count; i--) {
            Event e = a.events.get(i);
            JSONObject o = new JSONObject();
            o.put("messageText", e.message);
            if (e.fromId != null) {
                o.put("fromSkyCashId", "phone:" + e.fromId);
                o.put("fromName", e.fromName);
            }
            if (e.toId != null) {
                o.put("toSkyCashId", "phone:" + e.toId);
                o.put("toName", e.toName);
            }
            o.put("payReference", e.reference);
            // Times the app shows (TextUtil.formatDateTime) go out in microseconds, as the real server sends them.
            o.put("messageTimestamp", e.time * 1000);
            o.put("gmtOffset", gmtOffset(e.time) * 1000);
            o.put("messageType", e.type);
            o.put("amountInTicks", e.amount);
            o.put("balanceAfterTransaction", e.balanceAfter);
            o.put("availableBalanceAfterTransaction", e.balanceAfter);
            o.put("hasAdditionalData", false);
            list.put(o);
        }
        return new JSONObject().put("events", list);
    }

    /** The people paid most recently, newest first, each once. */
    private JSONObject favourites(Account a, int count) {
        Map<String, String> recent = new LinkedHashMap<String, String>();
        for (int i = a.events.size() - 1; i >= 0 && recent.size() < count; i--) {
            Event e = a.events.get(i);
            if (e.personal && "debit".equals(e.type) && !recent.containsKey(e.toId)) {
                Account to = accounts.get(e.toId);
                String name = to != null && to.name.length() > 0 ? to.name : "+" + e.toId;
                recent.put(e.toId, name);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> f : recent.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("skycashID", isPersonal(f.getKey()) ? "+" + f.getKey() : f.getKey());
            o.put("name", f.getValue());
            list.put(o);
        }
        return new JSONObject().put("favourites", list);
    }

    private List<Catalog.Item> itemsOf(String phone) {
        List<Catalog.Item> list = items.get(phone);
        if (list == null) {
            list = new ArrayList<Catalog.Item>();
            items.put(phone, list);
        }
        return list;
    }

    private JSONObject purchasedItems(Account a, JSONObject q, long now) {
        String merchant = q.has("merchantSkyCashId") ? normalize(q.optString("merchantSkyCashId")) : null;
        int count = q.optInt("numberOfItems", 100);
        List<Catalog.Item> list = itemsOf(a.phone);
        JSONArray out = new JSONArray();
        for (int i = list.size() - 1; i >= 0 && out.length() < count; i--) {
            if (merchant == null || merchant.equals(list.get(i).merchant)) {
                out.put(catalog.itemJson(list.get(i), now));
            }
        }
        return new JSONObject().put("purchasedItemsInfo", out);
    }

    // ---- payments ----------------------------------------------------------------------------

    /**
     * Checks the payment and holds it under a new reference until confirmPay. A payment to a
     * supplier whose message starts with one of its product codes is a purchase, priced by the
     * catalog; a merchant with a fixed price takes that price.
     */
    private JSONObject initPay(Account a, JSONObject q, long now) throws Failure {
        checkLock(a, now);
        if (!normalize(q.optString("fromSkyCashId")).equals(a.phone)) {
            throw new Failure("BAD_PAYER_ACCOUNT_MSG", "not the account logged in");
        }
        String to = normalize(q.optString("toSkyCashId"));
        if (to.equals(a.phone)) {
            throw new Failure("PAY_TO_ONESELF", "payer and receiver are one account");
        }
        Account receiver = accounts.get(to);
        if (receiver == null && !isPersonal(to)) {
            throw new Failure("UNKNOWN_RECEIVER_MSG", "no such number " + to);
        }
        String note = q.optString("message", q.optString("cMessage", ""));
        long amount = q.optLong("amountInTicks", 0);
        Catalog.Supplier supplier = catalog.supplierByAccount(to);
        Catalog.Purchase purchase = supplier == null ? null : catalog.readPurchase(supplier, note, itemsOf(a.phone), now);
        if (purchase != null) {
            amount = purchase.amount;
        } else {
            if (note.length() > MESSAGE_LENGTH) {
                throw new Failure("INVALID_USER_MESSAGE_MSG", "at most " + MESSAGE_LENGTH + " characters");
            }
            if (receiver != null && receiver.fixedPrice > 0) {
                amount = receiver.fixedPrice;
            }
        }
        if (amount < 0) {
            throw new Failure("BELOW_MINIMUM_AMOUNT_MSG", "negative amount");
        }
        if (amount > a.balance) {
            throw new Failure("NOT_ENOUGH_MONEY_MSG", "balance " + money(a.balance));
        }
        Pending p = new Pending();
        p.reference = reference(now);
        p.from = a.phone;
        p.to = to;
        p.amount = amount;
        p.note = note;
        p.purchase = purchase;
        p.created = now;
        pending.put(p.reference, p);
        JSONObject r = new JSONObject();
        r.put("payReference", p.reference);
        r.put("accepted", true);
        boolean exists = receiver != null && receiver.exists();
        r.put("receiverExists", exists);
        if (exists) {
            r.put("toName", receiver.name);
            r.put("recipientStatus", receiver.status);
        }
        r.put("targetCurrency", CURRENCY);
        r.put("amountInNativeCurrencyTicks", amount);
        r.put("amountInTargetCurrencyTicks", amount);
        r.put("pinRequired", true);
        if (purchase != null && catalog.isCustom(purchase)) {
            r.put("displayType", "CUSTOM");
            r.put("servicesCustomInfo", catalog.customInfoBefore(purchase));
        } else {
            r.put("displayType", "STANDARD");
        }
        return r;
    }

    /**
     * Checks the PIN, moves the money and records it for both sides; a purchase becomes a
     * purchased item. Money for a number without an owner waits on it, and the number gets a text
     * message; nothing sent to a new number is an invitation.
     */
    private JSONObject confirmPay(Account a, JSONObject q, long now) throws Failure {
        String ref = q.optString("paymentReference");
        Pending p = pending.get(ref);
        if (p == null || !p.from.equals(a.phone) || now - p.created > PAY_INIT_MILLIS) {
            pending.remove(ref);
            throw new Failure("PAY_INIT_TIMED_OUT_OR_INVALID_MSG", "no payment waiting with that reference");
        }
        checkLock(a, now);
        checkPin(a, q.optString("credentials", null), now);
        Account receiver = accounts.get(p.to);
        boolean invitation = p.amount == 0 && p.purchase == null && (receiver == null || !receiver.exists());
        if (!invitation && p.amount < MINIMUM_AMOUNT) {
            throw new Failure("BELOW_MINIMUM_AMOUNT_MSG", "at least " + money(MINIMUM_AMOUNT));
        }
        if (p.amount > a.balance) {
            throw new Failure("NOT_ENOUGH_MONEY_MSG", "balance " + money(a.balance));
        }
        if (spentToday(a, now) + p.amount > DAILY_LIMIT) {
            throw new Failure("DAILY_LIMIT_EXCEEDED_MSG", "daily limit " + money(DAILY_LIMIT));
        }
        Catalog.Item item = null;
        if (p.purchase != null) {
            item = catalog.complete(p.purchase, ref, p.to, now);
        }
        pending.remove(ref);
        confirmed.put(ref, p);
        if (receiver == null) {
            receiver = addAccount(p.to, "", "", null, null, 0);
        }
        if (!invitation) {
            String text = item == null ? p.note : p.purchase.product.getString("description");
            transfer(a, receiver, p.amount, text, ref, item == null, now);
        }
        if (item != null && p.purchase.extended == null) {
            itemsOf(a.phone).add(item);
        }
        if (!receiver.exists()) {
            String who = a.name.length() > 0 ? a.name : "+" + a.phone;
            textMessage(receiver.phone, invitation
                    ? who + " invites you to the mobile wallet. Install it and activate this number."
                    : who + " sent you " + money(p.amount) + ". Install the mobile wallet and activate this number to collect it.");
        }
        JSONObject r = new JSONObject();
        r.put("paymentReference", ref);
        r.put("availableBalanceInTicks", a.balance);
        if (item != null) {
            r.put("transactionInfo", catalog.itemJson(item, now));
        }
        if (item != null && catalog.isCustom(p.purchase)) {
            r.put("displayType", "CUSTOM");
            r.put("servicesCustomInfo", catalog.customInfoAfter(item));
        } else {
            r.put("displayType", "STANDARD");
        }
        return r;
    }

    private static long spentToday(Account a, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long spent = 0;
        for (Event e : a.events) {
            if ("debit".equals(e.type) && e.time >= c.getTimeInMillis()) {
                spent -= e.amount;
            }
        }
        return spent;
    }

    private void transfer(Account from, Account to, long amount, String message, String ref, boolean personal, long time) {
        from.balance -= amount;
        to.balance += amount;
        from.events.add(event(time, "debit", -amount, from.balance, from, to, message, ref, personal));
        to.events.add(event(time, "credit", amount, to.balance, from, to, message, ref, personal));
    }

    private void deposit(Account a, long amount, String message, long time) {
        a.balance += amount;
        a.events.add(event(time, "deposit", amount, a.balance, null, a, message, reference(time), false));
    }

    private static Event event(long time, String type, long amount, long balanceAfter, Account from, Account to,
            String message, String ref, boolean personal) {
        Event e = new Event();
        e.time = time;
        e.type = type;
        e.amount = amount;
        e.balanceAfter = balanceAfter;
        if (from != null) {
            e.fromId = from.phone;
            e.fromName = from.name;
        }
        e.toId = to.phone;
        e.toName = to.name;
        e.message = message;
        e.reference = ref;
        e.personal = personal;
        return e;
    }

    // ---- the text-message gateway ----------------------------------------------------------

    private void textMessage(String phone, String text) {
        System.out.println("[text message to +" + phone + "] " + text);
    }

    // ---- small helpers -----------------------------------------------------------------------

    private String token() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            b.append(Character.forDigit(random.nextInt(16), 16));
        }
        return b.toString();
    }

    /** Eight letters and digits: what TextUtil.validateAccessCode accepts. */
    private String accessCode() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            b.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        }
        return b.toString();
    }

    private String reference(long time) {
        referenceCounter = (referenceCounter + 1) % 10000;
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + String.format("%04d", referenceCounter);
    }

    /**
     * "phone:+48 601-100-100", "0048601100100", "0601100100" and "601100100" all give
     * "48601100100"; short numbers (merchants) stay as they are.
     */
    static String normalize(String id) {
        if (id == null) {
            return "";
        }
        String s = id.trim();
        if (s.startsWith("phone:")) {
            s = s.substring(6);
        }
        s = s.replaceAll("[ ().-]", "");
        if (s.startsWith("+")) {
            s = s.substring(1);
        } else if (s.startsWith("00")) {
            s = s.substring(2);
        } else if (s.startsWith("0") && s.length() > 7) {
            s = COUNTRY_CODE + s.substring(1);
        } else if (s.length() == 9) {
            s = COUNTRY_CODE + s;
        }
        return s;
    }

    static boolean isPersonal(String number) {
        return number.matches("[0-9]{10,15}");
    }

    /** The number without the country code, as a person types it here. */
    static String national(String number) {
        return number.startsWith(COUNTRY_CODE) && number.length() == COUNTRY_CODE.length() + 9
                ? number.substring(COUNTRY_CODE.length()) : number;
    }

    static long parseMoney(String s) {
        s = s.trim();
        if (s.length() == 0 || "-".equals(s)) {
            return 0;
        }
        return Math.round(Double.parseDouble(s) * UNIT);
    }

    static String money(long ticks) {
        long cents = (Math.abs(ticks) + 50) / 100;
        return (ticks < 0 ? "-" : "") + (cents / 100) + "." + String.format("%02d", cents % 100) + " " + CURRENCY;
    }

    static String dateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(time));
    }

    static String time(long time) {
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(time));
    }

    /** The local offset from GMT at that moment, in milliseconds (times 1000 on the wire). */
    static long gmtOffset(long time) {
        return TimeZone.getDefault().getOffset(time);
    }
}
