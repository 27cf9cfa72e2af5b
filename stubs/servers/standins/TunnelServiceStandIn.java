package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-ins for tunnel-service.example, which does not exist here, on 127.0.0.1:443 over HTTPS:
 * the update server, which serves under /updater/ the config file it is given (config.json in its
 * folder; 404 while there is none), and a plain stand-in for the sign-in service, which answers
 * each GET to /api/auth.php with a refusal. It appends the path and query of each request to
 * requests.log in its folder.
 * Its certificate is made at its first start, with keytool, in target/stand-in.p12: the trust
 * store that the runs name (-Djavax.net.ssl.trustStore), beside -Djdk.net.hosts.file pointing
 * tunnel-service.example at 127.0.0.1. It runs in a process of its own: the JDK's TLS server fails
 * beside the Conscrypt provider that Robolectric installs.
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standins.TunnelServiceStandIn -Dexec.args=FOLDER
 */
public class TunnelServiceStandIn {
    public static final String KEY_STORE = "target/stand-in.p12";

    public TunnelServiceStandIn(Path folder) throws Exception {
        char[] password = "changeit".toCharArray();
        if (!new File(KEY_STORE).exists()) {
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                "-dname", "CN=tunnel-service.example", "-ext", "SAN=dns:tunnel-service.example", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", KEY_STORE, "-storepass", "changeit").inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        Files.createDirectories(folder);
        Path log = folder.resolve("requests.log");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString() + "\n";
            Files.write(log, request.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            Path config = folder.resolve("config.json");
            if (request.startsWith("/api/auth.php")) {
                reply(exchange, 200, "{\"status\":\"refused\"}".getBytes(StandardCharsets.UTF_8));
            } else if (request.startsWith("/updater/") && Files.exists(config)) {
                reply(exchange, 200, Files.readAllBytes(config));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        new TunnelServiceStandIn(Paths.get(args[0]));
        System.out.println("tunnel-service.example stand-ins on 127.0.0.1:443");
    }
}
