/*
 * Stand-in for the payment backend that the app talks to. It is not part of the app: it lives in stubs/server,
 * is compiled as test code, and serves on this machine at the port that src/main/res/values/strings.xml names.
 * State is held in memory, seeded from stubs/server/data.json; every answer is computed from that state and the
 * request. Requests and replies go through the app's own envelope (AppEncryptUtil).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    public static final String DATA_FILE = "stubs/server/data.json";
    public static final String STRINGS_FILE = "src/main/res/values/strings.xml";

    /** One encrypted call of the app: the plain request and the session it came with; null answers without "data". */
    public interface Api {
        JSONObject call(Call call) throws Exception;
    }

    /** A session: the keys agreed at the key exchange and, after login, the operator. */
    public static class Session {
        public final String desKey;
        public final String signKey;
        public JSONObject operator;
        /** Phone and code of the last SMS sent for this session, and whether it was matched. */
        public String smsPhone, smsCode;
        public boolean smsMatched;
        /** Tokens issued to this session and not yet spent by a payment. */
        public final java.util.Set<String> tokens = new java.util.HashSet<String>();

        Session(String desKey, String signKey) {
            this.desKey = desKey;
            this.signKey = signKey;
        }
    }

    public static class Call {
        public final Backend backend;
        public final Session session;
        public final JSONObject req;

        Call(Backend backend, Session session, JSONObject req) {
            this.backend = backend;
            this.session = session;
            this.req = req;
        }

        /** The logged-in operator; fails the call when there is none. */
        public JSONObject operator() {
            if (session.operator == null) {
                throw new Refused("请先登录");
            }
            return session.operator;
        }
    }

    /** Thrown by an Api to answer status false with the message. */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    public final JSONObject data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** Web sessions (the JSESSIONID cookie that web_validate_login sets) and the app sessions they belong to. */
    public final Map<String, Session> webSessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int idCounter;

    public Backend(JSONObject data) {
        this.data = data;
        register("process_telephone_recharge_token_for_app", new Api() {
            @Override
            public JSONObject call(Call call) {
                call.operator();
                String token = randomKey(32);
                call.session.tokens.add(token);
                return ok(token);
            }
        });
        register("process_send_sms_validate_code", new Api() {
            @Override
            public JSONObject call(Call call) {
                // Logged-in only; with no mobile in the request the code goes to the operator's security phone.
                String mobile = call.req.getString("mobile");
                String phone = call.operator().getString("securityPhoneNumber");
                return ok(sendSms(call.session, mobile != null ? mobile : phone));
            }
        });
        EntryApis.register(this);
        RechargeApis.register(this);
        RecordApis.register(this);
        RecoveryApis.register(this);
        BankingApis.register(this);
        ManagementApis.register(this);
    }

    public static Backend fromDataFile() throws IOException {
        String text = new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8);
        return new Backend(JSON.parseObject(text));
    }

    /** The port of server_url in strings.xml. */
    public static int configuredPort() throws IOException {
        String text = new String(Files.readAllBytes(new File(STRINGS_FILE).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_url\">[a-z]+://[^:/]+:(\\d+)/").matcher(text);
        if (!m.find()) {
            throw new IOException("server_url in " + STRINGS_FILE + " names no port");
        }
        return Integer.parseInt(m.group(1));
    }

    public void register(String path, Api api) {
        apis.put(path, api);
    }

    /** The api registered under the path. */
    public Api api(String path) {
        return apis.get(path);
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        if (path.startsWith("/app/")) {
            String name = path.substring("/app/".length());
            if (name.equals("process_app_init")) {
                send(exchange, 200, "application/json", keyExchange(form.get("data")));
                return;
            }
            Api api = apis.get(name);
            Session session = form.get("id") == null ? null : sessions.get(form.get("id"));
            if (api == null || session == null) {
                send(exchange, 404, "text/plain", api == null ? "no such call" : "unknown id");
                return;
            }
            JSONObject reply;
            try {
                String plain = form.get("data") == null ? "{}"
                        : AppEncryptUtil.decryptResponseData(form.get("data"), session.desKey, session.signKey);
                if (plain.isEmpty()) {
                    throw new Refused("签名校验失败");
                }
                reply = api.call(new Call(this, session, JSON.parseObject(plain)));
            } catch (Refused r) {
                reply = fail(r.getMessage());
            }
            JSONObject outer = new JSONObject();
            outer.put("type", "cipher");
            if (reply != null) {
                outer.put("data", AppEncryptUtil.encryptResponseData(reply.toJSONString(), session.desKey, session.signKey));
            }
            send(exchange, 200, "application/json", outer.toJSONString());
        } else if (path.equals("/update/update.json")) {
            JSONObject update = (JSONObject) data.getJSONObject("update").clone();
            update.put("downloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + update.getString("downloadUrl"));
            send(exchange, 200, "application/json", update.toJSONString());
        } else if (path.startsWith("/download/")) {
            byte[] bytes = data.getJSONObject("downloads").getString(path.substring("/download/".length()))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } else if (path.equals("/web/validate_login")) {
            send(exchange, 200, "application/json", webLogin(exchange, form));
        } else if (path.startsWith("/web/") && data.getJSONObject("pages").containsKey(path.substring("/web/".length()))) {
            send(exchange, 200, "text/html", data.getJSONObject("pages").getString(path.substring("/web/".length())));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The key exchange: fresh keys for a new id, RSA-encrypted with the client's public key. */
    private String keyExchange(String publicKey) throws Exception {
        JSONObject outer = new JSONObject();
        outer.put("type", "rsa");
        if (data.getString("maintenance") != null) {
            outer.put("data", AppEncryptUtil.encryptByRSAPublicKey(fail(data.getString("maintenance")).toJSONString(), publicKey));
            return outer.toJSONString();
        }
        String encryptKey = randomKey(32);
        String signKey = randomKey(64);
        String id;
        synchronized (this) {
            id = "V" + (++idCounter);
        }
        sessions.put(id, new Session(AppEncryptUtil.createFinalDesKey(encryptKey.substring(0, 16), encryptKey.substring(16, 32)),
                AppEncryptUtil.createFinalSignKey(signKey.substring(0, 32), signKey.substring(32, 64))));
        JSONObject result = new JSONObject();
        result.put("encryptKey", encryptKey);
        result.put("signKey", signKey);
        result.put("id", id);
        outer.put("data", AppEncryptUtil.encryptByRSAPublicKey(ok(result).toJSONString(), publicKey));
        return outer.toJSONString();
    }

    /** The session of this id (tests read the SMS code that was "sent" from it), or null. */
    public Session session(String id) {
        return sessions.get(id);
    }

    /**
     * The web login of a logged-in app session (form data and id as on the encrypted calls): a plain
     * {"status":...} and, on success, the JSESSIONID cookie of a new web session.
     */
    private String webLogin(HttpExchange exchange, Map<String, String> form) throws Exception {
        Session session = form.get("id") == null ? null : sessions.get(form.get("id"));
        boolean valid = session != null && session.operator != null && form.get("data") != null
                && !AppEncryptUtil.decryptResponseData(form.get("data"), session.desKey, session.signKey).isEmpty();
        if (valid) {
            String jsessionId = randomKey(32);
            webSessions.put(jsessionId, session);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + jsessionId + "; Path=/");
        }
        JSONObject reply = new JSONObject();
        reply.put("status", valid);
        return reply.toJSONString();
    }

    /** Another id for the same session (the login id keeps the keys of the key exchange). */
    public String alias(Session session, String prefix) {
        String id;
        synchronized (this) {
            id = prefix + (++idCounter);
        }
        sessions.put(id, session);
        return id;
    }

    public String randomKey(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ---- shared rules of the jobs ----

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** A new business number: the prefix, the time and a counter. */
    public synchronized String flowNo(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + (++idCounter);
    }

    /** The operator with this login name, or null. */
    public JSONObject operatorByLoginName(String loginName) {
        return find(data.getJSONArray("operators"), "loginName", loginName);
    }

    public static void checkPayPassword(JSONObject operator, String md5) {
        if (md5 == null || !md5.equals(operator.getString("transactionPassword"))) {
            throw new Refused("支付密码错误");
        }
    }

    /** Spends a token that a payment carries; each token pays once. */
    public static void spendToken(Session session, String token) {
        if (token == null || !session.tokens.remove(token)) {
            throw new Refused("交易令牌无效，请重新提交");
        }
    }

    /** "Sends" a fresh code to the phone: the code is printed (stand-in for the SMS gateway). */
    public String sendSms(Session session, String phone) {
        session.smsPhone = phone;
        session.smsCode = randomDigits(6);
        session.smsMatched = false;
        System.out.println("[sms] to " + phone + ": " + session.smsCode);
        return "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static void matchSms(Session session, String phone, String code) {
        if (session.smsCode == null || !session.smsCode.equals(code) || (phone != null && !phone.equals(session.smsPhone))) {
            throw new Refused("短信验证码错误");
        }
        session.smsMatched = true;
        session.smsCode = null;
    }

    /**
     * Moves the operator's balance by the signed amount and records the account change
     * (accountType 1, flowDirect 1 or -1). A debit beyond the balance is refused.
     */
    public JSONObject changeBalance(JSONObject operator, java.math.BigDecimal amount, String businessName,
                                    int businessType, String businessFlowNo) {
        java.math.BigDecimal before = operator.getBigDecimal("balance");
        java.math.BigDecimal after = before.add(amount);
        if (after.signum() < 0) {
            throw new Refused("账户余额不足");
        }
        operator.put("balance", after);
        JSONObject change = new JSONObject();
        change.put("operatorAccount", operator.getString("loginName"));
        change.put("accountType", 1);
        change.put("businessName", businessName);
        change.put("createTime", now());
        change.put("flowBalance", money(amount.abs()));
        change.put("flowDirect", amount.signum() < 0 ? -1 : 1);
        change.put("businessFlowNo", businessFlowNo);
        change.put("businessType", businessType);
        change.put("beforeBalance", money(before));
        change.put("afterBalance", money(after));
        data.getJSONArray("accountChanges").add(change);
        return change;
    }

    /** Records an order of the operator: the row gets its time, serial number and accounts. */
    public JSONObject addOrder(JSONObject operator, JSONObject row) {
        row.put("createDate", now());
        row.put("serialnumber", flowNo("D"));
        row.put("agentAccount", operator.getString("agentAccount"));
        row.put("operatorAccount", operator.getString("loginName"));
        data.getJSONArray("orders").add(row);
        return row;
    }

    public static String money(java.math.BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    public static JSONObject ok(Object result) {
        JSONObject reply = new JSONObject();
        reply.put("status", true);
        reply.put("result", result);
        return reply;
    }

    public static JSONObject fail(String message) {
        JSONObject reply = new JSONObject();
        reply.put("status", false);
        reply.put("externalMessage", message);
        return reply;
    }

    /** The element of the array whose field equals the value, or null. */
    public static JSONObject find(JSONArray array, String field, Object value) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (String.valueOf(value).equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Serves on the port that server_url in strings.xml names until the process ends (README: running it by hand). */
    public static void main(String[] args) throws Exception {
        Backend backend = fromDataFile();
        int port = configuredPort();
        backend.start(port);
        System.out.println("stand-in backend on http://127.0.0.1:" + port + "/");
    }
}
