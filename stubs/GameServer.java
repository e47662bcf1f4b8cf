/*
 * Plain stand-in for the game server, which this project does not hold: a small HTTP server on
 * loopback that keeps what the game sends it and computes every answer from that. Start it with
 * `java stubs/GameServer.java [port]`; the port defaults to 8642, the one of the .jad's Server-URL.
 *
 * A request is GET /?r=ID&p=NUMBER&l=LANGUAGE&a=TEXT&b=TEXT. The answer is plain UTF-8 text: a
 * response line, the server's name, then one "id label value" line per entry. 26 signs in with
 * name a and number b (a name keeps the first number it signed in with; another is refused with
 * 403), 27 is the notice, 25 lists the players by sign-ins, 28 counts the requests by id, 29 lists
 * the latest sign-ins, newest first.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameServer {
    private static final Map<String, String> numbers = new LinkedHashMap<>();
    private static final Map<String, Integer> signIns = new HashMap<>();
    private static final List<String> latest = new ArrayList<>();
    private static final Map<Integer, Integer> requestCounts = new TreeMap<>();

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("game server stand-in on port " + port);
    }

    private static synchronized void handle(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (final String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        final int request = Integer.parseInt(query.getOrDefault("r", "0"));
        requestCounts.merge(request, 1, Integer::sum);
        final String name = query.getOrDefault("a", "");
        final String number = query.getOrDefault("b", "");
        final boolean french = "1".equals(query.get("l"));
        final StringBuilder body = new StringBuilder();
        int status = 200;
        switch (request) {
            case 26:
                if (name.isEmpty() || number.isEmpty() || !number.equals(numbers.getOrDefault(name, number))) {
                    status = 403;
                    break;
                }
                numbers.put(name, number);
                final int times = signIns.merge(name, 1, Integer::sum);
                latest.add(0, name);
                body.append(french ? "Bienvenue " : "Welcome ").append(name).append(" (").append(times).append(")\n");
                break;
            case 27:
                body.append(french ? "Joueurs inscrits : " : "Players signed up: ").append(numbers.size())
                        .append(french ? ". Connexions : " : ". Sign-ins: ").append(latest.size()).append(".\n");
                break;
            case 25:
                body.append(name).append('\n');
                break;
            case 28:
            case 29:
                body.append(request == 28 ? "Requests" : "Latest").append('\n');
                break;
            default:
                status = 400;
                break;
        }
        if (status == 200) {
            body.append("Stand-in on port ").append(exchange.getLocalAddress().getPort()).append('\n');
            appendEntries(request, body);
        }
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** At most ten entries, as the game's list screens hold. */
    private static void appendEntries(final int request, final StringBuilder body) {
        final List<String> lines = new ArrayList<>();
        if (request == 25) {
            final List<String> players = new ArrayList<>(signIns.keySet());
            players.sort((x, y) -> signIns.get(y) - signIns.get(x));
            for (final String player : players) {
                lines.add((lines.size() + 1) + " " + player + " " + signIns.get(player));
            }
        } else if (request == 28) {
            for (final Map.Entry<Integer, Integer> count : requestCounts.entrySet()) {
                lines.add(count.getKey() + " request " + count.getValue());
            }
        } else if (request == 29) {
            for (final String player : latest) {
                lines.add((lines.size() + 1) + " " + player + " " + (latest.size() - lines.size()));
            }
        }
        for (final String line : lines.subList(0, Math.min(10, lines.size()))) {
            body.append(line).append('\n');
        }
    }
}
