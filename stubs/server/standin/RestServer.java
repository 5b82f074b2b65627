// Stand-in for the app's REST server, which can't be had here: it answers on 127.0.0.1 the two
// paths that RegnumAPI calls, from the data files of a folder. regnumJson.php replies are encrypted
// with the app's own AES256Cipher, as the app expects; regnumwar.txt is served as it is.
package standin;

import com.melvinix.warstatus.Classes.AES256Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class RestServer {

    // The data file that answers each action of regnumJson.php.
    static final Map<String, String> ACTION_FILES = Map.of(
            "getEveryBoss", "bosses.json",
            "getEvent_Ra", "events_ra.json",
            "getEvent_Haven", "events_haven.json",
            "getEvent_Valhalla", "events_valhalla.json");

    /** Serves the files of dataDir on 127.0.0.1:port (0 takes a free port) until stopped. */
    public static HttpServer start(final File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/regnumJson.php", exchange ->
                serve(exchange, dataDir, ACTION_FILES.get(queryValue(exchange, "action")), true));
        server.createContext("/regnumwar.txt", exchange -> serve(exchange, dataDir, "regnumwar.txt", false));
        server.start();
        return server;
    }

    // An unknown action or a missing file gets 404; the encrypted replies are the file's text.
    private static void serve(HttpExchange exchange, File dataDir, String name, boolean encrypted) throws IOException {
        File file = new File(dataDir, String.valueOf(name));
        if (name == null || !file.isFile()) {
            reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (encrypted) {
            try {
                body = new AES256Cipher().encryptString(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        reply(exchange, 200, body);
    }

    private static String queryValue(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && keyValue[0].equals(name)) {
                    return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
