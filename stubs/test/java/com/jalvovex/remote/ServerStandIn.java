/*
 * Stand-in for the admin and statistics servers: HTTP on 127.0.0.1 at a free port, pointed to by
 * the admin.url and puc.url properties. It keeps every request body it gets, by path. Activation
 * is a licence check, so this always refuses it: every status asks for activation and no
 * activation response is ever activated.
 */
package com.jalvovex.remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerStandIn {
    private static ServerStandIn instance;
    private final HttpServer server;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * One server for the whole run, so that URLs read once stay right.
     */
    public static synchronized ServerStandIn start() throws IOException {
        if (instance == null) {
            instance = new ServerStandIn();
        }
        System.setProperty("admin.url", instance.url());
        System.setProperty("puc.url", instance.url());
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The bodies posted to the paths that start with the given prefix.
     */
    public List<String> received(String prefix) {
        List<String> bodies = new ArrayList<>();
        received.forEach((path, list) -> {
            if (path.startsWith(prefix)) {
                bodies.addAll(list);
            }
        });
        return bodies;
    }

    private String answer(String path) {
        if (path.startsWith("/activation/request/")) {
            return "{\"message\":\"Submitted\"}";
        } else if (path.startsWith("/activation/response/")) {
            return "{\"activated\":false}";
        } else if (path.startsWith("/status/")) {
            return "{\"initialized\":true,\"activation_needed\":true}";
        } else if (path.equals("/pucdata/basicevent")) {
            return "{\"result\":\"created\"}";
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>()).add(body);
        String answer = "POST".equals(exchange.getRequestMethod()) ? answer(path) : null;
        byte[] bytes = (answer == null ? "{\"error\":\"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
