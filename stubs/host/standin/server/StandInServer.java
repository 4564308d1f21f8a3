// Stands in for the game SDK's sign-in and billing server (the "v4" HTTP API that the Retrofit services in
// com.zenrevex.core.data.model.api call) and its anti-addiction WebSocket. Not the real server: a plain
// stand-in on 127.0.0.1 that keeps its state in memory so the app's code can run on this machine.
// Billing stand-in: every order stays unpaid (only a test sets paid). Signatures (the "sign" parameter) are not checked.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    public static final int HTTP_PORT = 18088, WS_PORT = 8889;

    /** Start options; main reads them as --iscutlogin=1 --popout[=text] --isaddict=1 --realname=0|1|2 --logreport=name --payments=a,b
     *  --fusionlogin=refuse --sourcenotice=n --sdkfloat=0
     *  --loginpop=STYLE[@SECONDS][:NAME-CLICKTYPE[-COUNTDOWN],...] (repeatable) --update=1|3[:page][:broken] --isexit=N. */
    public static final class Options {
        public int iscutlogin = 0;  // init's iscutlogin: 1 = the SDK's own login page even in a fusion build
        public String popout;       // when set, BeforeInit answers with a privacy popout holding this text
        public int isaddict = 0;    // init's isaddict (anti-addiction on; visitor login off)
        public int realname = 1;    // the checks after login, for accounts without real name (idcardpopup) or phone (mobilepopup): 0 none, 1 closeable, 2 required
        public String logreport = "kuaishou"; // init's logreport: the attribution reporter the SDK's Tracker starts, "kuaishou" or "jrtt"; "" none
        public String payments = "alipay,weixin"; // the pay methods GetPayment offers, comma-separated (none: GetPayment fails)
        public String fusionRefusal; // when set, FusionLogin refuses every channel session with this message
        public int sourcenotice = 0; // FusionPay's sourcenotice: 0 the channel takes the payment, else the SDK's own pay screen
        public int sdkfloat = 1;    // init's sdkfloat: 0 = no float bubble
        // Each --loginpop adds a popout to every login answer, in order: its soleStyle (1 alert, 2 H5 page, 4 rich text with
        // a link to the next popout; 101 real-name or 102 phone-bind, the login's blocking popout, logincategory 1 or 2), shown
        // at once or @SECONDS after login, and its buttons with their clicktype and countdown. A button's clickcontent
        // follows its clicktype: 3 a toast text, 4 the notice page, 6 the next popout, 7 the game's package.
        public final List<String> loginpop = new ArrayList<>();
        public String update;       // SdkUpdate offers a new version: 1 recommended, 3 forced; its notes as a page; a package that is missing
        public int isexit = 0;      // the anti-addiction socket answers isexit 1 (time is up) from a login's Nth heartbeat on; 0 never

        public static Options parse(String... args) {
            Options o = new Options();
            for (String a : args) {
                String v = a.contains("=") ? a.substring(a.indexOf('=') + 1) : null;
                if (a.startsWith("--iscutlogin=")) o.iscutlogin = toInt(v, 0);
                else if (a.startsWith("--isaddict=")) o.isaddict = toInt(v, 0);
                else if (a.startsWith("--realname=")) o.realname = toInt(v, 1);
                else if (a.startsWith("--logreport=")) o.logreport = v;
                else if (a.startsWith("--payments=")) o.payments = v;
                else if (a.equals("--fusionlogin=refuse")) o.fusionRefusal = "渠道账号验证失败";
                else if (a.startsWith("--sourcenotice=")) o.sourcenotice = toInt(v, 0);
                else if (a.startsWith("--sdkfloat=")) o.sdkfloat = toInt(v, 1);
                else if (a.startsWith("--popout")) o.popout = v != null ? v : "请阅读并同意《用户协议与隐私政策》后进入游戏。";
                else if (a.startsWith("--loginpop=")) o.loginpop.add(v);
                else if (a.startsWith("--update=")) o.update = v;
                else if (a.startsWith("--isexit=")) o.isexit = toInt(v, 0);
            }
            return o;
        }
    }

    private static final class Account {
        final String uid, uname;
        String password, mobile, idcard = "";
        boolean online;
        int beats; // heartbeats since login
        final List<JSONObject> logins = new ArrayList<>();

        Account(String uid, String uname, String password, String mobile) {
            this.uid = uid; this.uname = uname; this.password = password; this.mobile = mobile;
        }
    }

    private static final class Bag {
        final String id, name, detail;
        final int total;
        final Map<String, String> codes = new LinkedHashMap<>(); // uid -> code handed out

        Bag(String id, String name, String detail, int total) {
            this.id = id; this.name = name; this.detail = detail; this.total = total;
        }
    }

    // id, category, name, size, description
    private static final String[][] GAMES = {
        {"1", "角色扮演", "星海远征", "512MB", "驾驶星舰探索未知星域"},
        {"2", "休闲益智", "方块农场", "86MB", "种田、养殖、经营自己的小农场"}};
    private static final String[] SERVICE = {"4008001234", "800012345", "yy_kefu"}; // phone, QQ, WeChat
    private static final String AGREEMENT = "<h3>用户协议与隐私政策</h3><p>本页由本机的服务端替身提供。"
        + "游戏会收集设备标识与账号信息，仅用于登录、支付与防沉迷。</p>";
    private static final String NOTICE = "<h3>公告</h3><p>夏日活动今晚开启，登录即可领取奖励。</p>", UPDATE = "新增夏日活动，修复已知问题。";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Options opts;
    private final HttpServer http;
    private final WebSocketServer ws;
    private final CountDownLatch wsStarted = new CountDownLatch(1);
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // uname -> account
    private final Map<String, String> sessions = new HashMap<>();       // user sessid -> uname
    private final Map<String, String> devices = new HashMap<>();        // init token -> uname last logged in
    private final Map<String, String> sms = new HashMap<>();            // phone -> code sent
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
    private final List<Bag> bags = List.of(new Bag("1", "新手礼包", "金币×1000，体力×50", 100),
        new Bag("2", "VIP礼包", "钻石×100，高级宝箱×1", 5), new Bag("3", "首发限量礼包", "限定头像框×1", 1));
    private final int[] downloads = new int[GAMES.length];
    /** Set by tests alone: OrderCheck then answers paid. The billing stand-in answers unpaid otherwise. */
    public volatile boolean paid;

    private StandInServer(int httpPort, int wsPort, Options opts) throws IOException {
        this.opts = opts;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String uid) { conn.send(heartbeat(uid.trim()).toString()); }
            @Override public void onError(WebSocket conn, Exception ex) { System.err.println("standin ws: " + ex); }
            @Override public void onStart() { wsStarted.countDown(); }
        };
        ws.setReuseAddr(true);
    }

    /** Starts the HTTP API on httpPort and the anti-addiction socket on wsPort, both on 127.0.0.1. */
    public static StandInServer start(int httpPort, int wsPort, Options opts) throws IOException, InterruptedException {
        StandInServer s = new StandInServer(httpPort, wsPort, opts == null ? new Options() : opts);
        s.http.start();
        s.ws.start();
        s.wsStarted.await(5, TimeUnit.SECONDS);
        return s;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        ws.stop(1000);
        pool.shutdownNow();
    }

    /** The roles the app reported for this uid (serverid, servername, roleid, rolename, rolelevel), the first reported first. */
    public synchronized List<Map<String, String>> roles(String uid) {
        List<Map<String, String>> l = new ArrayList<>();
        roles.forEach((k, r) -> { if (k.startsWith(uid + "/")) l.add(r); });
        return l;
    }

    /** The SMS code last sent to this phone and not yet used (the same one printed to the console), or null. */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    /** Whether the account's game is on: since its login or its latest game-begin report, and no game-end report after. */
    public synchronized boolean playing(String uname) {
        return accounts.containsKey(uname) && accounts.get(uname).online;
    }

    /** The heartbeats the anti-addiction socket has had from the account since its login. */
    public synchronized int heartbeats(String uname) {
        return accounts.containsKey(uname) ? accounts.get(uname).beats : 0;
    }

    public static void main(String[] args) throws Exception {
        Map<String, Integer> ports = new HashMap<>(Map.of("--http", HTTP_PORT, "--ws", WS_PORT));
        for (String a : args) {
            String[] kv = a.split("=", 2);
            if (kv.length == 2 && ports.containsKey(kv[0])) ports.put(kv[0], Integer.parseInt(kv[1]));
        }
        StandInServer s = start(ports.get("--http"), ports.get("--ws"), Options.parse(args));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { try { s.stop(); } catch (InterruptedException ignored) { } }));
        System.out.println("standin server: http://127.0.0.1:" + ports.get("--http") + "/  ws://127.0.0.1:" + ports.get("--ws"));
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String type = "application/json; charset=utf-8";
            byte[] body;
            synchronized (this) {
                if (path.startsWith("/img/")) {
                    body = png(path);
                    type = "image/png";
                } else if (path.startsWith("/page/")) {
                    String html = page(path.substring(6));
                    body = html == null ? null : ("<html><meta charset=\"utf-8\"><body>" + html + "</body></html>").getBytes(UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (path.startsWith("/file/")) { // the game's package: a stand-in file, not an installable one
                    body = path.equals("/file/game.apk") ? ("stand-in package of " + GAMES[0][2]).getBytes(UTF_8) : null;
                    type = "application/vnd.android.package-archive";
                } else {
                    JSONObject r = api(path, p, base, ex.getRemoteAddress().getAddress().getHostAddress());
                    body = r == null ? null : r.toString().getBytes(UTF_8);
                }
            }
            int status = body == null ? 404 : 200;
            if (body == null) {
                body = env(404, null, "no such path: " + path).toString().getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private JSONObject api(String path, Map<String, String> p, String base, String ip) {
        Account a = user(p);
        switch (path) {
            case "/v4/Statichtml/BeforeInit":
                return ok(obj("popout", opts.popout == null ? null : new JSONArray().put(privacyPopout())), "ok");
            case "/v4/Sdk/sdkinit": case "/v4/Sdk/FusionInit": return init(p, base);
            case "/v4/Sdk/Login": return login(p, ip);
            case "/v4/Sdk/Register": return register(p, ip);
            case "/v4/Sdk/FusionLogin": return fusionLogin(p, ip);
            case "/v4/Sdk/SendSms": return sendSms(p);
            case "/v4/Sdk/GenerateAccounts": {
                return ok(obj("uname", freeName("yy"), "password", letters(8)), "ok");
            }
            case "/v4/Sdk/ForgetPassword": {
                Account b = byMobile(p.get("mobile"));
                if (b == null) return fail("该手机号未绑定账号");
                String pwd = p.getOrDefault("password", "");
                if (pwd.length() < 6) return fail("密码至少6位");
                if (!useSms(b.mobile, p.get("verifycode"))) return fail("验证码错误");
                b.password = pwd;
                return ok("密码已重置", "密码已重置");
            }
            case "/v4/Sdk/EditPassword": {
                Account b = p.containsKey("uname") ? accounts.get(p.get("uname")) : a != null ? a : byMobile(p.get("mobile"));
                if (b == null) return fail("账号不存在");
                String pwd = p.getOrDefault("password", "");
                if (pwd.length() < 6) return fail("密码至少6位");
                if (p.containsKey("verifycode") ? !useSms(b.mobile, p.get("verifycode")) : b.password.isEmpty() || !b.password.equals(p.get("oldpwd")))
                    return fail(p.containsKey("verifycode") ? "验证码错误" : "原密码错误");
                b.password = pwd;
                return ok("密码修改成功", "密码修改成功");
            }
            case "/v4/Sdk/BindMobile": {
                if (a == null) return fail("请先登录");
                String m = p.getOrDefault("mobile", "");
                boolean unbind = m.equals(a.mobile);
                if (!unbind && byMobile(m) != null) return fail("该手机号已绑定其他账号");
                if (!useSms(m, p.get("vcode"))) return fail("验证码错误");
                a.mobile = unbind ? "" : m;
                return ok(obj(), unbind ? "手机号已解绑" : "手机号绑定成功");
            }
            case "/v4/Sdk/RealnameRegistration": {
                if (a == null) return fail("请先登录");
                String err = badRealname(p.get("realname"), p.get("idcard"));
                if (err != null) return fail(err);
                a.idcard = p.get("idcard");
                return ok(obj(), "实名认证成功");
            }
            case "/v4/Sdk/Service":
                return ok(obj("mobile", SERVICE[0], "qq", SERVICE[1], "wechat", SERVICE[2]), "ok");
            case "/v4/Sdk/LoginRecord":
                return a == null ? fail("请先登录") : ok(page(a.logins, p.get("pagenum")), "ok");
            case "/v4/Sdk/GiftBag": {
                List<JSONObject> l = new ArrayList<>();
                for (Bag b : bags)
                    l.add(obj("appid", toInt(p.get("appid"), 0), "detail", b.detail, "draw", b.codes.size(), "end_time", "2099-12-31",
                        "id", b.id, "name", b.name, "start_time", "2024-01-01", "total", b.total,
                        "uid", a == null ? "0" : a.uid, "urlimg", base + "img/gift" + b.id + ".png"));
                return ok(page(l, p.get("pagenum")), "ok");
            }
            case "/v4/Sdk/DrawLibao": {
                if (a == null) return fail("请先登录");
                Bag b = bags.stream().filter(x -> x.id.equals(p.get("lbid"))).findFirst().orElse(null);
                if (b == null) return fail("礼包不存在");
                String code = b.codes.get(a.uid), hint = code != null ? "已领取过该礼包" : "领取成功";
                if (code == null && b.codes.size() >= b.total) return fail("礼包已领完");
                if (code == null) b.codes.put(a.uid, code = letters(10).toUpperCase());
                return ok(obj("code", code, "draw", b.codes.size(), "hint", hint, "id", b.id, "total", b.total), hint);
            }
            case "/v4/Sdk/Recommend": {
                List<JSONObject> l = new ArrayList<>();
                for (int i = 0; i < GAMES.length; i++)
                    l.add(obj("catalogids", GAMES[i][1], "downnum", downloads[i], "downurl", base + "page/game" + GAMES[i][0],
                        "gamesize", GAMES[i][3], "jianjie", GAMES[i][4], "logo", base + "img/game" + GAMES[i][0] + ".png", "name", GAMES[i][2]));
                return ok(page(l, p.get("pagenum")), "ok");
            }
            case "/v4/Sdk/GetPayment": {
                JSONArray l = new JSONArray();
                for (String c : opts.payments.split(","))
                    if (!c.isEmpty()) l.put(obj("overdrawn", 0, "paychar", c, "payname", c.equals("weixin") ? "微信" : c.equals("alipay") ? "支付宝" : c, "imgurl", base + "img/" + c + ".png"));
                return l.length() == 0 ? fail("暂无可用的支付方式") : ok(obj("list", l), "ok");
            }
            case "/v4/Sdk/InternalSubmitOrder": case "/v4/Sdk/FusionPay": return order(a, p, base, path.endsWith("FusionPay"));
            case "/v4/Sdk/OrderCheck": {
                Map<String, String> o = orders.stream().filter(x -> x.get("orderid").equals(p.get("orderid"))).findFirst().orElse(null);
                if (o == null) return fail("订单不存在");
                String hint = paid ? "支付成功" : "订单未支付";
                return ok(obj("hint", hint, "orderid", o.get("orderid"), "amount", o.get("amount"),
                    "ptype", o.getOrDefault("paychar", ""), "terracestatus", paid ? 0 : 1, "gamestatus", paid ? 1 : 0), hint);
            }
            case "/v4/Sdk/OrderList": {
                if (a == null) return fail("请先登录");
                List<JSONObject> l = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Map<String, String> o = orders.get(i);
                    if (o.get("uid").equals(a.uid))
                        l.add(obj("id", o.get("orderid"), "status", "未支付", "amount", o.get("amount"), "date", o.get("date"), "color", "FF8800"));
                }
                return ok(page(l, p.get("pagenum")), "ok");
            }
            case "/v4/Sdk/Roleinfo": {
                String uid = p.getOrDefault("uid", a == null ? "" : a.uid);
                if (uid.isEmpty()) return fail("请先登录");
                Map<String, String> r = new LinkedHashMap<>();
                for (String k : new String[]{"serverid", "servername", "roleid", "rolename", "rolelevel"}) r.put(k, p.getOrDefault(k, ""));
                roles.put(uid + "/" + r.get("serverid") + "/" + r.get("roleid"), r);
                System.out.println("roles of " + uid + ": " + roles(uid));
                return ok(new JSONArray(roles(uid)), "角色信息已保存");
            }
            case "/v4/Sdk/LogoutUser": {
                if (a == null) return fail("请先登录");
                a.online = !"1".equals(p.get("useract"));
                System.out.println("game " + (a.online ? "begins" : "ends") + " for " + a.uname);
                return ok(obj(), a.online ? "游戏开始" : "游戏结束");
            }
            case "/v4/Sdk/SdkUpdate": {
                if (opts.update == null) return ok(obj("contenturl", "", "updatetype", 0, "versionurl", ""), "已是最新版本");
                String v = p.getOrDefault("pkversion", "1.0.0"), notes = opts.update.contains(":page") ? base + "page/update"
                    : "新版本 " + v.replaceAll("\\d+$", "") + (toInt(v.replaceAll(".*\\D", ""), 0) + 1) + "：" + UPDATE;
                int type = toInt(opts.update.split(":")[0], 1);
                // site 0: the popout marks the update for SplashFragment and is not shown as a timed popout
                return ok(obj("contenturl", notes, "updatetype", type, "versionurl", base + (opts.update.contains(":broken") ? "file/missing.apk" : "file/game.apk"),
                    "popout", new JSONArray().put(popout(new JSONArray(), new JSONArray(), type == 3 ? 0 : 1, notes, 0, 0, 1, 0, "发现新版本"))), "发现新版本");
            }
            case "/index.php":
                System.out.println("log report: " + p);
                return ok(obj(), "ok");
            default:
                return null;
        }
    }

    private JSONObject init(Map<String, String> p, String base) {
        String udid = p.getOrDefault("udid", "");
        return ok(obj("remand", 0, "agree", base + "page/agreement", "customerservice", 1, "gift", 1, "isaddict", opts.isaddict,
            "ishorizontal", 1, "logreport", opts.logreport, "recommend", 1, "sdkfloat", opts.sdkfloat, "sessid", hex(), "token", hex(),
            "udid", udid.isEmpty() ? UUID.randomUUID().toString() : udid,
            "usercentermenu", obj("login", 1, "mobilebind", 1, "order", 1, "pass", 1, "real", 1),
            "ver", p.getOrDefault("ver", ""), "iscutlogin", opts.iscutlogin,
            "privacy", obj("ispopout", 0, "title", "用户协议与隐私政策", "content", AGREEMENT)), "初始化成功");
    }

    private JSONObject login(Map<String, String> p, String ip) {
        String uname = p.getOrDefault("uname", "");
        Account a;
        if (p.containsKey("verifycode")) {
            a = byMobile(uname);
            if (a == null) return fail("该手机号未注册");
            if (!useSms(uname, p.get("verifycode"))) return fail("验证码错误");
        } else {
            a = accounts.get(uname);
            if (a == null) return fail("账号不存在");
            if (a.password.isEmpty() || !a.password.equals(p.get("password"))) return fail("密码错误");
        }
        return loggedIn(a, p, ip, null);
    }

    private JSONObject register(Map<String, String> p, String ip) {
        if ("1".equals(p.get("visitor"))) {
            Account a = add(freeName("yk"), letters(8), "");
            return loggedIn(a, p, ip, a.password);
        }
        String m = p.get("mobile"), uname = p.getOrDefault("uname", ""), pwd = p.getOrDefault("password", "");
        if (m != null) {
            if (byMobile(m) != null || accounts.containsKey(m)) return fail("该手机号已注册");
        } else {
            if (uname.isEmpty() || pwd.length() < 6) return fail("账号或密码格式错误");
            if (accounts.containsKey(uname)) return fail("用户名已存在");
        }
        boolean withId = !p.getOrDefault("truename", "").isEmpty();
        String err = withId ? badRealname(p.get("truename"), p.get("idcard")) : null;
        if (err != null) return fail(err);
        if (m != null && !useSms(m, p.get("verifycode"))) return fail("验证码错误");
        Account a = m != null ? add(m, "", m) : add(uname, pwd, "");
        if (withId) a.idcard = p.get("idcard");
        return loggedIn(a, p, ip, null);
    }

    private JSONObject fusionLogin(Map<String, String> p, String ip) {
        if (opts.fusionRefusal != null) return fail(opts.fusionRefusal);
        String v = p.getOrDefault("verinfo", "{}"), id;
        try {
            JSONObject o = new JSONObject(v);
            id = o.optString("uid", o.optString("sid", v));
        } catch (JSONException e) {
            return fail("verinfo 格式错误");
        }
        String name = "fu_" + md5(id).substring(0, 10);
        Account a = accounts.containsKey(name) ? accounts.get(name) : add(name, "", "");
        return loggedIn(a, p, ip, null);
    }

    private JSONObject loggedIn(Account a, Map<String, String> p, String ip, String password) {
        String sessid = hex(), now = String.valueOf(System.currentTimeMillis() / 1000);
        sessions.put(sessid, a.uname);
        devices.put(p.getOrDefault("token", ""), a.uname);
        a.online = true;
        a.beats = 0;
        JSONArray pops = loginPopouts(a);
        a.logins.add(0, obj("datetime", LocalDateTime.now().format(TIME), "device", p.getOrDefault("device", "1"), "ip", ip));
        int idpop = a.idcard.isEmpty() ? opts.realname : 0;
        String age = a.idcard.isEmpty() ? p.getOrDefault("age", "0")
            : String.valueOf(LocalDate.parse(a.idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).until(LocalDate.now()).getYears());
        return ok(obj("uid", a.uid, "uname", a.uname, "password", password, "time", now, "gametoken", hex(), "userurl", "",
            "sessid", sessid, "mobile", a.mobile, "ver", p.getOrDefault("ver", ""), "verret", obj(), "age", age,
            "isrealname", a.idcard.isEmpty() ? 0 : 1, "idcardpopup", idpop, "mobilepopup", a.mobile.isEmpty() ? opts.realname : 0,
            "isaddict", "1".equals(p.get("isaddict")) ? 1 : 0, "pant", 1, "popout", pops.length() == 0 ? null : pops,
            "logincategory", opts.loginpop.stream().anyMatch(x -> x.startsWith("101")) ? 1 : opts.loginpop.stream().anyMatch(x -> x.startsWith("102")) ? 2 : 3), "登录成功");
    }

    private JSONObject sendSms(Map<String, String> p) {
        String m = p.getOrDefault("mobile", "");
        int type = toInt(p.get("type"), 0);
        if (!m.matches("1\\d{10}")) return fail("手机号格式错误");
        boolean used = byMobile(m) != null || accounts.containsKey(m);
        if ((type == 10 || type == 13) && used) return fail("该手机号已被使用");
        if ((type == 12 || type == 14 || type == 15) && byMobile(m) == null) return fail("该手机号未绑定账号");
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        sms.put(m, code);
        System.out.println("SMS code for " + m + ": " + code);
        return ok("", "验证码已发送");
    }

    private JSONObject order(Account a, Map<String, String> p, String base, boolean fusion) {
        if (a == null) return refuse("用户未登录");
        String amount = p.getOrDefault("amount", "");
        try {
            if (Double.parseDouble(amount) <= 0) return refuse("金额错误");
        } catch (NumberFormatException e) {
            return refuse("金额错误");
        }
        Map<String, String> o = new LinkedHashMap<>(p);
        String id = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", orders.size() % 10000);
        o.put("orderid", id);
        o.put("uid", a.uid);
        o.put("date", LocalDateTime.now().format(TIME));
        orders.add(o);
        String host = fusion ? "" : "weixin".equals(p.get("paychar")) ? "weixin://wap/pay" : "alipay://";
        // alipay orders of 500 yuan or more (over the pay app's limit) are paid on the http pay page
        String url = fusion ? "" : (host.equals("alipay://") && Double.parseDouble(amount) >= 500 ? base + "page/pay" : host) + "?orderid=" + id;
        return ok(obj("msg", "下单成功", "orderid", id, "pconf", "", "placeorderinfo", obj("signature", md5(id + amount + a.uid)),
            fusion ? "sourcenotice" : "notice", fusion ? opts.sourcenotice : 1, "uid", toInt(a.uid, 0),
            "notice_content", obj("urlhost", host, "appurl", url)), "下单成功");
    }

    private JSONObject heartbeat(String uid) {
        synchronized (this) {
            Account a = accounts.values().stream().filter(x -> x.uid.equals(uid)).findFirst().orElse(null);
            int isexit = a == null || opts.isexit > 0 && ++a.beats >= opts.isexit ? 1 : 0;
            System.out.println("heartbeat from uid " + uid + ": isexit " + isexit);
            return env(200, obj("isexit", isexit), a == null ? "账号不存在" : isexit == 1 ? "今日游戏时长已达上限，请注意休息" : "在线");
        }
    }

    /** Checks a real name and ID card number; returns the refusal message, or null when they pass. */
    private static String badRealname(String name, String idcard) {
        if (name == null || name.isBlank()) return "请输入真实姓名";
        if (idcard == null || !idcard.matches("\\d{17}[\\dXx]")) return "身份证号码格式错误";
        try {
            LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return "身份证号码格式错误";
        }
        return null;
    }

    private JSONObject privacyPopout() {
        JSONArray btns = new JSONArray().put(btn("同意", 9, "", 0)).put(btn("拒绝", 1, "", 0));
        return popout(btns, new JSONArray(), 0, opts.popout, 1, 0, 1, 0, "用户协议与隐私政策");
    }

    /** The popouts of --loginpop for this account's login (see Options). */
    private JSONArray loginPopouts(Account a) {
        JSONArray l = new JSONArray();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (int i = 0; i < opts.loginpop.size(); i++) {
            String[] spec = opts.loginpop.get(i).split(":", 2), at = spec[0].split("@");
            int style = toInt(at[0], 1);
            String next = String.valueOf((i + 1) % opts.loginpop.size());
            JSONArray btns = new JSONArray();
            for (String b : spec.length > 1 ? spec[1].split(",") : new String[0]) {
                String[] f = b.split("-");
                int type = f.length > 1 ? toInt(f[1], 2) : 2;
                btns.put(btn(f[0], type, type == 3 ? "奖励已发放到邮箱" : type == 4 ? base + "page/notice" : type == 6 ? next
                    : type == 7 ? base + "file/game.apk" : "", f.length > 2 ? toInt(f[2], 0) : 0));
            }
            String content = style == 2 ? base + "page/notice" : style == 4 ? "夏日活动今晚开启，查看详情"
                : style == 101 ? a.uname + "，根据国家规定，游戏账号需要实名认证。" : style == 102 ? a.uname + "，为了账号安全，请绑定手机号。"
                : a.uname + "，欢迎回来！夏日活动今晚开启。";
            JSONArray links = style == 4 ? new JSONArray().put(obj("text", "查看详情", "clickcontent", next)) : new JSONArray();
            l.put(popout(btns, links, 1, content, at.length > 1 ? 2 : 1, at.length > 1 ? toInt(at[1], 0) : 0, style, style > 100 ? 1 : 0, "公告"));
        }
        return l;
    }

    private static JSONObject btn(String name, int clicktype, String clickcontent, int countdown) {
        return obj("middleEvent", 0, "clickcontent", clickcontent, "clicktype", clicktype, "countdown", countdown, "name", name);
    }

    private static JSONObject popout(JSONArray btns, JSONArray links, int closeBtn, String content, int site, int poptime, int soleStyle, int isBlock, String title) {
        return obj("btns", btns, "links", links, "btnum", btns.length(), "closeBtn", closeBtn, "content", content, "ctype", 0,
            "poptime", poptime, "site", site, "isBlock", isBlock, "soleStyle", soleStyle, "title", title);
    }

    private String page(String name) {
        if (name.equals("agreement")) return AGREEMENT;
        if (name.equals("pay")) return "<h3>支付宝网页支付</h3><p><a href=\"alipay://\">打开支付宝付款</a></p>";
        if (name.equals("notice")) return NOTICE;
        if (name.equals("update")) return "<h3>新版本</h3><p>" + UPDATE + "</p>";
        for (int i = 0; i < GAMES.length; i++)
            if (name.equals("game" + GAMES[i][0])) {
                downloads[i]++;
                return "<h3>" + GAMES[i][2] + "</h3><p>" + GAMES[i][1] + " · " + GAMES[i][3] + "</p><p>" + GAMES[i][4] + "</p>";
            }
        return null;
    }

    /** A 48×48 square in a colour taken from the image's name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- state helpers ----

    private Account user(Map<String, String> p) {
        String u = sessions.get(p.getOrDefault("sessid", ""));
        if (u == null) u = devices.get(p.getOrDefault("token", ""));
        return u == null ? null : accounts.get(u);
    }

    private Account byMobile(String m) {
        if (m == null || m.isEmpty()) return null;
        return accounts.values().stream().filter(x -> m.equals(x.mobile)).findFirst().orElse(null);
    }

    private Account add(String uname, String password, String mobile) {
        Account a = new Account(String.valueOf(10001 + accounts.size()), uname, password, mobile);
        accounts.put(uname, a);
        return a;
    }

    private boolean useSms(String phone, String code) {
        if (code == null || !code.equals(sms.get(phone))) return false;
        sms.remove(phone);
        return true;
    }

    private String freeName(String prefix) {
        String n;
        do n = prefix + String.format("%06d", rnd.nextInt(1_000_000)); while (accounts.containsKey(n));
        return n;
    }

    private String letters(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
        return b.toString();
    }

    private String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- JSON and form helpers ----

    private static JSONObject ok(Object data, String msg) { return env(200, data, msg); }

    private static JSONObject fail(String msg) { return env(400, null, msg); }

    /** An order refused: the app reads the reason from data.msg. */
    private static JSONObject refuse(String msg) { return env(400, obj("msg", msg), msg); }

    private static JSONObject env(int code, Object data, String msg) { return obj("code", code, "data", data, "msg", msg); }

    /** A JSON object from key/value pairs; a null value leaves its key out (the app reads a JSON null as "null"). */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONArray page(List<JSONObject> all, String pagenum) {
        int pg = Math.max(1, toInt(pagenum, 1));
        JSONArray a = new JSONArray();
        for (int i = (pg - 1) * 10; i < Math.min(all.size(), pg * 10); i++) a.put(all.get(i));
        return a;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
