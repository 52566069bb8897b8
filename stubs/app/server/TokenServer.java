/*
 * Stand-in for the app's token and version server (the paper's own, which can't be had here).
 * HTTPS on localhost at the port and path of R.string.tokenRegisterUrl, with the self-signed key store
 * named by javax.net.ssl.keyStore. It takes the form fields postKey[0..6] (action, app key, token,
 * package, version name, SDK level, platform) in EUC-KR and answers {"<action>":{...}} in EUC-KR:
 * verCheck with the latest version it was started with, under the app key; tokenRegister and
 * tokenUnregister with result OK, or FAIL for an empty token or one it doesn't hold.
 *
 * Alone: mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=app.server.TokenServer
 *        -Dexec.classpathScope=test -Dexec.args="https://localhost:18443/app/token 1.1.0"
 */
package app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TokenServer {
    private static final Charset EUC_KR = Charset.forName("EUC-KR");

    /** Registered tokens: token to package, version name, SDK level and platform. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The version verCheck answers: a setting, so a run can offer an update or none. */
    public volatile String latestVersion;
    private final HttpsServer server;

    public TokenServer(URI url, String latestVersion) throws Exception {
        this.latestVersion = latestVersion;
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(url.getPath(), this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), EUC_KR).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), EUC_KR), URLDecoder.decode(pair.substring(eq + 1), EUC_KR));
        }
        String action = form.getOrDefault("postKey[0]", "");
        String token = form.getOrDefault("postKey[2]", "");
        boolean hasToken = !token.isEmpty() && !token.equals("null");
        String reply;
        switch (action) {
            case "verCheck":
                reply = quote(form.getOrDefault("postKey[1]", "")) + ":" + quote(latestVersion);
                break;
            case "tokenRegister":
                if (hasToken) {
                    tokens.put(token, form.get("postKey[3]") + " " + form.get("postKey[4]") + " " + form.get("postKey[5]") + " " + form.get("postKey[6]"));
                }
                reply = result(hasToken);
                break;
            case "tokenUnregister":
                reply = result(hasToken && tokens.remove(token) != null);
                break;
            default:
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
        }
        byte[] body = ("{" + quote(action) + ":{" + reply + "}}").getBytes(EUC_KR);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=EUC-KR");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String result(boolean ok) {
        return "\"result\":" + quote(ok ? "OK" : "FAIL");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Args: the token server URL, the latest version to answer (default 1.0.0). */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("javax.net.ssl.keyStore") == null) {
            System.setProperty("javax.net.ssl.keyStore", "target/test-keystore.p12");
        }
        new TokenServer(URI.create(args[0]), args.length > 1 ? args[1] : "1.0.0");
        System.out.println("token server on " + args[0]);
    }
}
