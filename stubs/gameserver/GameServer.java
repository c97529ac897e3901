// Stands in for the game's server, which is not rebuilt here: a plain local HTTP server for the
// runs and tests that need one. It answers the avatar uploads (client/setAvatar.html and
// client/uploadAvatarUrl.html) and serves the files of a folder, with "Range: bytes=N-" resume
// for the APK update download.

package gameserver;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    private final File folder;

    /**
     * Binds 127.0.0.1:port at once (0 = any free port); start() begins answering.
     */
    public GameServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    GameServer.this.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The port it listens on, the one picked when 0 was given. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST")
                && (path.equals("/client/setAvatar.html") || path.equals("/client/uploadAvatarUrl.html"))) {
            handleAvatar(exchange);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            handleFile(exchange, path, method.equals("HEAD"));
        } else {
            exchange.sendResponseHeaders(405, -1);
        }
    }

    /**
     * Answers {"result", "resultDesc", "avatarUrl"}: 100 and a url naming the received file when
     * the multipart body has a part with a filename, -1 otherwise. The file is not kept.
     */
    private void handleAvatar(HttpExchange exchange) throws IOException {
        String fileName = findFileName(exchange);

        Map<String, Object> json = new LinkedHashMap<String, Object>();
        if (fileName != null) {
            json.put("result", 100);
            json.put("resultDesc", "成功");
            json.put("avatarUrl", "http://127.0.0.1:" + getPort() + "/avatar/" + fileName);
        } else {
            json.put("result", -1);
            json.put("resultDesc", "没有收到头像文件");
            json.put("avatarUrl", "");
        }
        byte[] body = new GsonBuilder().disableHtmlEscaping().create().toJson(json)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * The filename of the first multipart part that has one, or null.
     */
    private String findFileName(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null) {
            return null;
        }
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) {
            return null;
        }
        // ISO-8859-1 keeps one char per byte, so the file data cannot upset the split.
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            Matcher fileName = FILENAME.matcher(part.substring(0, headersEnd));
            if (fileName.find()) {
                return new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * Serves a file of the folder: 200 with Accept-Ranges and Content-Length, 206 with
     * Content-Range for "Range: bytes=N-", 416 when N is past the end, 404 when missing.
     */
    private void handleFile(HttpExchange exchange, String path, boolean head) throws IOException {
        File file = new File(folder, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher matcher = RANGE.matcher(range.trim());
            if (matcher.matches()) {
                start = Long.parseLong(matcher.group(1));
                if (start >= length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + start + "-" + (length - 1) + "/" + length);
            }
        }

        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            // A HEAD answer has no body, so the length is given as a header of its own.
            exchange.getResponseHeaders().set("Content-Length", Long.toString(length - start));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length - start);
        InputStream in = new FileInputStream(file);
        try {
            in.skip(start);
            in.transferTo(exchange.getResponseBody());
        } finally {
            in.close();
        }
    }
}
