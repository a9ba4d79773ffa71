// Stand-in for the security gateway (NetManage's BASE_URL), which can't be had here: a small working server on
// 127.0.0.1 for the paths the app calls. It issues secret keys, decrypts and stores assets, binds privacy numbers
// and finds assets, each answer {"success", "data"} and a "code" when it fails.
// Run: mvn -B -q compile exec:java -Dexec.mainClass=gateway.SecurityGateway -Dexec.args=<port>
package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGateway {
    public static final int BAD_SIGN = 4001;
    public static final int UNKNOWN_UID = 4002;
    public static final int BAD_CIPHER = 4003;
    public static final int UNKNOWN_ASSET = 4004;
    public static final int BAD_REQUEST = 4005;
    private static final int KEY_TTL = 30 * 60 * 1000;
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** The secret key issued to each uid. */
    public final Map<String, String> keys = new HashMap<>();
    private final Map<String, String> assetValues = new HashMap<>();
    private final Map<String, String> assetKeys = new HashMap<>();
    /** Each privacy number: the asset ids bound to it and until when. */
    private final Map<String, List<String>> numberAssets = new HashMap<>();
    private final Map<String, Long> numberExpiry = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public SecurityGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving; returns the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new SecurityGateway(Integer.parseInt(args[0])).start();
        System.out.println("security gateway at http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        synchronized (this) {
            if (path.equals("/system/timestamp")) {
                reply = ok(new JsonPrimitive(System.currentTimeMillis()));
            } else if (!md5(exchange.getRequestHeaders().getFirst("timestamp") + body)
                    .equals(exchange.getRequestHeaders().getFirst("sign"))) {
                reply = fail(BAD_SIGN, "wrong sign");
            } else {
                reply = post(path, JsonParser.parseString(body).getAsJsonObject());
            }
        }
        System.out.println("gateway " + path + " " + body + " -> " + reply);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject post(String path, JsonObject request) {
        switch (path) {
            case "/security/v2/get/cipher":
                return issueKey(text(request, "uid"));
            case "/security/save":
                return save(request);
            case "/security/get/privacy":
                return bindPrivacyNumber(request);
            case "/security/find/id":
                String value = assetValues.get(text(request, "assetId"));
                return value == null ? fail(UNKNOWN_ASSET, "unknown asset") : ok(new JsonPrimitive(mask(value)));
            default:
                return fail(BAD_REQUEST, "unknown path " + path);
        }
    }

    private JsonObject issueKey(String uid) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        keys.put(uid, key.toString());
        JsonObject data = new JsonObject();
        data.addProperty("cipher", key.toString());
        data.addProperty("ttl", KEY_TTL);
        return ok(data);
    }

    private JsonObject save(JsonObject request) {
        String key = keys.get(text(request, "uid"));
        if (key == null) {
            return fail(UNKNOWN_UID, "no secret key for this uid");
        }
        String value;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(text(request, "cipher")));
            value = new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return fail(BAD_CIPHER, "cipher does not decrypt");
        }
        String assetId = String.valueOf(assetValues.size() + 1);
        assetValues.put(assetId, value);
        JsonElement operation = request.get("operationBean");
        assetKeys.put(assetId, operation == null ? "" : text(operation.getAsJsonObject(), "assetKey"));
        return ok(new JsonPrimitive(assetId));
    }

    private JsonObject bindPrivacyNumber(JsonObject request) {
        List<String> assets = new ArrayList<>();
        assets.add(text(request, "targetAssetId"));
        if ("DOUBLE".equals(text(request, "privacyEnum"))) {
            assets.add(text(request, "assetId"));
        } else if (!"SINGLE".equals(text(request, "privacyEnum"))) {
            return fail(BAD_REQUEST, "privacyEnum is SINGLE or DOUBLE");
        }
        if (!assetValues.keySet().containsAll(assets)) {
            return fail(UNKNOWN_ASSET, "unknown asset");
        }
        long expiry;
        try {
            expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(request, "expireTime")).getTime();
        } catch (Exception e) {
            return fail(BAD_REQUEST, "expireTime is yyyy-MM-dd HH:mm:ss");
        }
        long now = System.currentTimeMillis();
        numberExpiry.values().removeIf(until -> until < now);
        numberAssets.keySet().retainAll(numberExpiry.keySet());
        String number;
        do {
            number = String.format("170%08d", random.nextInt(100_000_000));
        } while (numberExpiry.containsKey(number));
        numberAssets.put(number, assets);
        numberExpiry.put(number, expiry);
        return ok(new JsonPrimitive(number));
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String mask(String value) {
        return value.length() <= 7 ? "*".repeat(value.length())
                : value.substring(0, 3) + "*".repeat(value.length() - 7) + value.substring(value.length() - 4);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("code", code);
        reply.addProperty("data", message);
        return reply;
    }
}
