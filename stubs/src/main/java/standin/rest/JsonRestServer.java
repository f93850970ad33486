/*
 * Stand-in for the REST services the monitoring engine polls (YARN ResourceManager, Spark metrics,
 * Oozie): a local HTTP server that answers GET <path> with the JSON file <dir>/<path>.json that a
 * user writes. Files are read on every request, so a changed file is the next answer.
 *
 *   java standin.rest.JsonRestServer <port> <dir>
 */
package standin.rest;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class JsonRestServer {
    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Path root = dir.toAbsolutePath().normalize();
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1) + ".json").normalize();
            byte[] body;
            int status;
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else {
                body = ("no file for " + exchange.getRequestURI().getPath()).getBytes();
                status = 404;
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Serving " + args[1] + " on http://localhost:" + server.getAddress().getPort());
    }
}
