// Stand-in for the payment server that HttpManager calls: speaks its encrypted, signed protocol on 127.0.0.1.
package com.welmenix.pbpspay.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests: POST, headers clentid=101, type=0, trantm=HHmmss, timeStamp, signature = SHA-256 hex of
 * (body + timeStamp); body = Base64(AES/ECB/PKCS5(json)) with key MD5("101" + trantm).
 * Answers: headers type=0, clentid, trantm; body encrypted the same way with MD5(clentid + trantm);
 * json {flag, h_resCode, msg, ...}, flag "0000000" = success, "MA-000001" = bad request or signature.
 * Services: /pay/getPayToken -> {token, auth}; /pay/queryWxPayStatus and /pay/queryPayResult with
 * {orderNo} -> {orderNo, payStatus}: "0" unpaid (every order unless marked), "1" paid, "2" refunded.
 */
public class PayServer {
    public static final String CLIENT_ID = "201";

    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final AtomicInteger tokens = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer server;
    private volatile Next next;
    /** Headers of the last request. */
    public volatile Headers lastHeaders;

    /** Starts on port (0 = any free port) and returns the port it listens on. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void markPaid(String orderNo) {
        markStatus(orderNo, "1");
    }

    public void markStatus(String orderNo, String payStatus) {
        orders.put(orderNo, payStatus);
    }

    /**
     * Makes the next answer: after delayMillis, HTTP status (200 = a protocol answer), with flag
     * (null = the served answer) and a Set-Cookie header (null = none).
     */
    public void answerNext(int status, String flag, String setCookie, long delayMillis) {
        next = new Next(status, flag, setCookie, delayMillis);
    }

    private static class Next {
        final int status;
        final String flag;
        final String setCookie;
        final long delayMillis;

        Next(int status, String flag, String setCookie, long delayMillis) {
            this.status = status;
            this.flag = flag;
            this.setCookie = setCookie;
            this.delayMillis = delayMillis;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Next override = next;
        next = null;
        Headers h = exchange.getRequestHeaders();
        lastHeaders = h;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        try {
            if (!"101".equals(h.getFirst("clentid")) || !"0".equals(h.getFirst("type"))
                    || !hex(digest("SHA-256", body + h.getFirst("timeStamp"))).equals(h.getFirst("signature"))) {
                throw new SecurityException("bad signature");
            }
            JsonObject req = JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE,
                    digest("MD5", "101" + h.getFirst("trantm")), Base64.getDecoder().decode(body)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            answer = serve(exchange.getRequestURI().getPath(), req);
        } catch (Exception e) {
            answer = answer("MA-000001", "报文校验失败");
        }
        if (override != null) {
            try {
                Thread.sleep(override.delayMillis);
            } catch (InterruptedException e) {
                return;
            }
            if (override.flag != null) {
                answer = answer(override.flag, "错误" + override.flag);
            }
            if (override.setCookie != null) {
                exchange.getResponseHeaders().set("Set-Cookie", override.setCookie);
            }
            if (override.status != 200) {
                exchange.sendResponseHeaders(override.status, -1);
                exchange.close();
                return;
            }
        }
        String trantm = new SimpleDateFormat("HHmmss").format(new Date());
        byte[] out;
        try {
            out = Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, digest("MD5", CLIENT_ID + trantm),
                    answer.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        Headers rh = exchange.getResponseHeaders();
        rh.set("type", "0");
        rh.set("clentid", CLIENT_ID);
        rh.set("trantm", trantm);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject serve(String path, JsonObject req) {
        JsonObject answer = answer("0000000", "success");
        answer.addProperty("h_resCode", "10001");
        if (path.equals("/pay/getPayToken")) {
            int n = tokens.incrementAndGet();
            answer.addProperty("token", "TK" + n);
            answer.addProperty("auth", "AU" + n);
        } else if (path.equals("/pay/queryWxPayStatus") || path.equals("/pay/queryPayResult")) {
            String orderNo = req.has("orderNo") ? req.get("orderNo").getAsString() : "";
            answer.addProperty("orderNo", orderNo);
            answer.addProperty("payStatus", orders.getOrDefault(orderNo, "0"));
        } else {
            answer = answer("MA-000404", "未知服务");
        }
        return answer;
    }

    private static JsonObject answer(String flag, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("h_resCode", flag);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static byte[] digest(String algorithm, String text) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
