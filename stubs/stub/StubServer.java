/*
 * Stand-in for the E丰收 server, which can't be had here: the efsWap web service (SMS codes,
 * registration, password reset, login, password change), the page title list kept in
 * stubs/titles.json, and the app API's version answer with its download. State is in memory;
 * every answer is computed from the request. It listens on 127.0.0.1 only.
 */
package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** A registered user, as volRegister stores it. */
    public static class User {
        public String zjlx, zjhm, name, phone, areaId, password, userId;
    }

    /** Registered users by phone (the account). */
    public final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<String, User>());
    /** The last SMS code issued for each phone. */
    public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    /** Path and query of every request, in order; a POST form body is read but not kept here. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The file that the version answer's downloadurl serves. */
    public final byte[] apk = new byte[16 * 1024];

    private final String version;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public StubServer(String version) throws IOException {
        this.version = version;
        random.nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String wapUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/efsWap/";
    }

    public String appUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> q = parse(query);
        q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.equals("/efsWap/webService.do")) {
            send(ex, 200, service(q), "application/json;charset=UTF-8");
        } else if (path.equals("/efsWap/title/list.htm")) {
            JsonObject res = answer(1, "");
            res.add("data", JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/titles.json")), StandardCharsets.UTF_8)));
            send(ex, 200, res.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } else if (path.equals("/app/api/v1/version/getVersion.htm")) {
            JsonObject res = answer(0, "");
            JsonObject data = new JsonObject();
            data.addProperty("version", version);
            data.addProperty("downloadurl", appUrl() + "download/efengshou.apk");
            res.add("data", data);
            send(ex, 200, res.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } else if (path.equals("/app/download/efengshou.apk")) {
            send(ex, 200, apk, "application/vnd.android.package-archive");
        } else {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private byte[] service(Map<String, String> q) {
        String method = String.valueOf(q.get("method"));
        JsonObject res;
        switch (method) {
            case "codeGet":
                res = issueCode(q.get("phone"));
                break;
            case "phoneCode":
                res = users.containsKey(q.get("account")) ? issueCode(q.get("account")) : answer(0, "账号不存在");
                break;
            case "volRegister": {
                String phone = q.get("phone");
                if (users.containsKey(phone)) {
                    res = answer(0, "该手机号已注册");
                } else if (!checkCode(phone, q.get("code"))) {
                    res = answer(0, "验证码不正确");
                } else {
                    User u = new User();
                    u.zjlx = q.get("zjlx");
                    u.zjhm = q.get("zjhm");
                    u.name = q.get("name");
                    u.phone = phone;
                    u.areaId = q.get("areaId");
                    u.password = q.get("password");
                    u.userId = "u" + (users.size() + 1) + "x" + Integer.toHexString(random.nextInt());
                    users.put(phone, u);
                    res = answer(1, "注册成功");
                }
                break;
            }
            case "phoneCodeCheck": {
                User u = users.get(q.get("account"));
                if (u == null) {
                    res = answer(0, "账号不存在");
                } else if (!checkCode(u.phone, q.get("securityCode"))) {
                    res = answer(0, "验证码不正确");
                } else {
                    u.password = q.get("passWord");
                    res = answer(1, "密码重置成功");
                }
                break;
            }
            case "login": {
                User u = users.get(q.get("account"));
                if (u == null || !u.password.equals(q.get("password"))) {
                    res = answer(0, "账号或密码错误");
                } else {
                    res = answer(1, "登录成功");
                    JsonObject data = new JsonObject();
                    data.addProperty("userId", u.userId);
                    res.add("data", data);
                }
                break;
            }
            case "pwdUpdate": {
                User u = null;
                synchronized (users) {
                    for (User each : users.values()) {
                        if (each.userId.equals(q.get("userId"))) u = each;
                    }
                }
                if (u == null || !u.password.equals(q.get("oldPwd"))) {
                    res = answer(0, "原密码错误");
                } else {
                    u.password = q.get("newPwd");
                    res = answer(1, "密码修改成功");
                }
                break;
            }
            default:
                res = answer(0, "未知方法: " + method);
        }
        return res.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        JsonObject res = answer(1, "验证码已发送");
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        res.add("data", data);
        return res;
    }

    /** A code is good once: the one last issued for that phone. */
    private boolean checkCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
    }

    private JsonObject answer(int code, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("msg", msg);
        return res;
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (query == null) return q;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
