/*
 * Stand-in for the VPN provider's API server (it can't be had here), see README. It serves
 * GET /countries with the country and profile list read from a JSON data file given to it, on this
 * machine's loopback address, or status 500 when that file can't be read. Run it alone with:
 *   java stubs/server/com/calrovo/stubs/StubApiServer.java [port] [data file]
 * (defaults: 8080 and stubs/data/countries.json); the app's setting calrovo.api.url then is
 * http://localhost:<port>/.
 */
package com.calrovo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubApiServer {
    private final HttpServer server;
    private final Path dataFile;

    /**
     * Port 0 takes a free port.
     */
    public StubApiServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/countries", this::countries);
    }

    private void countries(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"error\":\"method not allowed\"}".getBytes();
        } else {
            try {
                body = Files.readAllBytes(dataFile);
                status = 200;
            } catch (IOException e) {
                status = 500;
                body = "{\"error\":\"country list unavailable\"}".getBytes();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public StubApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The base URL to give the app's calrovo.api.url setting.
     */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/countries.json");
        StubApiServer stub = new StubApiServer(port, data).start();
        System.out.println("Stub API server at " + stub.baseUrl() + " serving " + data);
    }
}
