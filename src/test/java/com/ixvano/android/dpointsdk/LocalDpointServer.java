package com.ixvano.android.dpointsdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: plain HTTP on 127.0.0.1 answering the dpoint endpoints from src/test/resources/dpoint
 * ({base} in a file becomes this server's address). A path can be given another answer.
 */
final class LocalDpointServer implements AutoCloseable {
    private final HttpServer server;
    final String base;
    /** path -> {status, body} overriding the files. */
    final Map<String, Object[]> answers = new HashMap<>();

    LocalDpointServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            final String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object[] answer = answers.get(path);
            if (answer == null && path.equals("/api/auth")) {
                answer = new Object[]{200, "{\"common\":{\"result_code\":\""
                        + (request.contains("\"ott-1\"") ? "0000" : "1000") + "\"},\"data\":{\"cert_level\":2}}"};
            }
            byte[] body;
            int status = 200;
            if (answer != null) {
                status = (Integer) answer[0];
                body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/design/")) {
                body = new byte[]{(byte) 0x89, 'P', 'N', 'G'};
            } else {
                try (InputStream in = getClass().getResourceAsStream("/dpoint" + path.replace("/api/", "/")
                        + (path.startsWith("/api/") ? ".json" : ""))) {
                    body = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8)
                            .replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                }
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
