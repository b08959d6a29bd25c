/*
 * Stand-in for the vendor's list server: answers /lists/new.php with the records file it is given.
 * The emulator reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort).
 * Usage: java -cp target/FlyShpargalka-stubs.jar vendor.ListServer PORT stubs/new-lists.txt
 */
package vendor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public final class ListServer {
    public static HttpServer start(int port, Path records) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lists/new.php", exchange -> {
            byte[] body = Files.readAllBytes(records);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("List server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
