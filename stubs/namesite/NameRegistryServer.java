// Stand-in for the personal-name registry web site that PmlpFetcher reads (no machine here reaches
// the real one). It answers PmlpFetcher's two pages from its own small data file, names.txt:
// /index.php?name=X lists the names that contain X with their counts, /details.php?id=N shows one
// name's details. Start it alone from the project's root: java stubs/namesite/NameRegistryServer.java [port]
package namesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class NameRegistryServer {
    /** Lines of names.txt: name|registered count|details text. */
    private static List<String[]> names;

    /** Serves on 127.0.0.1 at the given port (0 picks a free one); the site is http://127.0.0.1:PORT. */
    public static HttpServer start(int port) throws IOException {
        names = Files.readAllLines(Paths.get("stubs/namesite/names.txt"), StandardCharsets.UTF_8).stream()
                .map(line -> line.split("\\|", 3)).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", exchange -> {
            String query = param(exchange, "name").toLowerCase();
            StringBuilder page = new StringBuilder("<table><tr><th>Vārds</th><th>Skaits</th></tr>");
            for (int i = 0; i < names.size(); i++)
                if (!query.isEmpty() && names.get(i)[0].toLowerCase().contains(query))
                    page.append("<tr><td><a href=\"./details.php?id=").append(i).append("\">").append(names.get(i)[0])
                            .append("</a></td><td>").append(names.get(i)[1]).append("</td></tr>");
            answer(exchange, page.append("</table>").toString());
        });
        server.createContext("/details.php", exchange -> {
            String[] name = names.get(Integer.parseInt(param(exchange, "id")));
            answer(exchange, "<table><tr><td>Vārds</td><td>" + name[0] + "</td></tr><tr><td>Skaidrojums</td><td>"
                    + name[2] + "</td></tr></table>");
        });
        server.start();
        return server;
    }

    private static String param(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(key + "="))
                    return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        return "";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Name registry stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
