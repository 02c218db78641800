/*
 * StubServer: stands in, on this machine, for the outside servers awesome-admin calls. Run it from the
 * project's root with `java stubs/StubServer.java` (JDK classes only). The program's JVM finds it through
 * -Djdk.net.hosts.file=stubs/hosts and trusts its self-signed certificate through
 * -Djavax.net.ssl.trustStore=stubs/truststore.p12 (password changeit; also this server's key store).
 * TLS on 443 and plain HTTP on 80 answer the same paths:
 * - WeChat sign-in (api.weixin.qq.com): /cgi-bin/token, /cgi-bin/ticket/getticket, /sns/jscode2session,
 *   /sns/oauth2/access_token, /sns/userinfo. Openid and session key are derived from the app id and the code,
 *   so the same code gives the same user; a missing code gets WeChat's error answer.
 * - WeChat pay (api.mch.weixin.qq.com): /pay/unifiedorder checks the MD5 sign with the merchant key
 *   (-DmchKey=..., default the program's wx.pay.mch-key) and answers a prepay id, signed. Nothing is ever paid.
 * - Aliyun SMS (dysmsapi.aliyuncs.com): SendSms appends phone and TemplateParam (the code) to stubs/outbox.txt
 *   (also served at GET /outbox) and answers Code OK.
 * - AMap /v3/config/district (honouring subdistrict) and the QQ map /ws/district/v1/list, both from
 *   stubs/districts.tsv.
 * - /avatar/NAME.png: a small image for avatar URLs.
 * Plain HTTP on 127.0.0.1:9000 (-DossPort) stands in for Aliyun OSS (aliyun.oss-end-point, path style):
 * PUT /bucket/key stores the bytes under stubs/oss/, GET /bucket/key gives them back.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {
    static final Path DIR = Path.of("stubs");
    static final String MCH_KEY = System.getProperty("mchKey", "YOUR_MCH_KEY_OF_32_CHARACTERS__");
    static final List<String> LEVELS = List.of("country", "province", "city", "district", "street");
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    static District root;

    record District(String level, String adcode, String name, String center, String citycode, List<District> kids) {
    }

    public static void main(String[] args) throws Exception {
        Deque<District> stack = new ArrayDeque<>();
        for (String line : Files.readAllLines(DIR.resolve("districts.tsv"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            District d = new District(f[0], f[1], f[2], f[3], f[4], new ArrayList<>());
            while (!stack.isEmpty() && LEVELS.indexOf(stack.peek().level()) >= LEVELS.indexOf(d.level())) {
                stack.pop();
            }
            if (stack.isEmpty()) {
                root = d;
            } else {
                stack.peek().kids().add(d);
            }
            stack.push(d);
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("truststore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int ossPort = Integer.getInteger("ossPort", 9000);
        HttpServer oss = HttpServer.create(new InetSocketAddress("127.0.0.1", ossPort), 0);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        oss.createContext("/", StubServer::oss);
        http.createContext("/", StubServer::api);
        https.createContext("/", StubServer::api);
        for (HttpServer server : List.of(oss, http, https)) {
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("StubServer: https 443, http 80, oss http " + ossPort);
    }

    static void api(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path);
            // Aliyun checks the Signature and AccessKeyId of each request and rejects a badly
            // signed call, but this stub checks neither. It also sends no message: it only writes
            // a line to the outbox file.
            if ("SendSms".equals(q.get("Action"))) {
                String line = LocalDateTime.now() + " " + q.get("PhoneNumbers") + " " + q.get("SignName") + " "
                        + q.get("TemplateCode") + " " + q.get("TemplateParam") + "\n";
                synchronized (StubServer.class) {
                    Files.writeString(DIR.resolve("outbox.txt"), line, StandardOpenOption.CREATE,
                            StandardOpenOption.APPEND);
                }
                json(ex, "{\"Message\":\"OK\",\"RequestId\":\"" + UUID.randomUUID() + "\",\"BizId\":\""
                        + hash("biz:" + line).substring(0, 20) + "\",\"Code\":\"OK\"}");
            } else if (path.equals("/outbox")) {
                Path outbox = DIR.resolve("outbox.txt");
                send(ex, 200, "text/plain; charset=utf-8", Files.exists(outbox) ? Files.readAllBytes(outbox) : new byte[0]);
            } else if (path.equals("/cgi-bin/token")) {
                // WeChat checks the appid and secret against the registered app, but this stub
                // gives a token for any appid and secret pair.
                if (missing(q.get("appid")) || missing(q.get("secret"))) {
                    json(ex, wxError(41002, "appid or secret missing"));
                } else {
                    String token = hash("token:" + q.get("appid") + ":" + q.get("secret") + ":" + System.nanoTime());
                    // Tokens stay valid for as long as this process runs. WeChat's tokens expire
                    // after the 7200 seconds given in expires_in.
                    TOKENS.add(token);
                    json(ex, "{\"access_token\":\"" + token + "\",\"expires_in\":7200}");
                }
            } else if (path.equals("/cgi-bin/ticket/getticket")) {
                String token = q.get("access_token");
                json(ex, !TOKENS.contains(token) ? wxError(40001, "invalid credential")
                        : "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"" + hash("ticket:" + token) + "\",\"expires_in\":7200}");
            } else if (path.equals("/sns/jscode2session")) {
                // WeChat accepts a js_code only once and rejects a wrong app secret. This stub
                // accepts the same code any number of times and never looks at the secret.
                String code = q.get("js_code");
                byte[] key = MessageDigest.getInstance("SHA-256").digest(("session:" + q.get("appid") + ":" + code)
                        .getBytes(StandardCharsets.UTF_8));
                json(ex, missing(code) ? wxError(41008, "missing code") : "{\"openid\":\"" + openid(q.get("appid"), code)
                        + "\",\"session_key\":\"" + Base64.getEncoder().encodeToString(Arrays.copyOf(key, 16)) + "\"}");
            } else if (path.equals("/sns/oauth2/access_token")) {
                // This stub accepts the same OAuth code again and again, while WeChat takes each
                // code once. It also ignores the secret parameter.
                String code = q.get("code");
                String openid = openid(q.get("appid"), code);
                json(ex, missing(code) ? wxError(41008, "missing code") : "{\"access_token\":\"" + hash("oauth:" + openid)
                        + "\",\"expires_in\":7200,\"refresh_token\":\"" + hash("refresh:" + openid) + "\",\"openid\":\""
                        + openid + "\",\"scope\":\"snsapi_userinfo\"}");
            } else if (path.equals("/sns/userinfo")) {
                // Every user gets the same sex, city, province and country here, and only the
                // openid, nickname suffix and avatar URL vary. WeChat returns each user's own
                // profile.
                String openid = q.get("openid");
                json(ex, missing(openid) || !hash("oauth:" + openid).equals(q.get("access_token"))
                        ? wxError(40001, "invalid credential")
                        : "{\"openid\":\"" + openid + "\",\"nickname\":\"微信用户" + openid.substring(openid.length() - 4)
                        + "\",\"sex\":1,\"language\":\"zh_CN\",\"city\":\"杭州\",\"province\":\"浙江\",\"country\":\"中国\","
                        + "\"headimgurl\":\"http://localhost/avatar/" + openid + ".png\",\"privilege\":[]}");
            } else if (path.equals("/pay/unifiedorder")) {
                Map<String, String> order = xml(body);
                Map<String, String> r = new TreeMap<>();
                // This stub checks only the signature, and always as MD5, whatever sign_type says.
                // WeChat pay also accepts HMAC-SHA256 and rejects unknown merchants and orders
                // with required fields missing.
                if (!sign(order).equals(order.get("sign"))) {
                    r.put("return_code", "FAIL");
                    r.put("return_msg", "签名错误");
                } else {
                    r.put("return_code", "SUCCESS");
                    r.put("return_msg", "OK");
                    r.put("appid", order.get("appid"));
                    r.put("mch_id", order.get("mch_id"));
                    r.put("nonce_str", hash("nonce:" + System.nanoTime()).substring(0, 32));
                    r.put("result_code", "SUCCESS");
                    r.put("trade_type", order.get("trade_type"));
                    r.put("prepay_id", "wx" + hash("prepay:" + order.get("mch_id") + ":" + order.get("out_trade_no")).substring(0, 34));
                    r.put("sign", sign(r));
                }
                send(ex, 200, "text/xml; charset=utf-8", r.entrySet().stream().map(e -> "<" + e.getKey() + "><![CDATA["
                        + e.getValue() + "]]></" + e.getKey() + ">").collect(Collectors.joining("", "<xml>", "</xml>"))
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v3/config/district")) {
                int depth = q.containsKey("subdistrict") ? Integer.parseInt(q.get("subdistrict")) : 1;
                // This stub ignores the keywords and key parameters and always answers the whole
                // tree from districts.tsv. AMap checks the key and returns the district that
                // keywords names.
                json(ex, "{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\",\"count\":\"1\",\"districts\":["
                        + amap(root, depth) + "]}");
            } else if (path.equals("/ws/district/v1/list")) {
                List<District> provinces = root.kids();
                List<District> cities = provinces.stream().flatMap(d -> d.kids().stream()).collect(Collectors.toList());
                List<District> districts = cities.stream().flatMap(d -> d.kids().stream()).collect(Collectors.toList());
                // The QQ map service requires a key, but this stub checks none and always returns
                // the full three-level list.
                json(ex, "{\"status\":0,\"message\":\"query ok\",\"result\":[" + qq(provinces, cities) + ","
                        + qq(cities, districts) + "," + qq(districts, List.of()) + "]}");
            } else if (path.startsWith("/avatar/")) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(path.hashCode()));
                g.fillRect(0, 0, 64, 64);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                send(ex, 200, "image/png", out.toByteArray());
            } else {
                send(ex, 404, "text/plain", ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void oss(HttpExchange ex) throws IOException {
        Path base = DIR.resolve("oss").toAbsolutePath();
        Path file = base.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        System.out.println("OSS " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        byte[] body = ex.getRequestBody().readAllBytes();
        // Aliyun OSS rejects unsigned requests to a private bucket and PUTs to a bucket that does
        // not exist. This stub checks no Authorization header, and any first path segment works as
        // a bucket.
        if (!file.startsWith(base) || file.getNameCount() < base.getNameCount() + 2) {
            send(ex, 400, "application/xml", "<Error><Code>InvalidObjectName</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("PUT")) {
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            ex.getResponseHeaders().set("ETag", "\"" + hex("MD5", body).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            send(ex, 200, "application/xml", new byte[0]);
        } else if (ex.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
            String type = Files.probeContentType(file);
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
        } else {
            send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String amap(District d, int depth) {
        String kids = depth <= 0 ? "" : d.kids().stream().map(k -> amap(k, depth - 1)).collect(Collectors.joining(","));
        return "{\"citycode\":" + (d.citycode().equals("-") ? "[]" : "\"" + d.citycode() + "\"") + ",\"adcode\":\""
                + d.adcode() + "\",\"name\":\"" + d.name() + "\",\"center\":\"" + d.center() + "\",\"level\":\""
                + d.level() + "\",\"districts\":[" + kids + "]}";
    }

    /**
     * One level of the QQ map list; cidx gives the first and last index of an item's children in the next level.
     */
    static String qq(List<District> level, List<District> next) {
        return level.stream().map(d -> {
            String[] c = d.center().split(",");
            String cidx = d.kids().isEmpty() ? "" : ",\"cidx\":[" + next.indexOf(d.kids().get(0)) + ","
                    + next.indexOf(d.kids().get(d.kids().size() - 1)) + "]";
            return "{\"id\":\"" + d.adcode() + "\",\"name\":\"" + d.name() + "\",\"fullname\":\"" + d.name()
                    + "\",\"location\":{\"lat\":" + c[1] + ",\"lng\":" + c[0] + "}" + cidx + "}";
        }).collect(Collectors.joining(",", "[", "]"));
    }

    static String sign(Map<String, String> m) {
        String s = new TreeMap<>(m).entrySet().stream()
                .filter(e -> !e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        return hex("MD5", (s + "&key=" + MCH_KEY).getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    static Map<String, String> xml(byte[] body) throws Exception {
        Map<String, String> m = new HashMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body))
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                m.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
            }
        }
        return m;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /**
     * The SDK formats a missing code as the text "null".
     */
    static boolean missing(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    static String openid(String appid, String code) {
        return "o" + hash("openid:" + appid + ":" + code).substring(0, 27);
    }

    static String wxError(int code, String msg) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
    }

    static String hash(String s) {
        return hex("SHA-256", s.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(String algorithm, byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
