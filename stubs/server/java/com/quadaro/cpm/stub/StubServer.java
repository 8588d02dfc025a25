// Stand-in for the maker's server (stubs/): see the class comment.
package com.quadaro.cpm.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's server, which cannot be had: a small HTTP server on loopback (port
 * chosen at start). Users come from stub-users.txt; login checks the password and issues a
 * token, logouttokenverify revokes it; getversion answers the newest app version given at start;
 * savefile stores a Base64 file under a new number, delfile removes a stored file by name; stored
 * files are served by number (query fileno) and by name under SHERP_SQCLOUDWEB/. Answers are
 * ReturnResult JSON {retcode, retmsg, data}.
 */
public class StubServer {
    private static final String JSON = "text/json;charset=utf-8";
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Integer, String> names = new LinkedHashMap<>();
    private final Map<Integer, byte[]> files = new HashMap<>();
    private final int versionno;
    private int nextFileno = 1;

    public StubServer(int versionno) throws Exception {
        this.versionno = versionno;
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stub-users.txt"), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.startsWith("#")) {
                String[] user = line.split(",", -1);
                users.put(user[1], user);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a file as savefile does and answers its number. */
    public synchronized int store(String name, byte[] data) {
        int fileno = nextFileno++;
        names.put(fileno, name);
        files.put(fileno, data);
        return fileno;
    }

    /** The newest stored file of that name, or null. */
    public synchronized byte[] fileNamed(String name) {
        byte[] found = null;
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            if (entry.getValue().equals(name)) {
                found = files.get(entry.getKey());
            }
        }
        return found;
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getQuery();
        if (!"POST".equals(exchange.getRequestMethod())) {
            byte[] data = null;
            String name = exchange.getRequestURI().getPath().replaceFirst("^/SHERP_SQCLOUDWEB/", "");
            if (query != null && query.matches("(.*&)?fileno=\\d+(&.*)?")) {
                int fileno = Integer.parseInt(query.replaceAll("(.*&)?fileno=(\\d+).*", "$2"));
                data = files.get(fileno);
                name = names.get(fileno);
            } else {
                data = fileNamed(name);
            }
            if (data == null) {
                answer(exchange, -1, "附件不存在或已删除", null);
            } else {
                String type = URLConnection.guessContentTypeFromName(name);
                send(exchange, type == null ? "application/octet-stream" : type, data);
            }
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject p = new JsonObject();
        if (body.trim().startsWith("{")) {
            p = new JsonParser().parse(body).getAsJsonObject();
        } else {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                p.addProperty(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
            }
        }
        String dealkind = text(p, "dealkind");
        if ("login".equals(dealkind)) {
            String[] user = users.get(text(p, "cellphone"));
            if (user == null || !user[2].equals(text(p, "password"))) {
                answer(exchange, -1, "手机号或密码错误", null);
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user[1]);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userno", Integer.parseInt(user[0]));
            data.put("cellphone", user[1]);
            data.put("username", user[3]);
            data.put("idcode", user[4]);
            data.put("sex", user[5]);
            data.put("brief", user[6]);
            data.put("jgid", Integer.parseInt(user[7]));
            data.put("verify_token", token);
            data.put("token_valid_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L)));
            answer(exchange, 0, "登录成功", data);
        } else if ("logouttokenverify".equals(dealkind)) {
            if (tokens.remove(text(p, "verify_token")) == null) {
                answer(exchange, -2, "登录信息已失效", null);
            } else {
                answer(exchange, 0, "已退出", null);
            }
        } else if ("getversion".equals(dealkind)) {
            answer(exchange, 0, "", java.util.Collections.singletonMap("versionno", versionno));
        } else if (!tokens.containsKey(text(p, "token"))) {
            answer(exchange, -2, "登录信息已失效", null);
        } else if ("savefile".equals(dealkind)) {
            int fileno = store(text(p, "filename"), Base64.getDecoder().decode(text(p, "filedetail")));
            answer(exchange, fileno, "上传成功", null);
        } else if ("delfile".equals(dealkind)) {
            names.values().removeIf(text(p, "filename")::equals);
            files.keySet().retainAll(names.keySet());
            answer(exchange, 0, "已删除", null);
        } else {
            answer(exchange, -1, "未知的请求：" + dealkind, null);
        }
    }

    private static String text(JsonObject p, String key) {
        return p.has(key) ? p.get(key).getAsString() : "";
    }

    private void answer(HttpExchange exchange, int retcode, String retmsg, Object data) throws java.io.IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("retcode", retcode);
        result.put("retmsg", retmsg);
        result.put("data", data);
        send(exchange, JSON, gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
