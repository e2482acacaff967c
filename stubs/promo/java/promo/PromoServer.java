/*
 * Stand-in for the maker's promotion server, which can't be had here. It answers the app's
 * requests from the files under a folder (stubs/promo/www for the app's offers): a path "x.php"
 * from the file "x.json", any other path from the file itself, sent as application/octet-stream.
 * The app's URLs name the real server's host; start() sets the JVM's http.proxyHost and
 * http.proxyPort, so those requests reach this server on the loopback address.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoServer {
    public static final File FILES = new File("stubs/promo/www");

    public static HttpServer start(final File root) throws IOException {
        // Port 0 takes a free port; binding to loopback keeps it local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                boolean json = path.endsWith(".php");
                // A path ending in ".php" loses those four characters and gains ".json":
                // "/offers.php" reads root/offers.json.
                File file = new File(root, json ? path.substring(0, path.length() - 4) + ".json" : path);
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "application/octet-stream");
                    // An empty file sends length 0, which HttpServer takes as a chunked reply;
                    // close still ends it.
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        // Only http connections opened after this go through the proxy; https reads other
        // properties.
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        return server;
    }
}
