package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * A stand-in for the app's backend server, which can't be had: the rpsapi_* API, the media files
 * under the media address prefix and the payment gateway's page, on a loopback port, over an
 * in-memory store seeded from stubs/data.json. Lesson (clesson) files are served encrypted with
 * AES/CTR under the key setting HADI_VIDEO_KEY, as the app decrypts them. The gateway is a billing
 * service: its page leaves every payment unpaid, and only a test's own call to {@link #markPaid}
 * marks one paid.
 */
public final class StubServer {

    /** One signed-up phone number. */
    static final class User {
        String phone;
        String deviceId;
        String token;
        long wallet;
        String promoter;
        JsonObject profile = new JsonObject();
        final Set<Integer> owned = new HashSet<>();
        final Set<String> bonusCodes = new HashSet<>();
    }

    /** One payment asked for at the gateway. */
    static final class Payment {
        User user;
        long amount;
        boolean paid;
    }

    private static final String IV = "1234567891234567";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final byte[] video;
    private final String videoKey;
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> smsOutbox = new LinkedHashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<Integer, Payment> payments = new HashMap<>();
    private final Map<Integer, JsonObject> offers = new HashMap<>();
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, String> media = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<JsonObject, User> messageOwners = new IdentityHashMap<>();
    private final List<JsonObject> answers = new ArrayList<>();
    private final Map<JsonObject, User> answerOwners = new IdentityHashMap<>();
    private int nextId = 1000;

    public StubServer(Path dataFile, Path videoFile, String videoKey, int port) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        this.video = Files.readAllBytes(videoFile);
        this.videoKey = videoKey;
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server from the settings that the app's native library reads as well. */
    public static StubServer startFromEnvironment() throws IOException {
        Path base = Paths.get(System.getProperty("user.dir"));
        Path raw = base.resolve("src/main/res/raw");
        Path videoFile;
        try (java.util.stream.Stream<Path> files = Files.list(raw)) {
            videoFile = files.filter(p -> p.getFileName().toString().startsWith("ptr.")).findFirst()
                    .orElseThrow(() -> new IOException("no raw/ptr video"));
        }
        StubServer stub = new StubServer(base.resolve("stubs/data.json"), videoFile,
                System.getenv("HADI_VIDEO_KEY"), Integer.parseInt(System.getenv("HADI_STUB_PORT")));
        stub.start();
        return stub;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void seed() {
        for (JsonElement element : data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            products.put(product.get("id").getAsInt(), product);
            for (JsonElement offer : product.getAsJsonArray("offer")) {
                offer.getAsJsonObject().addProperty("product_id", product.get("id").getAsInt());
                offers.put(offer.getAsJsonObject().get("id").getAsInt(), offer.getAsJsonObject());
            }
            for (JsonElement file : product.getAsJsonArray("files")) {
                String path = file.getAsJsonObject().get("path").getAsString();
                media.put(path, path.contains("clesson") ? "lesson" : "video");
                file.getAsJsonObject().addProperty("file_size", String.valueOf(video.length));
            }
        }
        for (JsonElement element : data.getAsJsonArray("categories")) {
            addMedia(element.getAsJsonObject().getAsJsonArray("images"), "image");
            addMedia(element.getAsJsonObject().getAsJsonArray("files"), "video");
        }
        for (JsonElement element : data.getAsJsonArray("ads")) {
            addMedia(element.getAsJsonObject().getAsJsonArray("images"), "image");
        }
        media.put(data.get("background").getAsString(), "image");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            message.addProperty("time", String.valueOf(now));
            messages.add(message);
        }
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject seed = element.getAsJsonObject();
            User user = new User();
            user.phone = seed.get("phone").getAsString();
            user.deviceId = seed.get("device_id").getAsString();
            user.token = seed.get("token").getAsString();
            user.wallet = seed.get("wallet").getAsLong();
            user.profile = seed.getAsJsonObject("profile");
            usersByPhone.put(user.phone, user);
        }
        for (JsonObject message : messages) {
            if (message.has("phone")) {
                messageOwners.put(message, usersByPhone.get(message.remove("phone").getAsString()));
            }
        }
        for (JsonElement element : data.getAsJsonArray("answers")) {
            JsonObject answer = element.getAsJsonObject();
            answer.addProperty("time", now);
            answers.add(answer);
            answerOwners.put(answer, usersByPhone.get(answer.remove("phone").getAsString()));
        }
    }

    private void addMedia(JsonArray files, String kind) {
        for (JsonElement file : files) {
            media.put(file.getAsJsonObject().get("path").getAsString(), kind);
        }
    }

    // ---- What a test or the start may ask of the stub, as the device or the back office would ----

    /** The last text message sent to the phone number, or null. */
    public synchronized String lastSms(String phone) {
        return smsOutbox.get(phone);
    }

    /** The phone number of the last text message sent, or null. */
    public synchronized String lastSmsPhone() {
        String phone = null;
        for (String key : smsOutbox.keySet()) {
            phone = key;
        }
        return phone;
    }

    /** Marks a payment paid, as the bank would, and credits its amount to the wallet. */
    public synchronized void markPaid(int resNum) {
        Payment payment = payments.get(resNum);
        if (payment != null && !payment.paid) {
            payment.paid = true;
            payment.user.wallet += payment.amount;
        }
    }

    /** The teacher's opinion on a quiz answer, as the back office writes it. */
    public synchronized void answerQuiz(int answerId, String opinion) {
        for (JsonObject answer : answers) {
            if (answer.get("id").getAsInt() == answerId) {
                answer.addProperty("admin_text", opinion);
                answer.addProperty("time", System.currentTimeMillis() / 1000);
            }
        }
    }

    /** The teacher's reply to a question, as the back office writes it. */
    public synchronized void replyMessage(int messageId, String reply) {
        for (JsonObject message : messages) {
            if (message.get("id").getAsInt() == messageId) {
                message.addProperty("msg_response", reply);
                message.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
            }
        }
    }

    /** Sets the API version in the settings, as the back office does when an update is required. */
    public synchronized void setApiVersion(int version) {
        data.getAsJsonObject("settings").addProperty("api_version", version);
    }

    /** Sets the wallet of a phone number, as the back office would. */
    public synchronized void setWallet(String phone, long rials) {
        usersByPhone.get(phone).wallet = rials;
    }

    public synchronized long wallet(String phone) {
        return usersByPhone.get(phone).wallet;
    }

    public synchronized List<JsonObject> messagesOf(String phone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : messages) {
            if (messageOwners.get(message) == usersByPhone.get(phone)) {
                list.add(message);
            }
        }
        return list;
    }

    /** The profile that the server holds for a phone number, as the back office sees it. */
    public synchronized JsonObject profileOf(String phone) {
        return profile(usersByPhone.get(phone));
    }

    /** Sets one field of a phone number's profile, as the back office would. */
    public synchronized void setProfile(String phone, String key, String value) {
        usersByPhone.get(phone).profile.addProperty(key, value);
    }

    public synchronized List<JsonObject> answersOf(String phone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject answer : answers) {
            if (answerOwners.get(answer) == usersByPhone.get(phone)) {
                list.add(answer);
            }
        }
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            }
            if (path.startsWith("rpsapi_")) {
                JsonObject reply;
                synchronized (this) {
                    reply = api(path, params);
                }
                if (reply == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("gateway/request/")) {
                String page = "<html><body><p>Payment " + path.substring(16)
                        + " is waiting for the bank.</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                serveMedia(exchange, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveMedia(HttpExchange exchange, String path) throws Exception {
        String kind = media.get(path);
        if (kind == null) {
            kind = media.get(path.replace("mp4", "rpsm"));
        }
        if (kind == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (kind.equals("image")) {
            // Each picture is a solid 64 by 64 square drawn on request, in a colour taken from the
            // path's hash, rather than a stored image file.
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image(path));
        } else if (kind.equals("lesson")) {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(videoKey.getBytes(), "AES"),
                    new IvParameterSpec(IV.getBytes()));
            send(exchange, 200, "application/octet-stream", cipher.doFinal(video));
        } else {
            // Every video path gets the same bytes, from the one raw ptr file, and every lesson
            // path gets those bytes encrypted. This is why seed sets each product file's file_size
            // to that one length.
            send(exchange, 200, "video/mp4", video);
        }
    }

    /** A solid image whose colour comes from its path, so that each picture tells apart. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject api(String path, Map<String, List<String>> params) {
        switch (path) {
            case "rpsapi_get_api_settings":
                return ok(1, data.getAsJsonObject("settings"));
            case "rpsapi_get_sms":
                return getSms(one(params, "device_id"), one(params, "line_number"));
            case "rpsapi_register":
                return register(one(params, "device_id"), one(params, "activate_code"), one(params, "line_number"));
            default:
                break;
        }
        User user = user(params);
        if (user == null) {
            JsonObject reply = status(-1);
            if (path.equals("rpsapi_order") || path.endsWith("_version")) {
                reply.addProperty("status", "-1");
            }
            return reply;
        }
        switch (path) {
            case "rpsapi_get_states":
                return ok(1, data.getAsJsonArray("states"));
            case "rpsapi_get_cities":
                return cities(one(params, "state_code"));
            case "rpsapi_category_list": {
                JsonObject reply = ok(1, data.getAsJsonArray("categories"));
                reply.add("background", data.get("background"));
                return reply;
            }
            case "rpsapi_product_version":
                return ok("1", data.getAsJsonObject("settings").get("product_version").getAsString());
            case "rpsapi_category_version":
                return ok("1", data.getAsJsonObject("settings").get("category_version").getAsString());
            case "rpsapi_get_advertisement":
                return ads();
            case "rpsapi_get_profile": {
                JsonArray list = new JsonArray();
                list.add(profile(user));
                return ok(1, list);
            }
            case "rpsapi_save_profile":
                return saveProfile(user, params);
            case "rpsapi_submit_presenter":
                return presenter(user, one(params, "presenter"));
            case "rpsapi_product_list":
                return ok(1, catalogue());
            case "rpsapi_get_product":
                return product(user, Integer.parseInt(one(params, "product_id")));
            case "rpsapi_order":
                return order(user, params.getOrDefault("items[]", new ArrayList<>()));
            case "rpsapi_get_user_products": {
                JsonArray list = new JsonArray();
                for (int id : user.owned) {
                    JsonObject owned = new JsonObject();
                    owned.addProperty("product_id", id);
                    list.add(owned);
                }
                return ok(1, list);
            }
            case "rpsapi_quiz_list":
                return ok(1, answersOf(user, -1));
            case "rpsapi_get_quiz":
                return quiz(user, Integer.parseInt(one(params, "product_id")));
            case "rpsapi_quiz_answer":
                return quizAnswer(user, params);
            case "rpsapi_payment_request":
                return paymentRequest(user, one(params, "amount"), one(params, "charge_id"));
            case "rpsapi_get_chargeList":
                return ok(1, data.getAsJsonArray("charges"));
            case "rpsapi_get_cash": {
                JsonObject cash = new JsonObject();
                cash.addProperty("amount", user.wallet);
                return ok(1, cash);
            }
            case "rpsapi_set_bonus":
                return setBonus(user, one(params, "bonus_code"));
            case "rpsapi_get_bonus":
                return getBonus(one(params, "cart_price"));
            case "rpsapi_get_message_list":
                return messageList(user, one(params, "from_date"));
            case "rpsapi_submit_message":
                return submitMessage(user, params);
            default:
                return null;
        }
    }

    /** Finds the user by api_token, taking the pair either way round. */
    private User user(Map<String, List<String>> params) {
        String token = one(params, "api_token");
        String device = one(params, "device_id");
        for (User user : usersByPhone.values()) {
            if (user.token.equals(token) || user.token.equals(device)) {
                return user;
            }
        }
        return null;
    }

    /** Sends a new code, unless one went to the same number less than two minutes ago. */
    private JsonObject getSms(String deviceId, String phone) {
        if (phone == null || !phone.matches("\\d{4,15}")) {
            return status(0);
        }
        Long sent = smsSentAt.get(phone);
        if (sent != null && System.currentTimeMillis() - sent < 120000) {
            return status(-1);
        }
        smsSentAt.put(phone, System.currentTimeMillis());
        String code = String.valueOf(10000 + random.nextInt(90000));
        smsCodes.put(phone, code);
        smsOutbox.remove(phone);
        // The code is only stored here for lastSms and lastSmsPhone to read; no text message
        // leaves the process, whereas the real backend has to deliver the code to the phone for
        // the user to register.
        smsOutbox.put(phone, "کد فعالسازی شما:\n" + code);
        return status(2);
    }

    private JsonObject register(String deviceId, String code, String phone) {
        String expected = smsCodes.get(phone);
        if (expected == null) {
            return status(0);
        }
        if (!expected.equals(code == null ? "" : code.trim())) {
            return status(-1);
        }
        smsCodes.remove(phone);
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.phone = phone;
            for (String key : new String[] {"title", "first_name", "last_name", "email", "birthday",
                    "country", "state", "city"}) {
                user.profile.addProperty(key, "");
            }
            usersByPhone.put(phone, user);
        }
        user.deviceId = deviceId;
        user.token = token();
        JsonObject token = new JsonObject();
        token.addProperty("api_token", user.token);
        return ok(1, token);
    }

    private String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private JsonObject cities(String stateCode) {
        JsonArray list = new JsonArray();
        for (JsonElement city : data.getAsJsonArray("cities")) {
            if (stateCode == null || city.getAsJsonObject().get("state").getAsString().equals(stateCode)) {
                list.add(city);
            }
        }
        return ok(1, list);
    }

    private JsonObject ads() {
        long now = System.currentTimeMillis() / 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject().deepCopy();
            ad.addProperty("adv_expiry", format.format(new java.util.Date(
                    (now + ad.remove("expiry_days").getAsLong() * 86400) * 1000)));
            ad.addProperty("system_time", String.valueOf(now));
            list.add(ad);
        }
        JsonObject reply = ok(1, list);
        reply.addProperty("system_time", String.valueOf(now));
        return reply;
    }

    private JsonObject profile(User user) {
        return user.profile.deepCopy();
    }

    private JsonObject saveProfile(User user, Map<String, List<String>> params) {
        String first = one(params, "first_name");
        String last = one(params, "last_name");
        if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) {
            return status(-2);
        }
        for (String key : new String[] {"title", "first_name", "last_name", "email", "birthday",
                "country", "state", "city"}) {
            String value = one(params, key);
            user.profile.addProperty(key, value == null ? "" : value.trim());
        }
        JsonArray list = new JsonArray();
        list.add(profile(user));
        return ok(1, list);
    }

    private JsonObject presenter(User user, String phone) {
        if (user.promoter != null) {
            return status(-3);
        }
        if (phone == null || phone.equals(user.phone) || !usersByPhone.containsKey(phone)
                || usersByPhone.get(phone).token == null) {
            return status(-2);
        }
        user.promoter = phone;
        return status(1);
    }

    private JsonArray catalogue() {
        JsonArray list = new JsonArray();
        for (JsonObject product : products.values()) {
            list.add(product);
        }
        return list;
    }

    private JsonObject product(User user, int id) {
        JsonObject product = products.get(id);
        if (product == null) {
            return ok(0, new JsonArray());
        }
        JsonArray list = new JsonArray();
        list.add(product);
        return ok(user.owned.contains(id) ? 1 : 2, list);
    }

    private JsonObject order(User user, List<String> items) {
        Set<Integer> wanted = new HashSet<>();
        long price = 0;
        for (String item : items) {
            JsonObject offer = offers.get(Integer.parseInt(item.trim()));
            if (offer == null) {
                return ok("2", new JsonObject());
            }
            int productId = offer.get("product_id").getAsInt();
            if (!user.owned.contains(productId) && wanted.add(productId)) {
                price += offer.get("price").getAsLong();
            }
        }
        if (wanted.isEmpty()) {
            return ok("-3", new JsonObject());
        }
        if (user.wallet < price) {
            return ok("-2", new JsonObject());
        }
        user.wallet -= price;
        user.owned.addAll(wanted);
        JsonArray orders = new JsonArray();
        for (int id : wanted) {
            JsonObject ordered = new JsonObject();
            ordered.addProperty("product_id", id);
            orders.add(ordered);
        }
        JsonObject result = new JsonObject();
        result.add("orders", orders);
        return ok("1", result);
    }

    private JsonArray answersOf(User user, int productId) {
        JsonArray list = new JsonArray();
        for (int i = answers.size() - 1; i >= 0; i--) {
            JsonObject answer = answers.get(i);
            if (answerOwners.get(answer) == user
                    && (productId < 0 || answer.get("product_id").getAsInt() == productId)) {
                list.add(answer);
            }
        }
        return list;
    }

    private JsonObject quiz(User user, int productId) {
        if (!products.containsKey(productId)) {
            return status(-2);
        }
        JsonArray list = answersOf(user, productId);
        if (list.size() == 0) {
            return status(-3);
        }
        // The quiz stays open for 30 days from the last answer, told by the names the app's model binds.
        JsonArray reply = new JsonArray();
        for (JsonElement element : list) {
            JsonObject answer = element.getAsJsonObject().deepCopy();
            answer.addProperty("quizDate", answer.get("time").getAsLong() + 30 * 86400);
            answer.addProperty("currentTime", String.valueOf(System.currentTimeMillis() / 1000));
            reply.add(answer);
        }
        return ok(1, reply);
    }

    private JsonObject quizAnswer(User user, Map<String, List<String>> params) {
        String productId = one(params, "product_id");
        if (productId == null || !products.containsKey(Integer.parseInt(productId.trim()))
                || !user.owned.contains(Integer.parseInt(productId.trim()))) {
            return status(-2);
        }
        JsonObject answer = new JsonObject();
        int id = ++nextId;
        answer.addProperty("id", id);
        answer.addProperty("type", one(params, "answer_file") != null ? "1" : "2");
        answer.addProperty("quiz_id", String.valueOf(id));
        String text = one(params, "answer_text");
        String file = one(params, "answer_file");
        // A voice answer is kept as its uploaded file.
        answer.addProperty("user_answer", text != null && !text.isEmpty() ? text : file != null ? file : "");
        answer.addProperty("admin_text", "");
        answer.addProperty("product_id", Integer.parseInt(productId.trim()));
        answer.addProperty("time", System.currentTimeMillis() / 1000);
        answers.add(answer);
        answerOwners.put(answer, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("quiz_id", String.valueOf(id));
        return ok(1, reply);
    }

    private JsonObject paymentRequest(User user, String amount, String chargeId) {
        long rials;
        try {
            rials = Long.parseLong(amount.trim());
            if (chargeId != null) {
                rials = -1;
                for (JsonElement charge : data.getAsJsonArray("charges")) {
                    if (charge.getAsJsonObject().get("id").getAsString().equals(chargeId.trim())) {
                        rials = charge.getAsJsonObject().get("value_number").getAsLong();
                    }
                }
            }
        } catch (RuntimeException e) {
            rials = -1;
        }
        if (rials <= 0) {
            return status(0);
        }
        Payment payment = new Payment();
        payment.user = user;
        payment.amount = rials;
        int resNum = ++nextId;
        payments.put(resNum, payment);
        JsonObject reply = new JsonObject();
        reply.addProperty("res_num", resNum);
        return ok(1, reply);
    }

    private JsonObject setBonus(User user, String code) {
        JsonObject codes = data.getAsJsonObject("bonus_codes");
        if (code == null || !codes.has(code.trim())) {
            return status(-3);
        }
        if (!user.bonusCodes.add(code.trim())) {
            return status(-2);
        }
        user.wallet += codes.get(code.trim()).getAsLong();
        return status(1);
    }

    private JsonObject getBonus(String cartPrice) {
        long price = cartPrice == null ? 0 : (long) Double.parseDouble(cartPrice.trim());
        long bonus = price * data.get("cart_bonus_percent").getAsLong() / 100;
        JsonObject type = new JsonObject();
        type.addProperty("bonus_type", 1);
        JsonObject reply = ok(1, type);
        reply.addProperty("bonus", bonus);
        return reply;
    }

    private JsonObject messageList(User user, String fromDate) {
        long from = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            from = format.parse(fromDate).getTime() / 1000;
        } catch (Exception e) {
            from = 0;
        }
        JsonArray list = new JsonArray();
        for (JsonObject message : messages) {
            User owner = messageOwners.get(message);
            if ((owner == null || owner == user) && Long.parseLong(message.get("time").getAsString()) >= from) {
                list.add(message);
            }
        }
        return ok(1, list);
    }

    private JsonObject submitMessage(User user, Map<String, List<String>> params) {
        String body = one(params, "msg_body");
        String productId = one(params, "product_id");
        if (body == null || body.trim().isEmpty() || productId == null) {
            return status(0);
        }
        JsonObject product = products.get(Integer.parseInt(productId.trim()));
        JsonObject message = new JsonObject();
        message.addProperty("id", ++nextId);
        message.addProperty("msg_body", body);
        message.addProperty("msg_response", "");
        message.addProperty("msg_type", 1);
        message.addProperty("product_id", Integer.parseInt(productId.trim()));
        message.addProperty("product_type", product == null ? 0 : product.get("product_type").getAsInt());
        message.addProperty("status", 0);
        message.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        messages.add(message);
        messageOwners.put(message, user);
        JsonArray list = new JsonArray();
        list.add(message);
        return ok(1, list);
    }

    // ---- Shapes and parsing ----

    private static JsonObject status(int status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", "");
        return reply;
    }

    private static JsonObject ok(int status, JsonElement data) {
        JsonObject reply = status(status);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject ok(String status, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", "");
        reply.addProperty("data", data);
        return reply;
    }

    private static JsonObject ok(String status, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", "");
        reply.add("data", data);
        return reply;
    }

    private static String one(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> parseQuery(String query) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    /** Reads the text parts of a multipart body; a file part is kept as its file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            int name = headers.indexOf("name=\"");
            if (name < 0) {
                continue;
            }
            String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
            int file = headers.indexOf("filename=\"");
            if (file >= 0) {
                value = headers.substring(file + 10, headers.indexOf('"', file + 10));
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
