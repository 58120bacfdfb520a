/*
 * Stand-in for the two hosts the app talks to, which these machines lack:
 * - the venue's server: HTTP on both addresses of the strings configuration_server_1 and _2,
 *   answering /remote/<page>.php and /promo/promo_<n>.jpg from the plain files beside this one;
 * - the room's player, a device: UDP on port 65534, taking "<code>=<command>" datagrams, keeping
 *   each room's volume, effect, vocal, lamp, score and queue, and answering to port 65533.
 * Server and player share the rooms and the queues, so one program holds both.
 * Run from the project's root: java stubs/VenueStub.java [data folder, default stubs]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VenueStub {
    private static final int PLAYER_PORT = 65534;
    private static final int SCREEN_PORT = 65533;
    private static final int PAGE = 20;
    private static final int TAIL = 5;
    private static final Pattern CALL = Pattern.compile("call sp(Singer|Title)(Hits|New|Popular)?(Kategori|K|TypeEmpty|Type|Empty)?\\((.*)\\)");

    /** What the player keeps for one room. */
    private static class Room {
        int volume = 70, effect = 2;
        boolean vocal = true, lamp, score;
        final List<String[]> queue = new ArrayList<>(); // rows as get-playlist.php sends them
    }

    private final Path data;
    private final Properties settings = new Properties();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pages = Executors.newFixedThreadPool(8);
    private final Map<String, Room> rooms = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private DatagramSocket player;
    private Thread listener;
    private final ScheduledExecutorService replies = Executors.newSingleThreadScheduledExecutor();

    public VenueStub(Path data) throws IOException {
        this.data = data;
        try (InputStream in = new FileInputStream(data.resolve("settings.properties").toFile())) {
            settings.load(in);
        }
    }

    public static void main(String[] args) throws IOException {
        new VenueStub(Paths.get(args.length > 0 ? args[0] : "stubs")).start();
    }

    public void start() throws IOException {
        for (String port : settings.getProperty("serverPorts").split(",")) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port.trim())), 0);
            server.createContext("/", this::serve);
            server.setExecutor(pages);
            server.start();
            servers.add(server);
        }
        player = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PLAYER_PORT));
        listener = new Thread(this::listen, "player");
        listener.setDaemon(true);
        listener.start();
        System.out.println("venue server on " + settings.getProperty("serverPorts") + ", player on " + PLAYER_PORT);
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        player.close();
        try {
            // the port is free again only once the listener has left its receive
            listener.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pages.shutdownNow();
        replies.shutdownNow();
    }

    /** Every request and command so far, one line each, in the order they came. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private synchronized void record(String line) {
        log.add(line);
        System.out.println(line);
    }

    private List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** The rooms file's row (code, name, state) whose column has this value, or null. */
    private String[] room(int column, String value) throws IOException {
        for (String[] row : table("rooms.tsv")) {
            if (row[column].equals(value)) {
                return row;
            }
        }
        return null;
    }

    private synchronized Room state(String name) {
        return rooms.computeIfAbsent(name, k -> new Room());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The search key of a text: spaces, quotes, dots and commas removed, lower case. */
    private static String key(String text) {
        return text.replaceAll("[ '.,]", "").toLowerCase(Locale.ROOT);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        record("GET " + exchange.getRequestURI().getRawPath() + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        StringBuilder body = new StringBuilder();
        try {
            switch (path) {
                case "/remote/check-update.php":
                    exchange.getResponseHeaders().add("Software-Version", settings.getProperty("softwareVersion"));
                    break;
                case "/remote/get-setting.php": {
                    String[] room = room(0, q.getOrDefault("code", ""));
                    exchange.getResponseHeaders().add("Player-IP", settings.getProperty("playerIP"));
                    exchange.getResponseHeaders().add("Room-Name", room == null ? "" : room[1]);
                    break;
                }
                case "/remote/log-android.php":
                    break;
                case "/remote/get-apa.php": {
                    String[] room = room(1, q.getOrDefault("room", ""));
                    exchange.getResponseHeaders().add("Apa", room == null ? "tutup" : room[2]);
                    break;
                }
                case "/remote/query.php":
                    songs(q.getOrDefault("q", ""), body);
                    break;
                case "/remote/get-playlist.php": {
                    Room room = state(q.getOrDefault("room", ""));
                    synchronized (room) {
                        for (String[] row : room.queue) {
                            body.append(String.join("\t", row)).append('\n');
                        }
                    }
                    break;
                }
                case "/remote/get-movie-list.php":
                    movies(q, body);
                    break;
                case "/remote/get-tv-list.php":
                    for (String[] row : table("tv.tsv")) {
                        body.append(row[0]).append('\t').append(row[1]).append('\n');
                    }
                    break;
                default:
                    Path picture = data.resolve("promo").resolve(path.replaceFirst("^/promo/", ""));
                    if (path.matches("/promo/promo_\\d+\\.jpg") && Files.isRegularFile(picture)) {
                        send(exchange, 200, Files.readAllBytes(picture));
                    } else {
                        send(exchange, 404, new byte[0]);
                    }
                    return;
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        // A fixed length sends Content-Length, which the song list sizes its buffer from.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // the last few bytes leave a moment after the rest, as a network holds back a small last
            // segment, so the app reads the body in parts with its last line cut
            int tail = Math.min(TAIL, bytes.length);
            out.write(bytes, 0, bytes.length - tail);
            out.flush();
            Thread.sleep(Long.parseLong(settings.getProperty("tailDelay")));
            out.write(bytes, bytes.length - tail, tail);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Songs for a call such as spTitleNewType(3,50,'abc%',0,20): search by singer or title, an
     * optional list (Hits, New, Popular, whose leading number takes only the first that many),
     * an optional category, then the page at the offset. songs.tsv holds id, singer, singer's
     * second line, title, title's second line, category, and the lists the song is on. Each
     * answer line has the fields the app reads: 0 id, 1 singer, 2 title, 3 title key, 4 singer,
     * 5 singer's second line, 6 title's second line, 7 singer key, 8 singer's second line.
     */
    private void songs(String call, StringBuilder body) throws IOException {
        Matcher m = CALL.matcher(call);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a song call: " + call);
        }
        String text = "";
        List<Integer> numbers = new ArrayList<>();
        for (String arg : m.group(4).split(",")) {
            arg = arg.trim();
            if (arg.startsWith("'")) {
                text = key(arg.replaceAll("^'|%?'$", ""));
            } else {
                numbers.add(Integer.parseInt(arg));
            }
        }
        int count = numbers.remove(numbers.size() - 1);
        int offset = numbers.remove(numbers.size() - 1);
        String suffix = m.group(3) == null ? "" : m.group(3);
        String category = suffix.equals("Empty") || suffix.isEmpty() ? null : String.valueOf(numbers.remove(0));
        int top = numbers.isEmpty() ? Integer.MAX_VALUE : numbers.get(0);
        // the calls say Hits, New and Popular; songs.tsv names the lists hit, new and popular
        String list = m.group(2) == null ? null : m.group(2).equals("Hits") ? "hit" : m.group(2).toLowerCase(Locale.ROOT);
        boolean bySinger = m.group(1).equals("Singer");

        int listed = 0, matched = 0;
        for (String[] s : table("songs.tsv")) {
            if ((category != null && !s[5].equals(category)) || (list != null && !("," + s[6] + ",").contains("," + list + ","))) {
                continue;
            }
            if (listed++ >= top) {
                break;
            }
            if (key(bySinger ? s[1] : s[3]).startsWith(text) && matched++ >= offset && matched <= offset + count) {
                body.append(String.join("\t", s[0], s[1], s[3], key(s[3]), s[1], s[2], s[4], key(s[1]), s[2])).append('\n');
            }
        }
    }

    /** movies.tsv holds id, title, country, genre and the lists (hit, new, popular) it is on. */
    private void movies(Map<String, String> q, StringBuilder body) throws IOException {
        String[] lists = {"", "hit", "new", "popular"};
        String hitNewPopular = q.getOrDefault("hit-new-popular", "");
        String list = hitNewPopular.isEmpty() ? null : lists[Integer.parseInt(hitNewPopular)];
        String text = q.getOrDefault("text", "").toLowerCase(Locale.ROOT);
        int offset = Integer.parseInt(q.getOrDefault("offset", "0")), matched = 0;
        for (String[] row : table("movies.tsv")) {
            boolean match = (q.getOrDefault("country", "").isEmpty() || row[2].equals(q.get("country")))
                    && (q.getOrDefault("genre", "").isEmpty() || row[3].equals(q.get("genre")))
                    && (list == null || ("," + row[4] + ",").contains("," + list + ","))
                    && row[1].toLowerCase(Locale.ROOT).startsWith(text);
            if (match && matched++ >= offset && matched <= offset + PAGE) {
                body.append(row[0]).append('\t').append(row[1]).append('\n');
            }
        }
    }

    private void listen() {
        byte[] buffer = new byte[1500];
        while (!player.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                player.receive(packet);
                String datagram = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                String[] parts = datagram.split("=", 2);
                String[] room = room(0, parts[0]);
                if (room == null || parts.length < 2) {
                    record("player ignored " + datagram);
                    continue;
                }
                record("player " + datagram);
                String answer = command(state(room[1]), parts[1]);
                if (answer != null) {
                    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                    DatagramPacket reply = new DatagramPacket(bytes, bytes.length, new InetSocketAddress(packet.getAddress(), SCREEN_PORT));
                    // a device on the room's network answers after a moment, not at once
                    replies.schedule(() -> {
                        player.send(reply);
                        record("player answered " + answer);
                        return null;
                    }, 200, TimeUnit.MILLISECONDS);
                }
            } catch (IOException | RuntimeException e) {
                if (!player.isClosed()) {
                    record("player error " + e);
                }
            }
        }
    }

    /** Applies one command to the room; returns what the player answers, or null. */
    private String command(Room room, String command) throws IOException {
        String[] parts = command.split("=", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        synchronized (room) {
            switch (parts[0]) {
                case "getEffectVocalVolume":
                    return "effectVocalVolume=" + room.effect + ";" + (room.vocal ? 1 : 0) + ";" + room.volume;
                case "getVolume":
                    return "volume=" + room.volume;
                case "getLampScore":
                    return "lampScore=" + (room.lamp ? 1 : 0) + ";" + (room.score ? 1 : 0);
                case "volUp":
                    room.volume = Math.min(100, room.volume + 5);
                    return null;
                case "volDown":
                    room.volume = Math.max(0, room.volume - 5);
                    return null;
                case "effect":
                    room.effect = Integer.parseInt(arg);
                    return null;
                case "vocal":
                    room.vocal = !room.vocal;
                    return null;
                case "lampOn":
                case "lampOff":
                    room.lamp = parts[0].equals("lampOn");
                    return null;
                case "scoreOn":
                case "scoreOff":
                    room.score = parts[0].equals("scoreOn");
                    return null;
                case "reserve":
                    for (String[] s : table("songs.tsv")) {
                        if (s[0].equals(arg)) {
                            room.queue.add(new String[] {s[0], s[1], s[3], s[2], s[4]});
                        }
                    }
                    return "getPlaylist";
                case "prior": {
                    int position = Integer.parseInt(arg);
                    room.queue.add(position - 1, room.queue.remove(position));
                    return "getPlaylist";
                }
                case "remove":
                    room.queue.remove(Integer.parseInt(arg));
                    return "getPlaylist";
                case "playPlaylist": {
                    // id:position; a row of the queue leaves it, a song of My Playlist just plays
                    String[] idPosition = arg.split(":");
                    int position = Integer.parseInt(idPosition[1]);
                    if (position < room.queue.size() && room.queue.get(position)[0].equals(idPosition[0])) {
                        room.queue.remove(position);
                    }
                    return "getPlaylist";
                }
                case "play":
                    room.queue.removeIf(row -> row[0].equals(arg));
                    return "getPlaylist";
                case "stop":
                    // the current song ends and the head of the queue starts
                    if (!room.queue.isEmpty()) {
                        room.queue.remove(0);
                    }
                    return "getPlaylist";
                default:
                    return null;
            }
        }
    }
}
