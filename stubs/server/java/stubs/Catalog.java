/*
 * Stand-in, not part of the MIDlet: the service catalog of the wallet's back-end server (service
 * lists, suppliers, category trees, products, context options, dynamic products, encryption keys)
 * and what happens to a purchase: the purchase message is read against the product, priced,
 * deciphered and kept as a purchased item. Part of stubs.WalletServer; the data is
 * stubs/server/resources/stubs/catalog.json.
 */
package stubs;

import java.awt.Color;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

final class Catalog {

    static final class Supplier {
        String code;
        String name;
        String skyCashId;
        String serviceType;
        int version;
        JSONObject definition;

        /** "code-version": the form ServicesSettings.updateSupplierFlags compares. */
        String treeVersion() {
            return code + "-" + version;
        }
    }

    /** A purchase read from the message of an initPay, waiting for confirmPay. */
    static final class Purchase {
        Supplier supplier;
        JSONObject product;
        JSONObject rule;
        /** Values by parameter prefix, as sent (ciphered ones still ciphered). */
        Map<String, String> values = new LinkedHashMap<String, String>();
        /** Prefixes hidden by the chosen list values. */
        Set<String> hidden = new HashSet<String>();
        long amount;
        long until;
        Item extended;
    }

    /** A purchased item (ticket, parking ticket, top-up, payout) kept for its buyer. */
    static final class Item {
        String reference;
        String supplierCode;
        String merchant;
        String productCode;
        String description;
        long amount;
        long time;
        long validUntil;
        String confirmationCode;
        /** Shown values by prefix: {label, value}. */
        Map<String, String[]> shown = new LinkedHashMap<String, String[]>();
        /** Plain values of the parameters that were not ciphered, by prefix. */
        Map<String, String> plain = new HashMap<String, String>();
    }

    private final JSONObject serviceTypes;
    private final JSONObject rules;
    private final Map<String, Supplier> suppliers = new LinkedHashMap<String, Supplier>();
    private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
    private final Map<String, Supplier> productSuppliers = new HashMap<String, Supplier>();
    private final Set<String> keyNames = new HashSet<String>();
    private final Map<String, KeyPair> keys = new HashMap<String, KeyPair>();
    private final Random random;
    static final long KEY_VALIDITY_MILLIS = 30 * 60 * 1000L;

    Catalog(String json, Random random) {
        this.random = random;
        JSONObject data = new JSONObject(json);
        serviceTypes = data.getJSONObject("serviceTypes");
        rules = data.getJSONObject("rules");
        JSONArray list = data.getJSONArray("suppliers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject definition = list.getJSONObject(i);
            drawPictures(definition);
            Supplier s = new Supplier();
            s.code = definition.getString("supplierCode");
            s.name = definition.getString("supplierDisplayName");
            s.skyCashId = definition.getString("supplierSkyCashId");
            s.serviceType = definition.getString("serviceType");
            s.version = definition.getInt("version");
            s.definition = definition;
            suppliers.put(s.code, s);
            indexProducts(s, definition.getJSONObject("tree"));
            JSONObject templates = definition.optJSONObject("templates");
            if (templates != null) {
                for (String code : templates.keySet()) {
                    addProduct(s, templates.getJSONObject(code));
                }
            }
        }
    }

    /** Replaces "@badge:TEXT:WxH:#rrggbb" values with the drawn picture. */
    private static void drawPictures(Object node) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (String key : new ArrayList<String>(o.keySet())) {
                Object value = o.get(key);
                if (value instanceof String && ((String) value).startsWith("@badge:")) {
                    String[] part = ((String) value).split(":");
                    String[] size = part[2].split("x");
                    o.put(key, Pictures.badge(part[1], Integer.parseInt(size[0]), Integer.parseInt(size[1]), Color.decode(part[3])));
                } else {
                    drawPictures(value);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                drawPictures(a.get(i));
            }
        }
    }

    private void indexProducts(Supplier s, JSONObject node) {
        JSONObject leaf = node.optJSONObject("leafNodeData");
        if (leaf != null && leaf.has("parameters")) {
            addProduct(s, leaf);
        }
        JSONArray children = node.optJSONArray("infoNodes");
        for (int i = 0; children != null && i < children.length(); i++) {
            indexProducts(s, children.getJSONObject(i));
        }
    }

    private void addProduct(Supplier s, JSONObject product) {
        String code = product.getString("productCode");
        products.put(code, product);
        productSuppliers.put(code, s);
        JSONArray params = product.optJSONArray("parameters");
        for (int i = 0; params != null && i < params.length(); i++) {
            String keyId = params.getJSONObject(i).optString("cipherKeyId", null);
            if (keyId != null) {
                keyNames.add(keyId);
            }
        }
    }

    // ---- service lists, trees, options ------------------------------------------------------

    /** All tree versions joined with '.', e.g. "ZTM-3.MPK-2.PARK-1". */
    String listVersion() {
        StringBuilder b = new StringBuilder();
        for (Supplier s : suppliers.values()) {
            if (b.length() > 0) {
                b.append('.');
            }
            b.append(s.treeVersion());
        }
        return b.toString();
    }

    JSONArray servicesJson() {
        JSONArray services = new JSONArray();
        for (Supplier s : suppliers.values()) {
            JSONObject d = s.definition;
            JSONObject o = new JSONObject();
            o.put("supplierCode", s.code);
            o.put("supplierDisplayName", s.name);
            o.put("supplierSkyCashId", s.skyCashId);
            o.put("servicesDataVersion", s.treeVersion());
            o.put("serviceType", s.serviceType);
            o.put("serviceTypeDisplayName", serviceTypes.getJSONObject(s.serviceType).getString("displayName"));
            o.put("rememberSupplierForServiceType", d.optBoolean("rememberSupplierForServiceType", true));
            if (d.has("logo")) {
                JSONArray logo = new JSONArray();
                logo.put(Pictures.badge(d.getString("logo"), 24, 24, Color.decode(d.optString("logoColor", "#555555"))));
                logo.put("image/png");
                o.put("supplierLogo", logo);
            }
            services.put(o);
        }
        return services;
    }

    Supplier supplier(String code) {
        return suppliers.get(code);
    }

    Iterable<Supplier> suppliers() {
        return suppliers.values();
    }

    Supplier supplierByAccount(String number) {
        for (Supplier s : suppliers.values()) {
            if (Wallet.normalize(s.skyCashId).equals(number)) {
                return s;
            }
        }
        return null;
    }

    /** What ChargeableServiceInfo reads; the root category is named after the service type. */
    JSONObject infoTree(Supplier s) {
        JSONObject o = new JSONObject();
        o.put("supplierCode", s.code);
        o.put("displayName", s.name);
        o.put("serviceType", s.serviceType);
        o.put("skyCashId", s.skyCashId);
        o.put("infoNode", s.definition.getJSONObject("tree"));
        return o;
    }

    JSONArray options(String serviceType) {
        JSONObject type = serviceTypes.optJSONObject(serviceType);
        return type == null ? null : type.getJSONArray("options");
    }

    /** A product made for this user and moment: the template whose rule names the category. */
    JSONObject dynamicProduct(String supplierCode, String category, String ownNumber) {
        Supplier s = suppliers.get(supplierCode);
        JSONObject templates = s == null ? null : s.definition.optJSONObject("templates");
        if (templates == null) {
            return null;
        }
        for (String code : templates.keySet()) {
            JSONObject rule = rules.optJSONObject(code);
            if (rule != null && category.equals(rule.optString("dynamicCategory"))) {
                JSONObject product = new JSONObject(templates.getJSONObject(code).toString());
                String ownParam = rule.optString("ownNumberParam", null);
                JSONArray params = product.getJSONArray("parameters");
                for (int i = 0; i < params.length(); i++) {
                    JSONObject p = params.getJSONObject(i);
                    if (p.optString("prefixCodeForCMessage").equals(ownParam)) {
                        p.put("currentValue", ownNumber);
                    }
                }
                product.put("description", product.getString("description") + " (" + ownNumber + ")");
                return product;
            }
        }
        return null;
    }

    // ---- encryption keys ---------------------------------------------------------------------

    boolean knowsKey(String name) {
        return keyNames.contains(name);
    }

    /**
     * The public key for name in the current period. Keys change every KEY_VALIDITY_MILLIS; each is
     * made from its name and period, so a restarted server still deciphers with the key an app
     * has cached.
     */
    JSONObject encryptionKey(String name, long now) {
        long period = now / KEY_VALIDITY_MILLIS;
        JSONObject o = new JSONObject();
        o.put("serviceName", name);
        o.put("cryptoAlgorithm", "RSA");
        o.put("keyFormat", "X.509");
        o.put("publicKey", Base64.getEncoder().encodeToString(key(name, period).getPublic().getEncoded()));
        o.put("validTillTimestamp", (period + 1) * KEY_VALIDITY_MILLIS);
        return o;
    }

    private KeyPair key(String name, long period) {
        String id = name + ":" + period;
        KeyPair pair = keys.get(id);
        if (pair == null) {
            try {
                SecureRandom seeded = SecureRandom.getInstance("SHA1PRNG");
                seeded.setSeed(id.getBytes("UTF-8"));
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, seeded);
                pair = generator.generateKeyPair();
                keys.put(id, pair);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return pair;
    }

    /**
     * RSA/ECB/PKCS1Padding with the key of this period or of the two before (a value ciphered
     * just before a change); null when none fits.
     */
    String decipher(String name, String base64, long now) {
        long period = now / KEY_VALIDITY_MILLIS;
        for (long p = period; p > period - 3; p--) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, key(name, p).getPrivate());
                return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
            } catch (Exception e) {
                // try the key before
            }
        }
        return null;
    }

    // ---- purchases ---------------------------------------------------------------------------

    /**
     * Reads "CODE P1=v1 P2=v2 ..." (ProductInfo.buildCipheredString: the product code, then a
     * space, prefix and value for each parameter that is not "info"). Null when the message does
     * not start with a product of this supplier, so it is a plain payment.
     */
    Purchase readPurchase(Supplier s, String message, List<Item> buyerItems, long now) throws Wallet.Failure {
        int space = message.indexOf(' ');
        String code = space < 0 ? message : message.substring(0, space);
        JSONObject product = products.get(code);
        if (product == null || productSuppliers.get(code) != s) {
            return null;
        }
        if (product.optBoolean("isInfoProduct", false)) {
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", code + " is for information only");
        }
        Purchase p = new Purchase();
        p.supplier = s;
        p.product = product;
        p.rule = rules.optJSONObject(code);
        if (p.rule == null) {
            p.rule = new JSONObject();
        }
        List<JSONObject> params = sentParameters(product);
        int pos = code.length();
        for (int i = 0; i < params.size(); i++) {
            String marker = " " + prefix(params.get(i));
            if (!message.startsWith(marker, pos)) {
                throw new Wallet.Failure("MISSING_REQUIRED_DATA", "expected '" + marker.trim() + "' at " + pos);
            }
            int start = pos + marker.length();
            int end = i + 1 < params.size() ? message.indexOf(" " + prefix(params.get(i + 1)), start) : message.length();
            if (end < 0) {
                throw new Wallet.Failure("MISSING_REQUIRED_DATA", "expected '" + prefix(params.get(i + 1)) + "'");
            }
            p.values.put(prefix(params.get(i)), message.substring(start, end));
            pos = end;
        }
        for (JSONObject param : params) {
            if ("list".equals(param.getString("type"))) {
                JSONObject chosen = listValue(param, p.values.get(prefix(param)));
                if (chosen == null) {
                    throw new Wallet.Failure("MISSING_REQUIRED_DATA", label(param) + ": no such choice");
                }
                JSONArray hide = chosen.optJSONArray("hide");
                for (int i = 0; hide != null && i < hide.length(); i++) {
                    p.hidden.add(hide.getString(i));
                }
            }
        }
        for (JSONObject param : params) {
            if (!p.hidden.contains(prefix(param))) {
                check(param, p.values.get(prefix(param)));
            }
        }
        price(p, buyerItems, now);
        return p;
    }

    private static List<JSONObject> sentParameters(JSONObject product) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray params = product.optJSONArray("parameters");
        for (int i = 0; params != null && i < params.length(); i++) {
            if (!"info".equals(params.getJSONObject(i).getString("type"))) {
                list.add(params.getJSONObject(i));
            }
        }
        return list;
    }

    private static String prefix(JSONObject param) {
        return param.optString("prefixCodeForCMessage", "");
    }

    private static String label(JSONObject param) {
        return param.optString("displayName", prefix(param));
    }

    private static JSONObject listValue(JSONObject param, String value) {
        JSONArray values = param.getJSONArray("listTypeValues");
        for (int i = 0; i < values.length(); i++) {
            if (values.getJSONObject(i).getString("value").equals(value)) {
                return values.getJSONObject(i);
            }
        }
        return null;
    }

    /** The checks the type names: required, lengths from a "_min_max" suffix, digits, times. */
    private static void check(JSONObject param, String value) throws Wallet.Failure {
        String type = param.getString("type");
        String name = label(param);
        if (value.length() == 0) {
            if (param.optBoolean("optional", false)) {
                return;
            }
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", name + " is missing");
        }
        if (param.has("cipherKeyId")) {
            return; // checked once deciphered
        }
        String[] part = type.split("_");
        String base = part[0];
        if (part.length > 1 && part[1].matches("[0-9]+") && (part.length < 3 || part[2].matches("[0-9]+"))) {
            int min = Integer.parseInt(part[1]);
            int max = part.length > 2 ? Integer.parseInt(part[2]) : min;
            if (value.length() < min || value.length() > max) {
                throw new Wallet.Failure("MISSING_REQUIRED_DATA", name + ": length " + min + ".." + max);
            }
        }
        if (("digits".equals(base) || "positiveInteger".equals(base) || "integer".equals(base)) && !value.matches("-?[0-9]+")) {
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", name + ": digits only");
        }
        if ("positiveInteger".equals(base) && Integer.parseInt(value) <= 0) {
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", name + ": must be above 0");
        }
        if ("stringNoWhiteChars".equals(base) && value.indexOf(' ') >= 0) {
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", name + ": no spaces");
        }
        if ("timeHh24mm".equals(type) && (!value.matches("[0-9]{4}")
                || Integer.parseInt(value.substring(0, 2)) > 23 || Integer.parseInt(value.substring(2)) > 59)) {
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", name + ": time hhmm");
        }
        if ("amountInTicks".equals(type) && (!value.matches("[0-9]+") || Long.parseLong(value) <= 0)) {
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", name + ": amount");
        }
        if ("contact".equals(type) && !Wallet.normalize(value).matches("[0-9]{9,15}")) {
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", name + ": phone number");
        }
    }

    /**
     * The amount: from an amount parameter, from an hourly rate and the time bought (parking), or
     * the product price times the quantity.
     */
    private void price(Purchase p, List<Item> buyerItems, long now) throws Wallet.Failure {
        JSONObject rule = p.rule;
        if (rule.has("amountParam")) {
            p.amount = Long.parseLong(p.values.get(rule.getString("amountParam")));
        } else if (rule.has("hourlyRates")) {
            long rate = rule.getJSONObject("hourlyRates").optLong(p.values.get(rule.getString("rateParam")), 0);
            long start = now;
            if (rule.has("extendsParam")) {
                String reference = p.values.get(rule.getString("extendsParam"));
                for (Item item : buyerItems) {
                    if (item.reference.equals(reference) && item.supplierCode.equals(p.supplier.code)) {
                        p.extended = item;
                    }
                }
                if (p.extended == null) {
                    throw new Wallet.Failure("MISSING_REQUIRED_DATA", "no such ticket: " + reference);
                }
                start = Math.max(now, p.extended.validUntil);
            }
            p.until = nextTime(p.values.get(rule.getString("untilParam")), start);
            long minutes = (p.until - start + 59999) / 60000;
            if (rate <= 0 || minutes > 24 * 60) {
                throw new Wallet.Failure("MISSING_REQUIRED_DATA", "parking for at most 24 hours");
            }
            p.amount = (minutes + 29) / 30 * rate / 2;
        } else {
            long quantity = 1;
            if (rule.has("quantityParam")) {
                quantity = Long.parseLong(p.values.get(rule.getString("quantityParam")));
            }
            p.amount = p.product.optLong("price", 0) * quantity;
        }
        if (p.amount <= 0) {
            throw new Wallet.Failure("MISSING_REQUIRED_DATA", "no price");
        }
    }

    /** The first moment after 'after' whose local time of day is hhmm. */
    static long nextTime(String hhmm, long after) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(after);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(2)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= after) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    boolean isCustom(Purchase p) {
        return "CUSTOM".equals(p.rule.optString("display"));
    }

    /**
     * Deciphers and checks the ciphered values, then makes the purchased item (or, for an
     * extension, moves the end of the item extended). Called when the payment is confirmed.
     */
    Item complete(Purchase p, String reference, String merchant, long now) throws Wallet.Failure {
        Map<String, String> plain = new LinkedHashMap<String, String>(p.values);
        for (JSONObject param : sentParameters(p.product)) {
            String prefix = prefix(param);
            String keyId = param.optString("cipherKeyId", null);
            if (keyId == null || p.hidden.contains(prefix) || plain.get(prefix).length() == 0) {
                continue;
            }
            String value = decipher(keyId, plain.get(prefix), now);
            if (value == null) {
                throw new Wallet.Failure("PAYMENT_REJECTED_MSG", label(param) + " could not be deciphered");
            }
            if ("cardNumber".equals(param.getString("type")) && !luhn(value)) {
                throw new Wallet.Failure("PAYMENT_REJECTED_MSG", "card number fails the check digit");
            }
            plain.put(prefix, value);
        }
        String untilParam = p.rule.optString("untilParam", null);
        if (p.extended != null) {
            Item item = p.extended;
            item.validUntil = p.until;
            item.amount += p.amount;
            String[] shown = item.shown.get(untilParam);
            if (shown != null) {
                shown[1] = Wallet.time(p.until);
            }
            return item;
        }
        Item item = new Item();
        item.reference = reference;
        item.supplierCode = p.supplier.code;
        item.merchant = merchant;
        item.productCode = p.product.getString("productCode");
        item.description = p.product.getString("description");
        item.amount = p.amount;
        item.time = now;
        for (JSONObject param : sentParameters(p.product)) {
            String prefix = prefix(param);
            String value = plain.get(prefix);
            if (!param.has("cipherKeyId")) {
                item.plain.put(prefix, value);
            }
            if (!param.has("displayName") || p.hidden.contains(prefix) || value.length() == 0) {
                continue;
            }
            item.shown.put(prefix, new String[] {param.getString("displayName"), shown(param, value)});
        }
        if (untilParam != null) {
            item.validUntil = p.until;
        } else if (p.rule.has("validMinutes")) {
            long from = now;
            if (p.rule.has("validFromParam")) {
                from = nextTime(plain.get(p.rule.getString("validFromParam")), now - 60000);
            }
            item.validUntil = from + p.rule.getLong("validMinutes") * 60000;
        }
        if (isCustom(p)) {
            item.confirmationCode = String.format("%04d-%04d", random.nextInt(10000), random.nextInt(10000));
        }
        return item;
    }

    private static String shown(JSONObject param, String value) {
        String type = param.getString("type");
        if ("list".equals(type)) {
            return listValue(param, value).getString("label");
        } else if ("cardNumber".equals(type)) {
            return "**** **** **** " + value.substring(value.length() - 4);
        } else if ("password".equals(type)) {
            return "****";
        } else if ("timeHh24mm".equals(type)) {
            return value.substring(0, 2) + ":" + value.substring(2);
        } else if ("amountInTicks".equals(type)) {
            return Wallet.money(Long.parseLong(value));
        }
        return value;
    }

    static boolean luhn(String number) {
        if (!number.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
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

    // ---- what the app reads about purchases -------------------------------------------------

    /** A PaymentDetails object: reference, message, label, validity, display items, actions. */
    JSONObject itemJson(Item item, long now) {
        JSONObject o = new JSONObject();
        o.put("paymentReference", item.reference);
        o.put("message", item.description);
        o.put("label", item.description + ", " + Wallet.dateTime(item.time));
        JSONArray display = new JSONArray();
        display.put(text("Product", item.description, false));
        for (String[] shown : item.shown.values()) {
            display.put(text(shown[0], shown[1], false));
        }
        if (item.validUntil > 0) {
            JSONObject data = new JSONObject();
            // In microseconds, as the app's TextUtil.formatDateTime reads them.
            data.put("validityTime", item.validUntil * 1000);
            data.put("gmtOffset", Wallet.gmtOffset(item.validUntil) * 1000);
            o.put("jsonData", data.toString());
            boolean valid = now < item.validUntil;
            display.put(text("Valid until", Wallet.dateTime(item.validUntil), valid));
            display.put(text("Status", valid ? "Valid" : "Expired", false));
            JSONObject image = new JSONObject();
            image.put("label", "Control code");
            image.put("type", "image/png");
            image.put("value", Pictures.badge(item.reference, 150, 24, Color.BLACK));
            display.put(image);
        }
        if (item.confirmationCode != null) {
            display.put(text("Confirmation code", item.confirmationCode, false));
        }
        display.put(text("Paid", Wallet.money(item.amount), false));
        display.put(text("Reference", item.reference, false));
        o.put("displayItems", display);
        JSONArray actions = new JSONArray();
        JSONArray codes = rules.has(item.productCode) ? rules.getJSONObject(item.productCode).optJSONArray("actions") : null;
        for (int i = 0; codes != null && i < codes.length(); i++) {
            actions.put(action(item, codes.getString(i)));
        }
        o.put("actions", actions);
        return o;
    }

    /** The action product with its unnamed parameters filled from the item. */
    private JSONObject action(Item item, String code) {
        JSONObject product = new JSONObject(products.get(code).toString());
        String referenceParam = rules.has(code) ? rules.getJSONObject(code).optString("extendsParam", null) : null;
        JSONArray params = product.getJSONArray("parameters");
        for (int i = 0; i < params.length(); i++) {
            JSONObject p = params.getJSONObject(i);
            if (!p.has("displayName") && !"info".equals(p.getString("type"))) {
                String prefix = prefix(p);
                String value = prefix.equals(referenceParam) ? item.reference : item.plain.get(prefix);
                p.put("currentValue", value == null ? "" : value);
            }
        }
        return product;
    }

    /** Shown before the PIN for a CUSTOM purchase (TicketDetailsScreen, first pass). */
    JSONArray customInfoBefore(Purchase p) {
        JSONArray a = new JSONArray();
        a.put(text("Service", p.product.getString("description"), false));
        for (JSONObject param : sentParameters(p.product)) {
            String value = p.values.get(prefix(param));
            if (param.has("displayName") && !p.hidden.contains(prefix(param)) && value.length() > 0) {
                a.put(text(param.getString("displayName"), param.has("cipherKeyId") ? "****" : shown(param, value), false));
            }
        }
        a.put(text("To pay", Wallet.money(p.amount), false));
        return a;
    }

    /** The receipt of a CUSTOM purchase (TicketDetailsScreen, second pass). */
    JSONArray customInfoAfter(Item item) {
        JSONArray a = new JSONArray();
        a.put(text("Done", item.description + ": " + Wallet.money(item.amount), false));
        for (String[] shown : item.shown.values()) {
            a.put(text(shown[0], shown[1], false));
        }
        a.put(text("Confirmation code", item.confirmationCode, true));
        a.put(text("Reference", item.reference, false));
        return a;
    }

    static JSONObject text(String label, String value, boolean blinking) {
        JSONObject o = new JSONObject();
        o.put("label", label);
        o.put("type", "text/plain");
        o.put("value", value);
        if (blinking) {
            o.put("isBlinking", true);
        }
        return o;
    }

    /** Product codes by supplier, for the start-up summary. */
    String summary() {
        StringBuilder b = new StringBuilder();
        for (Iterator<Supplier> it = suppliers.values().iterator(); it.hasNext();) {
            Supplier s = it.next();
            b.append(s.code).append(" (").append(s.serviceType).append(", ").append(s.skyCashId).append(')');
            if (it.hasNext()) {
                b.append(", ");
            }
        }
        return b.toString();
    }
}
