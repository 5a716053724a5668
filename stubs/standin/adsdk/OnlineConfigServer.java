/*
 * Stand-in for the ad SDK's online-config server (ServiceEndpoints.getInitUrl()), which cannot be
 * reached here. It serves on 127.0.0.1 the config of each app from a data file
 * (online_config.json beside this file: package name -> config): a request whose pkg
 * ("package_version") names a known app gets {"status":200,"data":config}, any other gets
 * {"status":403}. Point the SDK at it with the system property mssdk.init.url = url().
 * Each request's query is kept in REQUESTS order.
 */
package standin.adsdk;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnlineConfigServer {
    public static final String DATA_FILE = "stubs/standin/adsdk/online_config.json";

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final JSONObject configs;

    /** configsJson: package name -> config. */
    public OnlineConfigServer(String configsJson) throws IOException, JSONException {
        configs = new JSONObject(configsJson);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query);
            byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static OnlineConfigServer fromDataFile() throws IOException, JSONException {
        return new OnlineConfigServer(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
    }

    private String answer(String query) {
        try {
            String app = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("pkg=")) {
                    String pkg = URLDecoder.decode(pair.substring(4), "UTF-8");
                    app = pkg.substring(0, Math.max(0, pkg.lastIndexOf('_')));
                }
            }
            JSONObject config = app == null ? null : configs.optJSONObject(app);
            if (config == null) {
                return new JSONObject().put("status", 403).put("msg", "unknown app " + app).toString();
            }
            return new JSONObject().put("status", 200).put("data", config).toString();
        } catch (Exception e) {
            return "{\"status\":500}";
        }
    }

    /** The init URL to give the SDK. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/init/3";
    }

    public void stop() {
        server.stop(0);
    }
}
