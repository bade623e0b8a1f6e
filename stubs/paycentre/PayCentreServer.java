/*
 * A plain stand-in for the payment server, used by the example and the tests. It is a small
 * billing service on 127.0.0.1: it keeps balances, orders and captcha sessions in memory and
 * answers every request from the request and that state. A session is the PCSID cookie that the
 * captcha image sets; a correct check verifies it, and a preload request asked for the captcha is
 * answered only under a verified session. Balances start at "0.00" and no order
 * is paid: only a test's own call (setBalance, markPaid, askCaptchaOnce) changes that.
 */
package paycentre;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PayCentreServer {

    private static final String PATH = "/pay/sdk_pay_notify.php";
    private static final String PAGE = "/pay/web_pay.php";
    private static final String CONFIG_FILE = "stubs/pay_config.json";
    private static final List<String> WEB_TYPES = Arrays.asList("72", "73", "74", "75", "76", "222", "710");
    private static final List<String> PRELOAD = Arrays.asList("amount", "api", "exchange");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Random random = new SecureRandom();

    private final Map<String, String> balances = new HashMap<String, String>();
    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private final Set<String> paid = new HashSet<String>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();
    private volatile boolean down;
    private boolean captchaNext;
    private String captchaCode;
    private final Map<String, String> sessionCodes = new HashMap<String, String>();
    private final Set<String> verified = new HashSet<String>();
    private String lastOrder;
    private int counter;

    private PayCentreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "pay-centre");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    if (down) {
                        send(ex, 503, "text/plain; charset=utf-8", utf8("down"));
                        return;
                    }
                    serve(ex);
                } catch (RuntimeException e) {
                    send(ex, 500, "text/plain; charset=utf-8", utf8("server error: " + e));
                } finally {
                    ex.close();
                }
            }
        };
        server.createContext(PATH, handler);
        server.createContext(PAGE, handler);
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static PayCentreServer start() throws IOException {
        PayCentreServer s = new PayCentreServer();
        s.server.start();
        return s;
    }

    /** The base every SDK URL is built on: DOMAIN + "ac=...". */
    public String getDomain() {
        return base() + PATH + "?";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** While down, every request answers 503, as a server that can't be reached. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public synchronized void setBalance(String uid, String amount) {
        balances.put(uid, money(new BigDecimal(amount)));
    }

    public synchronized void markPaid(String order) {
        paid.add(order);
    }

    /**
     * The next preload request (ac amount, api or exchange) answers request_unusual, and so does
     * each one after it until one comes under a verified session.
     */
    public synchronized void askCaptchaOnce() {
        captchaNext = true;
    }

    /** Ends what askCaptchaOnce asked, as a request under a verified session does. */
    public synchronized void clearCaptcha() {
        captchaNext = false;
    }

    public synchronized String getCaptchaCode() {
        return captchaCode;
    }

    /** Params of the last request with that ac (the page's under "web_pay"), or null. */
    public synchronized Map<String, String> lastParams(String ac) {
        Map<String, String> p = lastParams.get(ac);
        return p == null ? null : new HashMap<String, String>(p);
    }

    /** The last order id made by ac=api or ac=exchange. */
    public synchronized String lastOrder() {
        return lastOrder;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String ac = p.get("ac");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        if (PAGE.equals(ex.getRequestURI().getPath())) {
            record("web_pay", p);
            String html = page(p.get("order"));
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                    utf8(html == null ? "<html><body>no such order</body></html>" : html));
            return;
        }
        record(ac, p);
        String sid = session(ex);
        if ("captcha".equals(ac)) {
            if (sid == null) {
                sid = Long.toHexString(random.nextLong());
                ex.getResponseHeaders().add("Set-Cookie", "PCSID=" + sid + "; Path=/");
            }
            send(ex, 200, "image/png", captcha(sid));
        } else {
            send(ex, 200, "application/json; charset=utf-8", utf8(answer(ac, p, sid)));
        }
    }

    private synchronized void record(String ac, Map<String, String> p) {
        lastParams.put(ac, p);
    }

    private synchronized String answer(String ac, Map<String, String> p, String sid) throws IOException {
        if (PRELOAD.contains(ac) && captchaNext) {
            if (!verified.contains(sid)) {
                return "{\"stat\":\"request_unusual\",\"msg\":\"请输入验证码后继续\"}";
            }
            captchaNext = false;
        }
        if ("paycon".equals(ac)) {
            File f = new File(CONFIG_FILE);
            if (!f.isFile()) {
                return error("no pay config at " + f.getAbsolutePath());
            }
            String config = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            return "{\"stat\":\"success\",\"version\":\"3\",\"pay_config\":" + q(config) + "}";
        } else if ("amount".equals(ac)) {
            return "{\"stat\":\"success\",\"amount\":{\"u_avallable_amount\":" + q(balance(p.get("uid"))) + "}}";
        } else if ("api".equals(ac) || "exchange".equals(ac)) {
            String err = missing(p);
            return err != null ? err : "api".equals(ac) ? api(p) : exchange(p);
        } else if ("display".equals(ac)) {
            return display(p.containsKey("order") ? p.get("order") : p.get("porder"));
        } else if ("checkcap".equals(ac)) {
            String given = p.get("captcha");
            String code = sessionCodes.get(sid);
            if (code != null && given != null && code.equalsIgnoreCase(given.trim())) {
                verified.add(sid);
                return "{\"stat\":\"success\"}";
            }
            return "{\"stat\":\"captcha_error\",\"msg\":\"验证码错误\"}";
        }
        return error("unknown ac: " + ac);
    }

    /** Null when uid, token and a positive pay_money are all given, else the error answer. */
    private String missing(Map<String, String> p) {
        for (String k : new String[] {"uid", "token", "pay_money"}) {
            if (p.get(k) == null || p.get(k).trim().length() == 0) {
                return error("missing " + k);
            }
        }
        String m = p.get("pay_money").trim();
        boolean ok = m.matches("\\d+(\\.\\d{1,2})?") && new BigDecimal(m).signum() > 0;
        return ok ? null : error("bad pay_money: " + m);
    }

    private String api(Map<String, String> p) {
        String t = p.get("pay_type") == null ? "" : p.get("pay_type");
        boolean web = WEB_TYPES.contains(t);
        if (!web && !Arrays.asList("77", "79", "80", "84").contains(t)) {
            return error("unsupported pay_type: " + t);
        }
        String id = newOrder(p);
        String money = p.get("pay_money").trim();
        if (web) {
            return "{\"stat\":\"success\",\"url\":" + q(base() + PAGE + "?order=" + id + "&pay_type=" + t) + "}";
        } else if ("77".equals(t)) {
            String params = "out_trade_no=\"" + id + "\"&subject=\"" + nz(p.get("subject")) + "\"&body=\""
                    + nz(p.get("body")) + "\"&total_fee=\"" + money + "\"";
            return "{\"stat\":\"success\",\"order\":" + q(id) + ",\"params\":" + q(params) + ",\"sign\":"
                    + q(md5(params)) + "}";
        } else if ("84".equals(t)) {
            String appid = "3000" + md5(nz(p.get("game_union"))).replaceAll("[^0-9]", "0").substring(0, 8);
            String paycode = appid + String.format("%02d", new BigDecimal(money).intValue() % 100);
            return "{\"stat\":\"success\",\"order\":" + q(id) + ",\"appid\":" + q(appid) + ",\"appkey\":"
                    + q(md5(appid).substring(0, 16).toUpperCase()) + ",\"paycode\":" + q(paycode) + "}";
        }
        return "{\"stat\":\"success\",\"order\":" + q(id) + ",\"phone_num\":" + q("1065" + t + "00")
                + ",\"order_msg\":" + q("CZ" + money + "#" + id) + "}";
    }

    private String exchange(Map<String, String> p) {
        String uid = p.get("uid");
        BigDecimal have = new BigDecimal(balance(uid));
        BigDecimal want = new BigDecimal(p.get("pay_money").trim());
        String id = newOrder(p);
        if (have.compareTo(want) < 0) {
            return "{\"stat\":\"success\",\"order_stat\":\"0\",\"order\":" + q(id) + ",\"msg\":"
                    + q("余额不足：可用 " + balance(uid) + "，需要 " + money(want)) + "}";
        }
        String left = money(have.subtract(want));
        balances.put(uid, left);
        return "{\"stat\":\"success\",\"order_stat\":\"1\",\"ordernum\":" + q(id) + ",\"order\":" + q(id)
                + ",\"money\":" + q(money(want)) + ",\"u_avallable_amount\":" + q(left) + "}";
    }

    private String display(String id) {
        Map<String, String> o = orders.get(id);
        if (o == null) {
            return error("no such order: " + id);
        }
        String s = paid.contains(id) ? "1" : "0";
        return "{\"stat\":\"success\",\"ordernum\":" + q(id) + ",\"order_stat\":\"" + s + "\",\"upstat\":\"" + s
                + "\",\"pay_type\":" + q(o.get("pay_type")) + ",\"money\":" + q(o.get("pay_money"))
                + ",\"uid\":" + q(o.get("uid")) + ",\"msg\":" + q("1".equals(s) ? "订单已支付" : "订单未支付") + "}";
    }

    /** An order id: "PC" + yyyyMMddHHmmss + a 4-digit counter, 20 characters. */
    private String newOrder(Map<String, String> p) {
        counter = (counter + 1) % 10000;
        String id = "PC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", counter);
        orders.put(id, new HashMap<String, String>(p));
        lastOrder = id;
        return id;
    }

    private String balance(String uid) {
        return balances.containsKey(uid) ? balances.get(uid) : "0.00";
    }

    private synchronized String page(String id) {
        Map<String, String> o = orders.get(id);
        if (o == null) {
            return null;
        }
        String link = html(getDomain() + "ac=display&order=" + id);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<p>订单 " + html(id) + "，金额 " + html(o.get("pay_money")) + " 元</p>"
                + "<p><a id=\"done\" href=\"" + link + "\">完成支付</a></p></body></html>";
    }

    /** The PCSID cookie of the request, or null. */
    private static String session(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        for (String c : cookies == null ? new String[0] : cookies.split(";")) {
            if (c.trim().startsWith("PCSID=")) {
                return c.trim().substring("PCSID=".length());
            }
        }
        return null;
    }

    /** A new 4-character code for the session and a plain PNG of a colour taken from it (no fonts). */
    private byte[] captcha(String sid) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        String code = sb.toString();
        synchronized (this) {
            captchaCode = code;
            sessionCodes.put(sid, code);
        }
        int w = 64, h = 24, rgb = code.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * w);
            raw[i] = (byte) (x == 0 ? 0 : rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dz = new DeflaterOutputStream(z);
        dz.write(raw);
        dz.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.length() > 0) {
                into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static String error(String msg) {
        return "{\"stat\":\"error\",\"msg\":" + q(msg) + "}";
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** A JSON string literal. */
    private static String q(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String html(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(utf8(s))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
