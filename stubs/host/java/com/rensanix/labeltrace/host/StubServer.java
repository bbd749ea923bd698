/*
 * Each route wraps its handler so that an exception becomes a 500 JSON reply and the exchange is
 * always closed. Login needs an earlier captcha and SMS code: the username and password are
 * RSA-decrypted with the private half of the key that publicKey serves, the captcha entry is
 * removed on every attempt that names it, and the SMS code is removed only after a successful
 * login. Identify splits the uploaded image into a QR area and a 300-pixel gravure strip on the
 * right. It scores the uploaded fibre grid by cosine similarity against the label's segments,
 * rasterised into the same grid. Trace replies count queries per label code in memory.
 */
package com.rensanix.labeltrace.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ksust.opencv.OpenCVUtil;
import com.rensanix.labeltrace.network.ApiFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Stand-in for the LabelTrace backend: one HTTP server on 127.0.0.1 answering every call of
 * ApiFactory's service under /zuul/. It makes an RSA key pair at start, issues captchas and SMS
 * codes (printed to this console, as the captcha renderer and SMS gateway are stand-ins), logs in
 * with them, and identifies and traces labels from labels.json beside it. Identify, crown and
 * trace calls need a bearer token that login issued. Start it alone with
 * mvn -q test-compile exec:java (see the README); port from the first argument, 8090 by default.
 */
public class StubServer {

    /**
     * Sharpness (variance of the Laplacian) a gravure must reach to pass.
     */
    private static final double GRAVURE_SHARPNESS = 30;
    private static final int GRAVURE_WIDTH = 300;

    private final HttpServer http;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Label> labels = new HashMap<>();
    private final Map<String, Integer> queryCounts = new ConcurrentHashMap<>();
    private volatile String lastCaptchaCode;

    /**
     * One registered label; fibres are segments x1, y1, x2, y2 in the fibre area.
     */
    static class Label {
        String code;
        String codeTop;
        String codeBottom;
        String name;
        String package_ent;
        String bar_code;
        String tx_hash;
        String time;
        List<String> product;
        List<int[]> fibres;
    }

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    public StubServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        try (InputStreamReader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/labels.json"), StandardCharsets.UTF_8)) {
            List<Label> list = gson.fromJson(reader, new TypeToken<List<Label>>() { }.getType());
            for (Label label : list) {
                labels.put(label.code, label);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("auth/publicKey", this::publicKey);
        route("auth/captcha", this::captcha);
        route("auth/smsCode", this::smsCode);
        route("auth/login", this::login);
        route("label/identify", this::identify);
        route("label/identifyCrown", this::identifyCrown);
        route("trace/qrCodeTrace", this::qrCodeTrace);
        http.start();
    }

    /**
     * Starts on a free port and points the app at it (ApiFactory.SERVER_PROPERTY).
     */
    public static StubServer startForApp() throws Exception {
        StubServer server = new StubServer(0);
        System.setProperty(ApiFactory.SERVER_PROPERTY, server.url());
        return server;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("LabelTrace stand-in server on " + server.url() + " (-Dlabeltrace.server=" + server.url() + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String lastCaptchaCode() {
        return lastCaptchaCode;
    }

    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * A new access token, as login issues it.
     */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    public void stop() {
        http.stop(0);
    }

    private void route(String path, Handler handler) {
        http.createContext("/zuul/" + path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                JsonObject error = new JsonObject();
                error.addProperty("error", "server_error");
                error.addProperty("message", String.valueOf(e.getMessage()));
                send(exchange, 500, error);
            } finally {
                exchange.close();
            }
        });
    }

    private void publicKey(HttpExchange exchange) throws IOException {
        JsonObject reply = status(0, "");
        reply.addProperty("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        send(exchange, 200, reply);
    }

    private void captcha(HttpExchange exchange) throws IOException {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        String id = UUID.randomUUID().toString();
        captchas.put(id, code.toString());
        lastCaptchaCode = code.toString();
        System.out.println("[stand-in server] captcha " + id + ": " + code);
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 120, 40);
        try {
            graphics.setColor(Color.BLACK);
            graphics.drawString(code.toString(), 30, 26);
        } catch (Throwable noFonts) {
            // a machine without fonts gets the plain image; the code is on the console
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject reply = status(0, "");
        reply.addProperty("id", id);
        reply.addProperty("pic", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        send(exchange, 200, reply);
    }

    private void smsCode(HttpExchange exchange) throws IOException {
        String phone = form(exchange).get("phoneNumber");
        if (phone == null || !phone.matches("\\d{11}")) {
            send(exchange, 200, status(1, "手机号格式错误"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        send(exchange, 200, status(0, "发送成功"));
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String phone;
        String smsCode;
        try {
            phone = decrypt(form.get("username"));
            smsCode = decrypt(form.get("password"));
        } catch (Exception e) {
            send(exchange, 400, error("invalid_request", "用户名或密码无法解密"));
            return;
        }
        String captchaId = form.get("captchaId");
        String captcha = captchaId == null ? null : captchas.remove(captchaId);
        if (captcha == null || !captcha.equalsIgnoreCase(form.get("captchaCode"))) {
            send(exchange, 400, error("invalid_captcha", "图片验证码错误"));
            return;
        }
        if (!smsCode.equals(smsCodes.get(phone))) {
            send(exchange, 400, error("invalid_grant", "短信验证码错误"));
            return;
        }
        smsCodes.remove(phone);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", issueToken());
        reply.addProperty("refresh_token", UUID.randomUUID().toString());
        reply.addProperty("token_type", "bearer");
        send(exchange, 200, reply);
    }

    private void identify(HttpExchange exchange) throws Exception {
        if (!authorized(exchange)) {
            return;
        }
        Map<String, byte[]> parts = multipart(exchange);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(parts.get("qrImg")));
        int qrWidth = image.getWidth() - GRAVURE_WIDTH;
        String code;
        try {
            int[] pixels = image.getRGB(0, 0, qrWidth, image.getHeight(), null, 0, qrWidth);
            RGBLuminanceSource source = new RGBLuminanceSource(qrWidth, image.getHeight(), pixels);
            code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            send(exchange, 200, status(4, "二维码识别失败"));
            return;
        }
        String[] values = new String(parts.get("feature"), StandardCharsets.UTF_8).split(",");
        double[] feature = new double[values.length];
        int fibreCells = 0;
        for (int i = 0; i < values.length; i++) {
            feature[i] = Double.parseDouble(values[i].trim());
            fibreCells += feature[i] > 0 ? 1 : 0;
        }
        Label label = labels.get(code);
        double sharpness = laplacianVariance(image.getSubimage(qrWidth, 0, GRAVURE_WIDTH, Math.min(200, image.getHeight())));
        JsonObject reply = status(label == null ? 1 : 0, label == null ? "不存在此二维码" : "success");
        reply.addProperty("qrCode", code);
        reply.addProperty("score", label == null ? 0 : cosine(feature, registeredFeature(label, feature.length)));
        reply.addProperty("gravure", sharpness >= GRAVURE_SHARPNESS ? "1" : "0");
        reply.addProperty("fibreSilkCount", fibreCells);
        send(exchange, 200, reply);
    }

    private void identifyCrown(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        Map<String, String> form = form(exchange);
        Label label = labels.get(form.get("grcCode"));
        String top = form.get("codeTop");
        String bottom = form.get("codeBottom");
        if (label == null) {
            send(exchange, 200, status(1, "不存在此二维码"));
        } else if (top == null || bottom == null || !top.matches("[A-Z0-9]{10}") || !bottom.matches("[A-Z0-9]{10}")) {
            send(exchange, 200, status(3, "冠字号不完整"));
        } else if (!top.equals(label.codeTop) || !bottom.equals(label.codeBottom)) {
            send(exchange, 200, status(2, "冠字号不匹配"));
        } else {
            send(exchange, 200, status(0, "鉴伪成功"));
        }
    }

    private void qrCodeTrace(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        Label label = labels.get(form(exchange).get("qrcCode"));
        JsonObject reply = new JsonObject();
        if (label == null) {
            reply.addProperty("code", "NOT_FOUND");
            reply.addProperty("msg", "未查询到溯源信息");
            send(exchange, 200, reply);
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", label.name);
        info.addProperty("package_ent", label.package_ent);
        info.addProperty("query_count", queryCounts.merge(label.code, 1, Integer::sum));
        JsonObject trace = new JsonObject();
        trace.addProperty("bar_code", label.bar_code);
        trace.addProperty("tx_hash", label.tx_hash);
        trace.addProperty("time", label.time);
        trace.add("product", gson.toJsonTree(label.product));
        JsonArray list = new JsonArray();
        list.add(trace);
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.add("list", list);
        reply.addProperty("code", "SUCCESS");
        reply.add("data", data);
        send(exchange, 200, reply);
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7))) {
            return true;
        }
        send(exchange, 401, error("unauthorized", "未登录或登录已过期"));
        return false;
    }

    private String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /**
     * The label's fibre segments sampled every half pixel into the same grid as the uploaded
     * feature.
     */
    private static double[] registeredFeature(Label label, int length) {
        double[] feature = new double[length];
        double cellWidth = ShadowCaffeMobile.FIBRE_WIDTH / (double) ShadowCaffeMobile.GRID_COLUMNS;
        double cellHeight = ShadowCaffeMobile.FIBRE_HEIGHT / (double) ShadowCaffeMobile.GRID_ROWS;
        for (int[] s : label.fibres) {
            int steps = (int) (2 * Math.hypot(s[2] - s[0], s[3] - s[1]));
            for (int i = 0; i <= steps; i++) {
                double x = s[0] + (s[2] - s[0]) * i / (double) steps;
                double y = s[1] + (s[3] - s[1]) * i / (double) steps;
                int cell = (int) (y / cellHeight) * ShadowCaffeMobile.GRID_COLUMNS + (int) (x / cellWidth);
                if (cell >= 0 && cell < length) {
                    feature[cell]++;
                }
            }
        }
        return feature;
    }

    private static float cosine(double[] a, double[] b) {
        double dot = 0;
        double normA = 0;
        double normB = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            normA += a[i] * a[i];
            normB += b[i] * b[i];
        }
        return normA == 0 || normB == 0 ? 0 : (float) (dot / Math.sqrt(normA * normB));
    }

    /**
     * Sharpness as the app's gravure check measures it.
     */
    private static double laplacianVariance(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] grey = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                grey[y * width + x] = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
            }
        }
        return OpenCVUtil.laplacianVariance(grey, width, height);
    }

    /**
     * The fields of a JSON object body.
     */
    private Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() { }.getType());
        return form == null ? new HashMap<>() : form;
    }

    /**
     * The parts of a multipart/form-data body by name.
     */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = ("\r\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headers = start + boundary.length + 2;
            int next = indexOf(body, boundary, headers);
            if (next < 0) {
                break;
            }
            String part = new String(body, headers, next - headers, StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            parts.put(name, part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject error(String error, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("message", message);
        return reply;
    }

    private static void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
