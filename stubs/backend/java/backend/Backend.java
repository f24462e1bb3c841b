// Stand-in for the app's backend: the HTTP server, routing, bearer sessions, the reply envelope, uploads and images.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
    static final int PUB = 0, ANY = 1, USER = 2;

    interface H {
        Object run(Req r);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final int auth;
        final H h;

        Route(String method, String path, int auth, H h) {
            this.method = method;
            this.parts = path.split("/");
            this.auth = auth;
            this.h = h;
        }
    }

    private final HttpServer http;
    private final ServerSocket up;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    final List<Runnable> ticks = new ArrayList<>();
    final Store st;
    final AccountApi accounts;
    final PayApi pay;
    final ServiceApi serviceApi;
    final OrderApi orderApi;

    private Backend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        st = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        accounts = new AccountApi(this);
        serviceApi = new ServiceApi(this);
        orderApi = new OrderApi(this);
        pay = new PayApi(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Throwable t) {
                t.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.start();
        // Qiniu's SDK takes a reply as its server's only with an "X-Reqid" header spelt just so; HttpServer
        // rewrites header names ("X-reqid"), so uploads get a listener of their own that writes the reply itself.
        up = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!up.isClosed()) {
                try {
                    Socket s = up.accept();
                    pool.execute(() -> rawUpload(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String apiUrl() {
        return st.base + "/v2.0/";
    }

    public String uploadUrl() {
        return "http://127.0.0.1:" + up.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            up.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (any scene), or null. */
    public String lastSmsCode(String phone) {
        synchronized (st) {
            JsonObject s = st.sms.get(phone);
            return s == null ? null : J.s(s, "code");
        }
    }

    /** For tests: an operator's top-up of a user's balance (cents), listed as a type 1 transaction. */
    public void topUp(String uid, long cents) {
        synchronized (st) {
            st.credit(uid, cents);
            st.txn(uid, 1, true, cents, "bal", "余额充值", null, null, uid, 0);
        }
    }

    /** For tests: copies of the rows of one stored table (a Map or List field of Store: users, orders, tasks, reports, ...). */
    @SuppressWarnings("unchecked")
    public List<JsonObject> rows(String table) {
        synchronized (st) {
            try {
                List<JsonObject> out = new ArrayList<>();
                Object t = Store.class.getDeclaredField(table).get(st);
                for (Object row : t instanceof Map ? ((Map<String, ?>) t).values() : (List<?>) t) {
                    out.add(((JsonObject) row).deepCopy());
                }
                return out;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(table, e);
            }
        }
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in: api " + b.apiUrl() + "  upload " + b.uploadUrl() + "  images " + b.st.base + "/img/");
        System.out.println("start the app with -Djike.api=" + b.apiUrl() + " -Djike.upload=" + b.uploadUrl());
    }

    void on(String method, String path, int auth, H h) {
        routes.add(new Route(method, path, auth, h));
    }

    // ---- dispatch ----
    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (path.startsWith("/v2.0/")) api(ex, method, path.substring(6));
        else if (method.equals("POST") && path.equals("/")) upload(ex);
        else if (method.equals("GET") && path.startsWith("/img/")) image(ex, path.substring(5));
        else if (method.equals("GET") && path.startsWith("/web/")) {
            String name = path.substring(5);
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                    + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange ex, String method, String path) throws IOException {
        String out;
        int status = 200;
        try {
            Req r = new Req(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
                    new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
            Route route = match(r);
            if (route == null) {
                status = 404;
                throw new ApiError(404, "接口不存在: " + method + " " + path);
            }
            String auth = ex.getRequestHeaders().getFirst("authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (st) {
                r.ses = st.session(token);
                if (route.auth >= ANY && r.ses == null) throw new ApiError(Store.AUTH, token != null ? "登录已过期，请重新登录" : "请先登录");
                if (route.auth == USER) r.uid();
                for (Runnable t : ticks) t.run();
                out = J.G.toJson(J.o("code", 0, "msg", "ok", "data", route.h.run(r)));
            }
        } catch (ApiError e) {
            out = J.G.toJson(J.o("code", e.code, "msg", e.getMessage(), "data", e.data));
        }
        send(ex, status, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    /** The matching route with the fewest path parameters, so "tasks/square" wins over "tasks/{tid}". */
    private Route match(Req r) {
        String[] parts = r.path.split("/");
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.parts.length != parts.length) continue;
            Map<String, String> p = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (rt.parts[i].startsWith("{")) p.put(rt.parts[i].substring(1, rt.parts[i].length() - 1), parts[i]);
                else ok = rt.parts[i].equals(parts[i]);
            }
            if (ok && (best == null || p.size() < bestParams.size())) {
                best = rt;
                bestParams = p;
            }
        }
        if (best != null) r.p.putAll(bestParams);
        return best;
    }

    // ---- Qiniu-style form upload: token, key (optional), file ----
    private void upload(HttpExchange ex) throws IOException {
        Object[] r = upload(ex.getRequestHeaders().getFirst("Content-Type"), read(ex.getRequestBody()));
        send(ex, (Integer) r[0], "application/json", J.G.toJson(r[1]).getBytes(StandardCharsets.UTF_8));
    }

    /** One upload on the raw listener: request line, headers, a Content-Length body; the reply carries X-Reqid. */
    private void rawUpload(Socket s) {
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            String line = readLine(in), ct = null;
            int len = 0;
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int c = h.indexOf(':');
                String k = c < 0 ? h : h.substring(0, c).trim(), v = c < 0 ? "" : h.substring(c + 1).trim();
                if (k.equalsIgnoreCase("Content-Type")) ct = v;
                else if (k.equalsIgnoreCase("Content-Length")) len = Integer.parseInt(v);
                else if (k.equalsIgnoreCase("Expect") && v.equalsIgnoreCase("100-continue")) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body = new byte[len];
            for (int n = 0, k; n < len && (k = in.read(body, n, len - n)) > 0; ) n += k;
            Object[] r = line.startsWith("POST / ") ? upload(ct, body) : new Object[]{404, J.o("error", "not found")};
            byte[] reply = J.G.toJson(r[1]).getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + r[0] + " " + (((Integer) r[0]) == 200 ? "OK" : "Error") + "\r\nContent-Type: application/json\r\nX-Reqid: "
                    + st.token() + "\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    /** Qiniu-style form upload; returns {status, reply}. */
    private Object[] upload(String ct, byte[] data) {
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) return new Object[]{400, J.o("error", "multipart/form-data expected")};
        String boundary = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        Map<String, byte[]> parts = multipart(data, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        String token = text(parts.get("token")), key = text(parts.get("key"));
        byte[] file = parts.get("file");
        String hash = etag(file == null ? new byte[0] : file);
        int status = 200;
        JsonObject reply;
        synchronized (st) {
            JsonObject up = token == null ? null : st.uptokens.get(token);
            // In this stub an upload token is accepted only if it is a key of st.uptokens and that
            // entry's exp has not passed, unlike Qiniu, which verifies the token as a signed
            // upload policy, so a properly signed token that was never put into st.uptokens is
            // refused here with 401.
            if (up == null || J.l(up, "exp") < Store.sec()) {
                status = 401;
                reply = J.o("error", "bad token");
            } else if (file == null || file.length == 0) {
                status = 400;
                reply = J.o("error", "file is missing");
            } else {
                if (key == null || key.isEmpty()) key = hash;
                st.images.put(key, file);
                if (J.i(up, "privacy") == 1) st.privateImages.add(key);
                else st.privateImages.remove(key);
                accounts.attach(J.s(up, "uid"), key, text(parts.get("x:type")), text(parts.get("x:id")));
                reply = J.o("key", key, "hash", hash);
            }
        }
        return new Object[]{status, reply};
    }

    private void image(HttpExchange ex, String key) throws IOException {
        byte[] b;
        synchronized (st) {
            b = st.privateImages.contains(key) ? null : st.images.get(key);
        }
        if (b == null) send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, b.length > 1 && (b[0] & 0xff) == 0x89 ? "image/png" : b.length > 1 && (b[0] & 0xff) == 0xff ? "image/jpeg"
                : "application/octet-stream", b);
    }

    /** Qiniu's etag: url-safe base64 of 0x16 + sha1 (one block) or 0x96 + sha1 of the 4 MB blocks' sha1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] sha;
            byte prefix = 0x16;
            if (data.length <= block) sha = md.digest(data);
            else {
                prefix = (byte) 0x96;
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 0; i < data.length; i += block)
                    all.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
                sha = md.digest(all.toByteArray());
            }
            byte[] out = new byte[sha.length + 1];
            out[0] = prefix;
            System.arraycopy(sha, 0, out, 1, sha.length);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, byte[] delim) {
        Map<String, byte[]> parts = new HashMap<>();
        int i = indexOf(body, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int ni = head.indexOf("name=\"");
            if (ni >= 0) {
                String name = head.substring(ni + 6, head.indexOf('"', ni + 6));
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            }
            i = next;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8).trim();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
