/*
 * Stand-in for the payment session backend ("corporate systems") that the payment service talks
 * to over HTTPS. A small working replacement on this machine: an HttpsServer on 127.0.0.1 with the
 * sessions kept in memory.
 *   POST /api/sessions                      -> 201, a new session (ids count up from 1, a token
 *                                              each, status "open"; without a locale it takes
 *                                              the server's default, language_COUNTRY)
 *   GET  /api/sessions/{id}                 -> 200, the stored session
 *   PUT  /api/sessions/{id}                 -> 200, sets the status sent ("cancel", "failed")
 *   POST /provider/notifications/{provider} -> 202, a receipt for the session (its token, when
 *                                              given, must match); status "done"
 * Every error answer carries a JSON body {"error": "..."}. The server certificate comes from the
 * PKCS12 keystore that the build makes with keytool (system property payment.backend.keystore).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.time.Instant;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class PaymentBackend {

    private static final String KEYSTORE_PROPERTY = "payment.backend.keystore";
    private static final String DEFAULT_KEYSTORE = "target/payment-backend.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String ALIAS = "backend";

    private static final String SESSIONS = "/api/sessions";
    private static final String NOTIFICATIONS = "/provider/notifications/";
    private static final String JSON = "application/json";
    private static final Set<String> STATUSES_BY_PUT = Set.of("cancel", "failed");

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Map<Integer, JsonObject> sessions = new HashMap<>();
    private int lastSessionId;
    private volatile boolean refusing;

    private PaymentBackend(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the backend on 127.0.0.1 on a free port. */
    public static PaymentBackend start() throws Exception {
        KeyStore keystore = keystore();
        Key key = keystore.getKey(ALIAS, PASSWORD);
        Certificate[] chain = keystore.getCertificateChain(ALIAS);
        if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
            throw new IllegalStateException("Keystore entry '" + ALIAS + "' holds no key and certificate");
        }
        // Only the one entry, so the server presents the backend's certificate and no other.
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        serverKeys.load(null, null);
        serverKeys.setKeyEntry(ALIAS, key, PASSWORD, chain);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKeys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "payment-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        PaymentBackend backend = new PaymentBackend(server, executor);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    /** A socket factory that trusts the backend's certificate (for HttpsURLConnection). */
    public static SSLSocketFactory clientSocketFactory() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(ALIAS, keystore().getCertificate(ALIAS));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored session (a copy), or null if there is none with this id. */
    public synchronized JsonObject session(int id) {
        JsonObject session = sessions.get(id);
        return session == null ? null : session.deepCopy();
    }

    /** While set, every request is answered 503. */
    public void refuse(boolean refuse) {
        refusing = refuse;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static KeyStore keystore() throws Exception {
        String path = System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE);
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keystore.load(in, PASSWORD);
        }
        if (!keystore.isKeyEntry(ALIAS)) {
            throw new IllegalStateException("No key '" + ALIAS + "' in keystore " + path);
        }
        return keystore;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (refusing) {
                send(exchange, 503, error("backend unavailable"));
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.equals(SESSIONS) || path.equals(SESSIONS + "/")) {
                if (!method.equals("POST")) {
                    send(exchange, 405, error("method " + method + " not allowed on " + path));
                    return;
                }
                JsonObject body = jsonBody(exchange);
                if (body != null) {
                    send(exchange, 201, createSession(body));
                }
            } else if (path.startsWith(SESSIONS + "/")) {
                Integer id = parseId(path.substring(SESSIONS.length() + 1));
                JsonObject session = id == null ? null : session(id);
                if (method.equals("GET")) {
                    if (session == null) {
                        send(exchange, 404, error("unknown session " + path.substring(SESSIONS.length() + 1)));
                    } else {
                        send(exchange, 200, session);
                    }
                } else if (method.equals("PUT")) {
                    JsonObject body = jsonBody(exchange);
                    if (body != null) {
                        updateSession(exchange, id, body);
                    }
                } else {
                    send(exchange, 405, error("method " + method + " not allowed on " + path));
                }
            } else if (path.startsWith(NOTIFICATIONS) && path.length() > NOTIFICATIONS.length()
                    && path.indexOf('/', NOTIFICATIONS.length()) < 0) {
                if (!method.equals("POST")) {
                    send(exchange, 405, error("method " + method + " not allowed on " + path));
                    return;
                }
                JsonObject body = jsonBody(exchange);
                if (body != null) {
                    receiveReceipt(exchange, path.substring(NOTIFICATIONS.length()), body);
                }
            } else {
                send(exchange, 404, error("no such resource " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error("internal error: " + e));
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject createSession(JsonObject request) {
        JsonObject session = request.deepCopy();
        String now = Instant.now().toString();
        session.addProperty("sessionId", ++lastSessionId);
        session.addProperty("token", UUID.randomUUID().toString());
        session.addProperty("status", "open");
        if (!session.has("locale")) {
            session.addProperty("locale", Locale.getDefault().toString());
        }
        session.addProperty("created", now);
        session.addProperty("updated", now);
        sessions.put(lastSessionId, session);
        return session.deepCopy();
    }

    private void updateSession(HttpExchange exchange, Integer id, JsonObject body) throws IOException {
        JsonObject answer;
        synchronized (this) {
            JsonObject session = id == null ? null : sessions.get(id);
            if (session == null) {
                answer = null;
            } else if (!isString(body, "status")) {
                send(exchange, 400, error("missing status"));
                return;
            } else if (!STATUSES_BY_PUT.contains(body.get("status").getAsString())) {
                send(exchange, 400, error("status must be cancel or failed"));
                return;
            } else {
                session.addProperty("status", body.get("status").getAsString());
                session.addProperty("updated", Instant.now().toString());
                answer = session.deepCopy();
            }
        }
        if (answer == null) {
            send(exchange, 404, error("unknown session " + exchange.getRequestURI().getPath().substring(SESSIONS.length() + 1)));
        } else {
            send(exchange, 200, answer);
        }
    }

    private void receiveReceipt(HttpExchange exchange, String provider, JsonObject receipt) throws IOException {
        JsonElement idElement = receipt.get("sessionId");
        Integer id = null;
        if (idElement != null && idElement.isJsonPrimitive() && idElement.getAsJsonPrimitive().isNumber()) {
            id = parseId(idElement.getAsString());
        }
        int status;
        JsonObject answer;
        synchronized (this) {
            JsonObject session = id == null ? null : sessions.get(id);
            if (session == null) {
                status = 404;
                answer = error("unknown session " + idElement);
            } else if (isString(receipt, "token") && !receipt.get("token").getAsString().isEmpty()
                    && !receipt.get("token").getAsString().equals(session.get("token").getAsString())) {
                status = 403;
                answer = error("token does not match session " + id);
            } else {
                session.addProperty("status", "done");
                session.addProperty("provider", provider);
                session.add("receipt", receipt.deepCopy());
                session.addProperty("updated", Instant.now().toString());
                status = 202;
                answer = new JsonObject();
                answer.addProperty("sessionId", id);
                answer.addProperty("status", "done");
            }
        }
        send(exchange, status, answer);
    }

    /** The request body as a JSON object, or null after answering 415/400. */
    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).trim().startsWith(JSON)) {
            send(exchange, 415, error("Content-Type must be " + JSON));
            return null;
        }
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            text = bytes.toString(StandardCharsets.UTF_8);
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        send(exchange, 400, error("body must be a JSON object"));
        return null;
    }

    private static Integer parseId(String text) {
        try {
            int id = Integer.parseInt(text);
            return id > 0 ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", JSON);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
