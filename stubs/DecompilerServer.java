/*
 * Stand-in for the decompiler web service (a server these machines lack). Nothing is decompiled:
 * a POST with a multipart part "apk" packs the uploaded APK's own entries into "<name>.zip" and
 * answers an HTML page with a link to that archive. Its link names the archive
 * host that ApkMainActivity looks for, and leads back here, where a GET serves the archive.
 * Start: java stubs/DecompilerServer.java  (port 8080, JDK only)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DecompilerServer {
    static final String ARCHIVE_HOST = "https://app.apkdecompilers.com/";
    static final File DIR = new File(System.getProperty("java.io.tmpdir"), "decompiler-server");

    public static void main(String[] args) throws IOException {
        DIR.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
        server.createContext("/", DecompilerServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (exchange.getRequestMethod().equals("POST"))
                upload(exchange);
            else
                send(exchange, "application/zip", Files.readAllBytes(
                        new File(DIR, new File(exchange.getRequestURI().getPath()).getName()).toPath()));
        }
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        byte[] body = exchange.getRequestBody().readAllBytes();
        // ISO-8859-1 keeps one char a byte, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher part = Pattern.compile("name=\"apk\"; filename=\"([^\"]+)\"[^\\n]*\\n(?:[^\\n]+\\n)*?\\r\\n")
                .matcher(text);
        if (!boundary.find() || !part.find()) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        int end = text.indexOf("\r\n--" + boundary.group(1), part.end());
        String name = new File(part.group(1)).getName() + ".zip";
        try (ZipInputStream apk = new ZipInputStream(new ByteArrayInputStream(body, part.end(), end - part.end()));
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(DIR, name)))) {
            for (ZipEntry entry; (entry = apk.getNextEntry()) != null; ) {
                zip.putNextEntry(new ZipEntry(entry.getName()));
                apk.transferTo(zip);
            }
        }
        String here = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] page = ("<html><body><div class=\"box-content\">"
                + "<a href=\"" + here + name + "?host=" + ARCHIVE_HOST + "\">Download " + name + "</a>"
                + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
        send(exchange, "text/html; charset=utf-8", page);
    }
}
