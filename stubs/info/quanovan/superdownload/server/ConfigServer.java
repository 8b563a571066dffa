// Stand-in for the app's own server (AppConfig.apiBaseUrl), which can't be had: GET config answers
// with the JSON file it is given (read on each request), POST submitError logs the form fields
// url and errorType and answers BaseResponse JSON; without both fields it answers 406 with a msg.
// Runs on the host JVM (com.sun.net.httpserver), for the README start and the tests. The app is
// pointed at it with -Dsuperdownload.apiBaseUrl=<base url>.
package info.quanovan.superdownload.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {

    private final File configFile;
    private final HttpServer server;

    /** port 0 takes a free port. */
    public ConfigServer(File configFile, int port) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", this::config);
        server.createContext("/submitError", this::submitError);
    }

    /** Starts serving and returns the base url for AppConfig.apiBaseUrl. */
    public String start() {
        server.start();
        return getBaseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void config(HttpExchange exchange) throws IOException {
        answer(exchange, 200, new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
    }

    private void submitError(HttpExchange exchange) throws IOException {
        Map<String, String> fields = parseForm(readBody(exchange.getRequestBody()));
        if (fields.get("url") == null || fields.get("errorType") == null) {
            answer(exchange, 406, "{\"msg\":\"缺少参数\"}");
            return;
        }
        System.out.println("submitError " + fields.get("errorType") + " " + fields.get("url"));
        answer(exchange, 200, "{\"msg\":\"提交成功\"}");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: the config JSON file and the port (default 8083). Serves until stopped. */
    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8083);
        System.out.println("config server at " + server.start());
    }
}
