/*
 * Stand-in for the customer-service backend (BuildConfig.CSERVICE_API and URLConstant's paths), a
 * game maker's server that cannot be reached here. It listens on 127.0.0.1, answers each endpoint
 * in the JSON shape BusinessRequest reads, from a seed data file (FAQ types, FAQs with their
 * answers, notices, UI config, system messages), and keeps in memory what users send: tickets
 * per token, uploaded pictures (served back under /pic/NAME), FAQ votes, ticket states and which
 * system messages each token has read. reply() plays customer service answering a ticket.
 * Point the SDK at it with -Dcservice.api=<url()>.
 */
package standin.cservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CServiceServer {
    public static final File SEED = new File("stubs/standin/cservice/cservice_seed.json");

    private final JSONObject seed;
    private final HttpServer server;
    private final Map<String, List<JSONObject>> tickets = new HashMap<>();
    private final Map<String, Set<String>> readMessages = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, String> votes = new HashMap<>();
    private long nextId = 1000;

    public CServiceServer(File seedFile) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API root to put in the "cservice.api" property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    /** Customer service answers a ticket; the user sees a new reply until the ticket is opened. */
    public synchronized void reply(long questionId, String text) throws JSONException {
        for (List<JSONObject> list : tickets.values()) {
            for (JSONObject ticket : list) {
                if (ticket.getLong("id") == questionId) {
                    ticket.getJSONArray("replies").put(text);
                    ticket.put("unread", true);
                }
            }
        }
    }

    /** The vote ("y" or "n") last given to a FAQ, or null. */
    public synchronized String vote(String faqId) {
        return votes.get(faqId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] answer;
        try {
            if (path.startsWith("/pic/") && pictures.containsKey(path.substring(5))) {
                answer = pictures.get(path.substring(5));
            } else if (!path.startsWith("/api/")) {
                status = 404;
                answer = ("no such path " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> params = parse(query);
                if (path.endsWith("/uploadPic")) {
                    params = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                }
                JSONObject json = answer(path.substring(path.lastIndexOf('/') + 1), params);
                if (json == null) {
                    status = 404;
                    json = new JSONObject().put("message", "no such endpoint " + path);
                }
                answer = json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private synchronized JSONObject answer(String endpoint, Map<String, String> p) throws Exception {
        String token = p.get("token");
        if (token == null || token.isEmpty() || token.equals("null")) {
            return fail(401, "token required");
        }
        List<JSONObject> mine = tickets.computeIfAbsent(token, k -> new ArrayList<>());
        Set<String> read = readMessages.computeIfAbsent(token, k -> new HashSet<>());
        switch (endpoint) {
            case "uiConfig":
                return ok(seed.getJSONObject("ui_config"));
            case "notices":
                return ok(new JSONObject().put("notices", seed.getJSONArray("notices")));
            case "faqTypes":
                return ok(new JSONObject().put("types", seed.getJSONArray("faq_types")));
            case "submitTypes":
                return ok(new JSONObject().put("types", seed.getJSONArray("submit_types")));
            case "faqs":
            case "faqMatch": {
                JSONArray found = new JSONArray();
                String text = endpoint.equals("faqs") ? null : p.getOrDefault("content", "").toLowerCase();
                JSONArray faqs = seed.getJSONArray("faqs");
                for (int i = 0; i < faqs.length(); i++) {
                    JSONObject faq = faqs.getJSONObject(i);
                    if (text == null ? faq.getString("type_id").equals(p.get("type_id"))
                            : !text.isEmpty() && faq.getString("title").toLowerCase().contains(text)) {
                        found.put(new JSONObject().put("id", faq.get("id")).put("title", faq.get("title")));
                    }
                }
                return ok(new JSONObject().put(text == null ? "questions" : "faqs", found));
            }
            case "faqDetail":
            case "faqEvaluate": {
                JSONObject faq = find(seed.getJSONArray("faqs"), p.get("faqId"));
                if (faq == null) {
                    return fail(404, "no such FAQ");
                }
                if (endpoint.equals("faqEvaluate")) {
                    votes.put(p.get("faqId"), p.get("help"));
                    return ok(new JSONObject());
                }
                return ok(new JSONObject().put("id", faq.get("id")).put("title", faq.get("title")).put("content", faq.get("content")));
            }
            case "messages": {
                JSONArray list = new JSONArray();
                JSONArray messages = seed.getJSONArray("system_messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    list.put(new JSONObject().put("id", m.get("id")).put("title", m.get("title"))
                            .put("status", read.contains(m.getString("id")) ? "read" : "unread"));
                }
                return ok(new JSONObject().put("messages", list));
            }
            case "messageDetail": {
                JSONObject m = find(seed.getJSONArray("system_messages"), p.get("message_id"));
                if (m == null) {
                    return fail(404, "no such message").put("data", new JSONObject().put("message", new JSONObject()));
                }
                read.add(m.getString("id"));
                return ok(new JSONObject().put("message", m));
            }
            case "uploadPic": {
                JSONArray names = new JSONArray();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (e.getKey().startsWith("file:")) {
                        String name = (nextId++) + "_" + e.getKey().substring(5);
                        pictures.put(name, e.getValue().getBytes(StandardCharsets.ISO_8859_1));
                        names.put(name);
                    }
                }
                return ok(new JSONObject().put("pic_name", names));
            }
            case "submit": {
                String content = URLDecoder.decode(p.getOrDefault("content", ""), "UTF-8");
                if (content.trim().isEmpty()) {
                    return fail(403, "content required");
                }
                JSONObject ticket = find(mine, p.get("questionId"));
                if (ticket == null) {
                    ticket = new JSONObject().put("id", nextId++).put("type", p.get("type")).put("type_id", p.get("type_id"))
                            .put("content", content).put("status", "open").put("pics", new JSONArray())
                            .put("replies", new JSONArray()).put("unread", false);
                    mine.add(0, ticket);
                } else {
                    ticket.put("content", ticket.getString("content") + "\n" + content);
                }
                for (String pic : p.getOrDefault("pics", "").split(",")) {
                    if (pictures.containsKey(pic)) {
                        ticket.getJSONArray("pics").put(new JSONObject().put("name", pic).put("url",
                                "http://127.0.0.1:" + server.getAddress().getPort() + "/pic/" + pic));
                    }
                }
                return ok(new JSONObject().put("questionId", ticket.get("id")));
            }
            case "history": {
                JSONArray list = new JSONArray();
                for (JSONObject t : mine) {
                    list.put(new JSONObject().put("id", t.get("id")).put("type", t.get("type"))
                            .put("content", t.get("content")).put("status", t.get("status")));
                }
                return ok(new JSONObject().put("questions", list));
            }
            case "existRecord":
                return ok(new JSONObject().put("existRecord", mine.isEmpty() ? "N" : "Y"));
            case "existNewReply": {
                boolean unread = false;
                for (JSONObject t : mine) {
                    unread |= t.getBoolean("unread");
                }
                return ok(new JSONObject().put("existNewReply", unread ? "Y" : "N"));
            }
            case "detail":
            case "finish":
            case "evaluate":
            case "delete": {
                JSONObject ticket = find(mine, p.get("questionId"));
                if (ticket == null) {
                    return fail(404, "no such ticket");
                }
                if (endpoint.equals("detail")) {
                    ticket.put("unread", false);
                    return ok(ticket);
                } else if (endpoint.equals("finish")) {
                    ticket.put("status", "finished");
                } else if (endpoint.equals("evaluate")) {
                    ticket.put("satisfied", p.get("satisfied"));
                } else {
                    mine.remove(ticket);
                }
                return ok(new JSONObject());
            }
            default:
                return null;
        }
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> items, String id) throws JSONException {
        for (JSONObject item : items) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 200).put("success", true).put("message", "ok").put("data", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("success", false).put("message", message).put("data", new JSONObject());
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // a value the client sent unencoded stays as it came
            }
            params.put(key, value);
        }
        return params;
    }

    /** multipart/form-data: fields by name, files as "file:FILENAME" with their bytes in ISO-8859-1. */
    private static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> params = new LinkedHashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*? name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                name = "file:" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            }
            params.put(name, value);
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
