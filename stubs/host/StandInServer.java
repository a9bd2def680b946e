/*
 * Stand-in for the config CDN and the identity service: one local HTTPS server on 127.0.0.1:443,
 * reached through the names in stubs/hosts and trusted through stubs/stub.p12. A GET serves the
 * file under stubs/cdn at the request's path; POST /eid/check answers a name + idcard form.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final File ROOT = new File("stubs/cdn");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && "/eid/check".equals(path)) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = checkIdentity(form).getBytes(StandardCharsets.UTF_8);
        } else if (new File(ROOT, path).isFile()) {
            body = Files.readAllBytes(new File(ROOT, path).toPath());
        } else {
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // A match for a name with a well-formed ID number, giving its birth date; a mismatch otherwise.
    private static String checkIdentity(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String birthday = birthDateOf(fields.getOrDefault("idcard", ""));
        if (fields.getOrDefault("name", "").isEmpty() || birthday == null) {
            return "{\"code\":\"0\",\"message\":\"姓名与身份证号不一致\",\"result\":{\"res\":\"2\"}}";
        }
        return "{\"code\":\"0\",\"message\":\"一致\",\"result\":{\"res\":\"1\",\"birthday\":\"" + birthday + "\"}}";
    }

    // Well-formed: 17 digits, a real birth date in digits 7 to 14, and the matching check character.
    private static String birthDateOf(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (ID_CHECK_CHARS.charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        String birthday = id.substring(6, 14);
        try {
            LocalDate.parse(birthday, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
        return birthday;
    }
}
