/*
 * Stand-in for the app's backend service, which can't be had: the app calls http://api.*.example/... (several host
 * names, one service) and http://static.service.example/web/clause/index.html. This JDK-only program answers those
 * calls on 127.0.0.1 as an HTTP proxy (the app's JVM sets http.proxyHost/http.proxyPort), routes by path whatever
 * the host, and does the work on data kept in memory: sessions, captcha and SMS codes, members, orders,
 * corporations, car positions, violations, messages and feedback. SMS is a stand-in: the code is printed and kept
 * (lastSms). Payment is a billing stand-in: prepay builds the order string or fields, nothing marks an order paid.
 *
 * Run: java stubs/server/backend/BackendServer.java [port [seed]]   (defaults 8080, stubs/server/backend/seed.txt)
 *
 * Seed file: one record per line, fields split by '|'; blank lines and lines starting with '#' are skipped.
 * Times are whole minutes before the server's start.
 *   corp|code|name|gpsPrice
 *   member|phone|passwordMd5|name                 passwordMd5: lower-case hex MD5 of the UTF-8 password
 *   order|phone|orderNo|corpCode|memo|createdMinutesAgo|paidMinutesAgo|gps
 *                                                 paidMinutesAgo "-" = not paid; gps 1 = active, 0 = waiting
 *   car|phone|plate|longitude|latitude            GPS (WGS-84) position of the member's car
 *   plate|plate|engineNo|frameNo                  a car known to the violation query
 *   violation|plate|date|area|act|code|fen|money|handled
 *   message|id|title|content|minutesAgo
 *
 * com.sun.net.httpserver rejects (400) request lines holding bytes 0x80-0x9F, which UTF-8 Chinese in a URL often
 * has, and some screens put raw typed text (spaces, say) into URLs; so the public port is a small relay that
 * percent-encodes the request line's non-ASCII bytes, and spaces and stray '%' in its URI, and passes the
 * connection to the HttpServer on an internal loopback port. Every answer says "Connection: close".
 * Time is taken with new Date().getTime() (System.currentTimeMillis is faked inside Robolectric's class loader).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final long MINUTE = 60000L;
    // 5x7 glyphs of 0-9 and A-Z: 7 rows each, a row is a base-32 digit whose bit 4 is the leftmost dot
    private static final String GLYPHS = "EHJLPHE4C4444EEH1248VV2421HE26AIV22VGU11HE68GUHHEV124888EHHEHHEEHHF12C"
            + "EHHHVHHUHHUHHUEHGGGHESIHHHISVGGUGGVVGGUGGGEHGNHHFHHHVHHHE44444E72222ICHIKOKIHGGGGGGVHRLLHHHHHPLJHH"
            + "EHHHHHEUHHUGGGEHHHLIDUHHUKIHFGGE11UV444444HHHHHHEHHHHHA4HHHLLLAHHA4AHHHHHA444V1248GV";
    private static final String B32 = "0123456789ABCDEFGHIJKLMNOPQRSTUV";
    // the characters GLYPHS holds, in its order
    private static final String GLYPH_CHARS = B32 + "WXYZ";

    private static class Corp { String code, name, price; }

    private static class Order { String no, corpCode, company, memo; long created, paidAt; boolean paid, gps; }

    private static class Member { String phone, pwd, name, plate, lon, lat; Order order; }

    private static class Car { String engine, frame; List<Map<String, Object>> violations = new ArrayList<>(); }

    private static class Session { String phone, captcha; Map<String, String> sms = new HashMap<>(); }

    private final Map<String, Corp> corps = new LinkedHashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Car> cars = new LinkedHashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    // the app's own city rules (which numbers a city's violation query needs)
    private final String cityRules = new String(
            Files.readAllBytes(Paths.get("src/main/assets/cityProvice.json")), StandardCharsets.UTF_8);
    private final SecureRandom random = new SecureRandom();
    private final InetAddress loop;
    private final ExecutorService pool;
    private final HttpServer http;
    private final ServerSocket front;
    private int orderSeq;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/server/backend/seed.txt";
        BackendServer server = start(port, seed);
        System.out.println("backend stand-in on 127.0.0.1:" + server.port());
    }

    public static BackendServer start(int port, String seedPath) throws IOException {
        return new BackendServer(port, seedPath);
    }

    private BackendServer(int port, String seedPath) throws IOException {
        load(seedPath);
        loop = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket(port, 50, loop);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(loop, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        pool.execute(this::accept);
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized String lastSms(String phone) {
        return lastSms.get(phone);
    }

    public synchronized String memberName(String phone) {
        return members.get(phone).name;
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---- relay: public port -> HttpServer, with the request line made ASCII ----

    private void accept() {
        while (!front.isClosed()) {
            Socket client = null;
            try {
                client = front.accept();
                final Socket c = client;
                pool.execute(() -> relay(c));
            } catch (IOException | RejectedExecutionException e) { // stopped
                if (client != null) close(client);
                return;
            }
        }
    }

    private void relay(Socket client) {
        try {
            final Socket server = new Socket(loop, http.getAddress().getPort());
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = server.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') line.write(b);
            String raw = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
            int first = raw.indexOf(' '), last = raw.lastIndexOf(' ');
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                boolean inUri = i > first && i < last, hex = i + 2 < raw.length()
                        && Character.digit(raw.charAt(i + 1), 16) >= 0 && Character.digit(raw.charAt(i + 2), 16) >= 0;
                boolean escape = c >= 0x80 || inUri && (c == ' ' || c == '%' && !hex);
                sb.append(escape ? String.format("%%%02X", (int) c) : String.valueOf(c));
            }
            out.write((sb + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            pool.execute(() -> {
                try {
                    pipe(server.getInputStream(), client.getOutputStream(), server, client);
                } catch (IOException e) {
                    close(server, client);
                }
            });
            pipe(in, out, server, client);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(InputStream in, OutputStream out, Socket a, Socket b) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(a, b);
        }
    }

    private static void close(Socket... sockets) {
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.toLowerCase().contains("multipart")) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            ex.getResponseHeaders().set("Connection", "close");
            if (path.equals("/web/clause/index.html")) {
                send(ex, 200, "text/html; charset=utf-8", TERMS.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(path, p);
            }
            if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else {
                int status = answer == null ? 404 : 200;
                if (answer == null) answer = fail("0", "未知接口");
                send(ex, status, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Percent-decoding as UTF-8, '+' as a space; a '%' not followed by two hex digits stays as it is. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            int hi = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1;
            int lo = hi < 0 ? -1 : Character.digit(b[i + 2], 16);
            if (b[i] == '%' && lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else {
                out.write(b[i] == '+' ? ' ' : b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The parameter, or "" when missing or "null" (the screens concatenate null strings). */
    private static String arg(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null || v.trim().equals("null") ? "" : v.trim();
    }

    // ---- endpoints ----

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/verify/sid": {
                String sid = newSession();
                return ok(obj("sid", sid));
            }
            case "/verify/img": {
                Session s = sessions.get(arg(p, "sid"));
                String code = arg(p, "code");
                if (s == null) return fail("250", "会话已过期");
                if (code.isEmpty()) return fail("0", "缺少验证码");
                s.captcha = code;
                return captcha(code);
            }
            case "/verify/sms": {
                Session s = sessions.get(arg(p, "sid"));
                String phone = arg(p, "phone");
                if (s == null) return fail("0", "会话已过期，请刷新图片验证码");
                if (s.captcha == null || !s.captcha.equalsIgnoreCase(arg(p, "code"))) {
                    return fail("0", "图片验证码输入错误！");
                }
                if (!phone.matches("1[3-9]\\d{9}")) return fail("0", "手机号码格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                s.sms.put(phone, code);
                lastSms.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok(null);
            }
            case "/verify/checksmscode": {
                Session s = sessions.get(arg(p, "sid"));
                boolean match = s != null && smsMatches(s, arg(p, "phone"), arg(p, "code"));
                return match ? ok(null) : fail("0", "短信验证码错误");
            }
            case "/v1/orders/create":
                return createOrder(p);
            case "/pay/prepay":
                return prepay(p);
            case "/v1/orders/detail": {
                Member m = signedIn(p);
                if (m == null) return expired();
                if (m.order == null) return fail("0", "暂无订单");
                return ok(obj("orderNo", m.order.no));
            }
            case "/v1/orders/list": {
                Member m = signedIn(p);
                if (m == null) return expired();
                if (m.order == null || !m.order.paid) return fail("0", "暂无订单");
                Order o = m.order;
                return ok(obj("memo", o.memo, "companyName", o.company, "orderNo", o.no,
                        "payTime", obj("time", o.paidAt)));
            }
            case "/v1/member/setuppwd": {
                Member m = signedIn(p);
                if (m == null) return expired();
                if (arg(p, "newPwd").isEmpty()) return fail("0", "密码不能为空");
                m.pwd = arg(p, "newPwd").toLowerCase();
                return ok(null);
            }
            case "/v1/member/login": {
                Member m = members.get(arg(p, "mobilephone"));
                if (m == null || m.pwd == null || !m.pwd.equalsIgnoreCase(arg(p, "password"))) {
                    return fail("0", "手机号或密码错误");
                }
                String sid = signIn(arg(p, "sid"), m);
                return ok(obj("sid", sid, "mobilephone", m.phone));
            }
            case "/v1/member/loginout": {
                if (signedIn(p) == null) return expired();
                sessions.get(arg(p, "sid")).phone = null;
                return ok(null);
            }
            case "/v1/member/updatepwd": {
                Session v = sessions.get(arg(p, "verifySid"));
                String phone = arg(p, "phone");
                if (v == null || !smsMatches(v, phone, arg(p, "verifyCode"))) return fail("0", "短信验证码错误");
                Member m = members.get(phone);
                if (m == null) return fail("0", "该手机号未注册");
                if (arg(p, "newPwd").isEmpty()) return fail("0", "密码不能为空");
                v.sms.remove(phone);
                m.pwd = arg(p, "newPwd").toLowerCase();
                return ok(obj("sid", signIn(arg(p, "sid"), m)));
            }
            case "/v1/tianyi/gpsinfo": {
                Member m = signedIn(p);
                if (m == null) return expired();
                Order o = m.order;
                if (o == null) return fail("0", "您还没有购买GPS服务");
                if (!o.paid) return fail("8", "您订单未购买成功！");
                Map<String, Object> r = obj("code", o.gps ? "1" : "2",
                        "message", o.gps ? "GPS已激活" : "GPS正在准备，请耐心等待");
                r.put("data", obj("orderNo", o.no, "orderCreateTime", obj("time", o.created)));
                return r;
            }
            case "/v1/tianyi/corpinfo": {
                String code = arg(p, "corpCode");
                if (code.isEmpty()) return fail("0", "请输入企业代码");
                Corp c = corps.get(code.toUpperCase());
                if (c == null) return fail("0", "企业代码不存在");
                return ok(obj("corpName", c.name, "gpsPrice", c.price));
            }
            case "/v1/tianyi/coordinate": {
                Member m = signedIn(p);
                if (m == null) return expired();
                if (m.lat == null || m.order == null || !m.order.gps) return fail("0", "暂无GPS信息");
                return ok(obj("longitude", m.lon, "latitude", m.lat, "carno", m.plate));
            }
            case "/v1/illegal":
                return violations(p);
            case "/v1/feedback/save": {
                if (signedIn(p) == null) return expired();
                if (arg(p, "content").isEmpty()) return fail("0", "请输入您的意见");
                feedback.add(arg(p, "content"));
                return ok(null);
            }
            case "/v1/message/list": {
                if (signedIn(p) == null) return expired();
                return ok(messages);
            }
            default:
                return null;
        }
    }

    private Object createOrder(Map<String, String> p) {
        String phone = arg(p, "mobilephone");
        Session v = sessions.get(arg(p, "verifySid"));
        if (v == null || !smsMatches(v, phone, arg(p, "verifyCode"))) return fail("0", "短信验证码错误");
        Session s = sessions.get(arg(p, "sid"));
        if (s == null) return expired();
        Corp c = corps.get(arg(p, "couponCode").toUpperCase());
        if (c == null) return fail("0", "企业代码不存在");
        Member m = members.get(phone);
        if (m != null && m.order != null && m.order.paid) return fail("0", "该手机号已购买，请直接登录");
        if (m == null) {
            m = new Member();
            m.phone = phone;
            members.put(phone, m);
        }
        m.name = arg(p, "name");
        Order o = new Order();
        long now = now();
        o.no = String.format("GPS%tY%<tm%<td%<tH%<tM%<tS%02d", new Date(now), ++orderSeq % 100);
        o.corpCode = c.code;
        o.company = c.name;
        o.memo = "GPS定位器一台（" + c.price + "元）";
        o.created = now;
        m.order = o;
        v.sms.remove(phone);
        s.phone = phone;
        return ok(obj("mobilephone", phone, "sid", arg(p, "sid")));
    }

    private Object prepay(Map<String, String> p) {
        Member m = signedIn(p);
        if (m == null) return expired();
        Order o = m.order;
        if (o == null) return fail("0", "暂无订单");
        if (o.paid) return fail("0", "订单已支付");
        String price = corps.get(o.corpCode).price;
        String platform = arg(p, "payPlatform");
        if (platform.equals("1")) {
            String info = "out_trade_no=\"" + o.no + "\"&subject=\"" + o.company + "\"&body=\"" + o.memo
                    + "\"&total_fee=\"" + price + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\"";
            return ok(info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\"");
        }
        if (platform.equals("7")) {
            // The WeChat answer carries fixed app and partner ids and a prepay id built from the
            // order number and price, not one issued by WeChat Pay. Its keys go in ascending order
            // (appid, noncestr, package, partnerid, prepayid, timestamp), so the string signed
            // below is already sorted by key.
            Map<String, Object> d = obj("appid", "wxstandin", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "package", "Sign=WXPay", "partnerid", "standin-partner", "prepayid", "prepay-" + o.no + "-" + price,
                    "timestamp", String.valueOf(now() / 1000));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : d.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            // The sign here is the lower-case hex MD5 of those pairs alone. WeChat Pay signs the
            // same key-sorted pairs with "&key=" and the merchant's API key appended and expects
            // the digest in upper case, so WeChat would reject this request; the WXAPIFactory stub
            // never checks it.
            d.put("sign", md5(sb.toString()));
            return ok(d);
        }
        return fail("0", "不支持的支付方式");
    }

    private Object violations(Map<String, String> p) {
        String plate = arg(p, "hphm").toUpperCase();
        if (plate.isEmpty()) return failData("请输入车牌号");
        Car car = cars.get(plate);
        if (car == null) return failData("未查询到该车辆信息");
        String engine = arg(p, "engineno").toUpperCase(), frame = arg(p, "classno").toUpperCase();
        Matcher city = Pattern.compile("\\{[^{}]*\"city_code\":\"" + Pattern.quote(arg(p, "cityCode")) + "\"[^{}]*}")
                .matcher(cityRules);
        String rule = city.find() ? city.group() : "";
        if (rule.contains("\"engine\":\"1\"") && !car.engine.endsWith(engine)) return failData("发动机号不正确");
        if (rule.contains("\"classa\":\"1\"") && !car.frame.endsWith(frame)) return failData("车架号不正确");
        return ok(car.violations);
    }

    private boolean smsMatches(Session s, String phone, String code) {
        String kept = s.sms.get(phone);
        return kept != null && kept.equals(code);
    }

    private Member signedIn(Map<String, String> p) {
        Session s = sessions.get(arg(p, "sid"));
        return s == null || s.phone == null ? null : members.get(s.phone);
    }

    /** Signs the given session id (kept or new, known or not) in as the member; a fresh one when none is given. */
    private String signIn(String sid, Member m) {
        if (sid.isEmpty()) sid = newSession();
        Session s = sessions.get(sid);
        if (s == null) sessions.put(sid, s = new Session());
        s.phone = m.phone;
        return sid;
    }

    private String newSession() {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new Session());
        return sid;
    }

    private static long now() {
        return new Date().getTime();
    }

    // ---- seed ----

    private void load(String seedPath) throws IOException {
        long start = now();
        for (String line : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            switch (f[0]) {
                case "corp": {
                    Corp c = new Corp();
                    c.code = f[1];
                    c.name = f[2];
                    c.price = f[3];
                    corps.put(c.code, c);
                    break;
                }
                case "member": {
                    Member m = new Member();
                    m.phone = f[1];
                    m.pwd = f[2].toLowerCase();
                    m.name = f[3];
                    members.put(m.phone, m);
                    break;
                }
                case "order": {
                    Order o = new Order();
                    o.no = f[2];
                    o.corpCode = f[3];
                    o.company = corps.get(f[3]).name;
                    o.memo = f[4];
                    o.created = start - Long.parseLong(f[5]) * MINUTE;
                    o.paid = !f[6].equals("-");
                    o.paidAt = o.paid ? start - Long.parseLong(f[6]) * MINUTE : 0;
                    o.gps = f[7].equals("1");
                    members.get(f[1]).order = o;
                    break;
                }
                case "car": {
                    Member m = members.get(f[1]);
                    m.plate = f[2];
                    m.lon = String.valueOf(Double.parseDouble(f[3]));
                    m.lat = String.valueOf(Double.parseDouble(f[4]));
                    break;
                }
                case "plate": {
                    Car c = new Car();
                    c.engine = f[2].toUpperCase();
                    c.frame = f[3].toUpperCase();
                    cars.put(f[1].toUpperCase(), c);
                    break;
                }
                case "violation":
                    cars.get(f[1].toUpperCase()).violations.add(obj("date", f[2], "area", f[3], "act", f[4],
                            "code", f[5], "fen", f[6], "money", f[7], "handled", f[8]));
                    break;
                case "message":
                    messages.add(0, obj("id", f[1], "content", f[3], "title", f[2],
                            "createTime", obj("time", start - Long.parseLong(f[4]) * MINUTE)));
                    break;
                default:
                    throw new IOException("seed: unknown record " + line);
            }
        }
    }

    // ---- JSON, MD5, captcha ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = obj("code", "1", "message", "成功");
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(String code, String message) {
        return obj("code", code, "message", message);
    }

    private static Map<String, Object> failData(String message) {
        return obj("code", "0", "message", message, "data", message);
    }

    private static Map<String, Object> expired() {
        return fail("250", "会话已过期，请重新登录");
    }

    private static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code drawn as 5x7 dot glyphs (lower case as upper case, other characters as a box), 4 pixels a dot. */
    private byte[] captcha(String code) {
        int dot = 4;
        BufferedImage img = new BufferedImage((code.length() * 6 + 3) * dot, 11 * dot, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, random.nextInt(8) == 0 ? 0xD8DCE6 : 0xF2F4F8);
        }
        int[] colors = {0x1F3A93, 0x8E1F2F, 0x1E6B34, 0x5B2A86, 0x7A4B00};
        for (int i = 0; i < code.length(); i++) {
            int g = GLYPH_CHARS.indexOf(Character.toUpperCase(code.charAt(i)));
            int top = 1 + random.nextInt(3), color = colors[random.nextInt(colors.length)];
            for (int row = 0; row < 7; row++) {
                int bits = g < 0 ? (row == 0 || row == 6 ? 31 : 17) : B32.indexOf(GLYPHS.charAt(g * 7 + row));
                for (int col = 0; col < 5; col++) {
                    if ((bits & (16 >> col)) == 0) continue;
                    for (int dx = 0; dx < dot; dx++) {
                        for (int dy = 0; dy < dot; dy++) {
                            img.setRGB((2 + i * 6 + col) * dot + dx, (top + row) * dot + dy, color);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static final String TERMS = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>服务条款</title></head><body>\n"
            + "<h2>车辆GPS定位服务条款</h2>\n"
            + "<p>一、本服务为购买GPS定位器的车主提供车辆定位、寻车导航、违章查询及消息通知。</p>\n"
            + "<p>二、用户凭企业代码购买服务，付款成功后设备在一至两个工作日内完成安装与激活。</p>\n"
            + "<p>三、车辆位置信息仅向该账户本人展示，未经用户同意不向第三方提供。</p>\n"
            + "<p>四、违章信息来自交通管理部门公开数据，仅供参考，以处理结果为准。</p>\n"
            + "<p>五、用户应妥善保管账户密码；因用户原因造成的损失由用户自行承担。</p>\n"
            + "<p>六、如有疑问，请在“我的-意见反馈”中留言。</p>\n</body></html>\n";
}
