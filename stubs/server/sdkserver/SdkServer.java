// Stand-in for the SDK's server (not served here). It answers every request, GET or POST, with
// the file at the request's path in the data folder given to it, or with that path plus ".json";
// 404 where there is none; a "Range: bytes=a-b" gets that part. "${self}" in a JSON file stands for the server's own address. Run: java stubs/server/sdkserver/SdkServer.java stubs/server-data 8091
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class SdkServer {
    private final HttpServer server;

    public SdkServer(File dataDir, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(dataDir, exchange));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File dataDir, HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        File file = new File(dataDir, path);
        if (!file.isFile()) {
            file = new File(dataDir, path + ".json");
        }
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        if (found && file.getName().endsWith(".json")) {
            String self = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
            body = new String(body, StandardCharsets.UTF_8).replace("${self}", self).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        int status = found ? 200 : 404;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (found && range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0]);
            int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        exchange.sendResponseHeaders(status, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        System.out.println("SDK server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
