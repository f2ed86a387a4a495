// Stand-in for the spam server, which is outside code: a small working replacement, JDK only,
// that keeps its data in memory. Run it with `java stubs/server/spamserver/SpamServer.java PORT`.
//   GET  /                   the licence page
//   POST /spammers           stores a reported {"number": ..., "name": ...} with the time it came
//                            (400 without a number)
//   GET  /spammers?since=T   lists those stored at or after T (ms), with their times
package spamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpamServer {
    private static final String LICENCE = "<html><body><h1>Licence</h1><p>The spam blocker is "
            + "given as it is, without warranty of any kind. Reported numbers are shared with "
            + "every user of the spam server.</p></body></html>";
    private static final Pattern FIELD =
            Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|null)");

    private record Report(String number, String name, long time) {
    }

    private final List<Report> reports = new ArrayList<>();
    private final HttpServer server;

    /** Starts serving on the port of this machine; 0 picks a free one. */
    public SpamServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/") && method.equals("GET")) {
            send(exchange, 200, "text/html", LICENCE);
        } else if (path.equals("/spammers") && method.equals("POST")) {
            String number = null;
            String name = "";
            Matcher field = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            while (field.find()) {
                String value = field.group(2) == null ? null : unescape(field.group(2));
                if (field.group(1).equals("number")) {
                    number = value;
                } else if (field.group(1).equals("name") && value != null) {
                    name = value;
                }
            }
            if (number == null || number.isEmpty()) {
                send(exchange, 400, "text/plain", "number is required");
                return;
            }
            synchronized (reports) {
                reports.add(new Report(number, name, System.currentTimeMillis()));
            }
            send(exchange, 201, "application/json", "{}");
        } else if (path.equals("/spammers") && method.equals("GET")) {
            String query = exchange.getRequestURI().getQuery();
            long since = 0;
            try {
                since = query != null && query.startsWith("since=")
                        ? Long.parseLong(query.substring("since=".length())) : 0;
            } catch (NumberFormatException e) {
                send(exchange, 400, "text/plain", "since must be a time in milliseconds");
                return;
            }
            StringBuilder json = new StringBuilder("[");
            synchronized (reports) {
                for (Report report : reports) {
                    if (report.time() >= since) {
                        json.append(json.length() > 1 ? "," : "")
                                .append("{\"number\":\"").append(escape(report.number()))
                                .append("\",\"name\":\"").append(escape(report.name()))
                                .append("\",\"time\":").append(report.time()).append('}');
                    }
                }
            }
            send(exchange, 200, "application/json", json.append(']').toString());
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 == text.length()) {
                out.append(c);
                continue;
            }
            char next = text.charAt(++i);
            switch (next) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                }
                default -> out.append(next);
            }
        }
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        SpamServer server = new SpamServer(Integer.parseInt(args[0]));
        System.out.println("Spam server on port " + server.getPort());
    }
}
