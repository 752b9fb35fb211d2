// Stand-in for the TMDB-style API that TmdbApi asks (the real one is a remote service): answers
// GET .../search/multi?query=..&page=.. over a small data file of movies, shows and people with a
// case-insensitive title match, in pages of 20.
// Run: java stubs/server/tmdb/TmdbServer.java [port] [data file]; then set the "tmdb_api" setting
// to http://127.0.0.1:<port>/3/
package tmdb;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TmdbServer {
    static final int PAGE_SIZE = 20;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/tmdb/titles.tsv");
        HttpServer server = start(port, data);
        System.out.println("TMDB stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/3/");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one). */
    public static HttpServer start(int port, Path data) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any path ending in /search/multi is answered, and no api_key is checked, unlike the
        // public TMDB API, which refuses requests without a valid key.
        server.createContext("/", exchange -> {
            int status = 404;
            // This error body holds only status_message, while the public API's error body also
            // carries status_code and success.
            String body = "{\"status_message\":\"The resource you requested could not be found.\"}";
            if (exchange.getRequestURI().getPath().endsWith("/search/multi")) {
                Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
                status = 200;
                body = search(rows, params.getOrDefault("query", ""), Integer.parseInt(params.getOrDefault("page", "1")));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    // Columns: media_type, id, title (a person's name), original title, date, popularity, backdrop, poster.
    static String search(List<String[]> rows, String query, int page) {
        String needle = query.toLowerCase(Locale.ROOT);
        List<String[]> hits = new ArrayList<>();
        for (String[] row : rows) {
            // Only a case-insensitive substring of the title column matches, and hits keep file
            // order, whereas the public TMDB search ranks its results.
            if (!needle.isEmpty() && row[2].toLowerCase(Locale.ROOT).contains(needle)) {
                hits.add(row);
            }
        }
        int totalPages = Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        StringBuilder json = new StringBuilder("{\"page\":").append(page).append(",\"results\":[");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            String[] row = hits.get(i);
            if (i > (page - 1) * PAGE_SIZE) {
                json.append(',');
            }
            boolean movie = row[0].equals("movie");
            json.append("{\"media_type\":").append(text(row[0])).append(",\"id\":").append(row[1])
                    .append(",\"popularity\":").append(row[5]);
            if (row[0].equals("person")) {
                json.append(",\"name\":").append(text(row[2])).append(",\"profile_path\":").append(text(row[7]));
            } else {
                json.append(movie ? ",\"title\":" : ",\"name\":").append(text(row[2]))
                        .append(movie ? ",\"original_title\":" : ",\"original_name\":").append(text(row[3]))
                        .append(movie ? ",\"release_date\":" : ",\"first_air_date\":").append(text(row[4]))
                        .append(",\"backdrop_path\":").append(text(row[6]))
                        .append(",\"poster_path\":").append(text(row[7]));
            }
            json.append('}');
        }
        return json.append("],\"total_pages\":").append(totalPages)
                .append(",\"total_results\":").append(hits.size()).append('}').toString();
    }

    // An empty column is JSON null.
    private static String text(String value) {
        if (value.isEmpty()) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
