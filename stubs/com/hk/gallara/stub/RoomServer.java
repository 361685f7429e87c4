// Stand-in for the room server that RoomService calls: serves the rooms of rooms.json beside this file.
package com.hk.gallara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * On 127.0.0.1, answers {"code", "message", "data"}:
 * GET /rooms?orderType=createUtc|totalJoined[&type=category][&keyword=k][&page=n&pageSize=m]
 * lists rooms (largest value first, page counts from 1); GET /rooms/{roomId} gives one room,
 * code 404 for an unknown id.
 */
public class RoomServer {
    /** The room data, read relative to the working directory (the project's, under Maven). */
    public static final String DATA_FILE = "stubs/com/hk/gallara/stub/rooms.json";

    private static HttpServer sServer;

    /** Starts on port (0 = any free port) and returns the port it listens on. */
    public static int start(int port) throws IOException {
        JsonArray rooms = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonArray();
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/rooms", exchange -> handle(exchange, rooms));
        sServer.start();
        return sServer.getAddress().getPort();
    }

    public static void stop() {
        sServer.stop(0);
        sServer = null;
    }

    private static void handle(HttpExchange exchange, JsonArray rooms) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.startsWith("/rooms/")) {
            JsonObject room = null;
            for (JsonElement r : rooms) {
                if (r.getAsJsonObject().get("roomId").getAsString().equals(path.substring(7))) {
                    room = r.getAsJsonObject();
                }
            }
            if (room == null) {
                status = 404;
                answer.addProperty("code", 404);
                answer.addProperty("message", "room not found");
            } else {
                answer.addProperty("code", 0);
                answer.addProperty("message", "success");
                answer.add("data", room);
            }
        } else {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String type = query.get("type");
            String keyword = query.get("keyword");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement r : rooms) {
                JsonObject room = r.getAsJsonObject();
                if ((type == null || type.equals(room.get("category").getAsString()))
                        && (keyword == null || room.get("roomName").getAsString().contains(keyword))) {
                    list.add(room);
                }
            }
            String order = query.get("orderType");
            list.sort(Comparator.comparingLong((JsonObject room) -> room.get(order).getAsLong()).reversed());
            if (query.containsKey("page")) {
                int size = Integer.parseInt(query.get("pageSize"));
                int from = Math.min((Integer.parseInt(query.get("page")) - 1) * size, list.size());
                list = list.subList(from, Math.min(from + size, list.size()));
            }
            JsonArray data = new JsonArray();
            list.forEach(data::add);
            answer.addProperty("code", 0);
            answer.addProperty("message", "success");
            answer.add("data", data);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
