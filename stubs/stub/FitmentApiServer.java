// Stand-in for the fitment API server, which can't be had here: a small HTTP server on 127.0.0.1 port 80
// (stubs/hosts points the app's host at it). getUrl answers with the base URL of its own check script and the
// app version it serves (system property stub.version, 8 unless set); chk_reg_num looks the number up in stubs/vehicles.csv.
// With stub.down=true it answers every request with 503, as a server that is down.
package stub;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FitmentApiServer {

    static final String BASE_URL = "http://fitment-api.example/appacme/fitment_api.php?";

    /** The query of the last request, for a test to see what the app sent. */
    public static volatile String lastQuery;

    private static HttpServer server;

    /** Starts the server once per JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/appacme/", FitmentApiServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        lastQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(lastQuery).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        String body;
        try {
            if (Boolean.getBoolean("stub.down")) {
                status = 503;
                body = "Service Unavailable";
            } else if ("getUrl".equals(params.get("action"))) {
                body = new JSONObject().put("ResponseURL", BASE_URL)
                        .put("virson", System.getProperty("stub.version", "8"))
                        .put("virsonMessage", "A new version of the app is available. Please update.").toString();
            } else if ("chk_reg_num".equals(params.get("action"))) {
                body = checkRegistration(params.get("reg_no")).toString();
            } else {
                status = 404;
                body = "Unknown action";
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject checkRegistration(String regNo) throws IOException, JSONException {
        for (String line : Files.readAllLines(Paths.get("stubs/vehicles.csv"))) {
            String[] f = line.split(",");
            if (!line.startsWith("#") && f[0].equalsIgnoreCase(regNo)) {
                return new JSONObject().put("response", response("200", "Vehicle found"))
                        .put("data", new JSONObject().put("reg_no", f[0]).put("chasis_no", f[1])
                                .put("app_type", f[2]).put("date", f[3]));
            }
        }
        return new JSONObject().put("response", response("404", "Vehicle " + regNo + " is not registered for fitment"));
    }

    static JSONObject response(String code, String message) throws JSONException {
        return new JSONObject().put("ResponseCode", code).put("ResponseMessage", message);
    }
}
