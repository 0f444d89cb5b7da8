package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend replacement: stands in for the app's server at its placeholder hosts (see
 * stubs/hosts) on 127.0.0.1:80 and :443. Every answer is computed from what {@link Store}
 * holds, in the envelope the app reads: {"resultCode":"0","errorMsg":"","data":{...}}.
 */
public final class Backend {

    /** A route's work: returns the envelope's data, or throws {@link Fail}. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A failure answer: another resultCode with its errorMsg. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer sent as it is, outside the envelope (images, WeChat's API). */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public static Raw json(JsonElement json) {
            return new Raw("application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String STOP_HOOK = "backend.listening.stop";
    private static Backend sInstance;

    public final Store store;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private HttpServer mHttp;
    private HttpsServer mHttps;

    private Backend(Store store) {
        this.store = store;
        CoreApi.register(this);
        AccountApi.register(this);
        FriendsApi.register(this);
        BrowseApi.register(this);
        ArticleApi.register(this);
        CreationApi.register(this);
        ProfileApi.register(this);
        ModulesApi.register(this);
    }

    /**
     * Starts the replacement once per class loader and returns it. Robolectric gives each kind of
     * sandbox its own class loader: the one listening hands the ports over (the stop hook is kept
     * where every loader sees it), and each keeps its own store.
     */
    public static synchronized Backend start() throws Exception {
        if (sInstance == null) {
            sInstance = new Backend(Store.load(System.getProperty("backend.seed", "stubs/seed.json")));
        }
        if (sInstance.mHttp == null) {
            Object listening = System.getProperties().get(STOP_HOOK);
            if (listening instanceof Runnable) {
                ((Runnable) listening).run();
            }
            sInstance.listen(Integer.getInteger("backend.http.port", 80), Integer.getInteger("backend.https.port", 443));
            Backend started = sInstance;
            System.getProperties().put(STOP_HOOK, (Runnable) started::stop);
        }
        return sInstance;
    }

    private synchronized void stop() {
        mHttp.stop(0);
        mHttps.stop(0);
        mHttp = null;
        mHttps = null;
    }

    public void route(String path, Handler handler) {
        mRoutes.put(path, handler);
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
        mHttp = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        mHttp.createContext("/", this::serve);
        mHttp.setExecutor(Executors.newSingleThreadExecutor(r -> daemon(r, "backend-http")));
        mHttp.start();
        mHttps = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mHttps.createContext("/", this::serve);
        mHttps.setExecutor(Executors.newSingleThreadExecutor(r -> daemon(r, "backend-https")));
        mHttps.start();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** The TLS key the build generates (target/stub-keystore.jks), never committed. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("backend.keystore", "target/stub-keystore.jks");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        Raw raw;
        try {
            Req req = new Req(ex.getRequestMethod(), host, path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
            Handler handler = mRoutes.get(path);
            Object data;
            if (handler == null && path.startsWith("/files/")) {
                data = store.file(path.substring("/files/".length()));
            } else if (handler == null) {
                send(ex, 404, new Raw("text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8)));
                return;
            } else {
                synchronized (store) {
                    data = handler.handle(req);
                }
            }
            raw = data instanceof Raw ? (Raw) data : Raw.json(envelope("0", "", data));
            System.out.println("[backend] " + ex.getRequestMethod() + " " + host + path + " " + req.form.keySet());
        } catch (Fail f) {
            raw = Raw.json(envelope(f.code, f.getMessage(), null));
            System.out.println("[backend] " + host + path + " failed: " + f.code + " " + f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new Raw("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
            return;
        }
        send(ex, 200, raw);
    }

    private static JsonObject envelope(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("errorMsg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static void send(HttpExchange ex, int status, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }
}
