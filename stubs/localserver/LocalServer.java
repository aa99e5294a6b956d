/*
 * Stands in for every outside server the app calls, none of which can be had here: the remote
 * configuration, the lineup API ("neuro") with the first-play album metadata, the DJ module (user
 * ids, web-radio playlists, play log), the stream-URL lookup ("medianet") and the validation-media
 * API, the audio streams and the artwork, the live-radio schedule, the geo-IP service, the
 * recovery (DRP) status, whether a YouTube video exists (for the YouTube player stand-in), and
 * the web pages the app links to (site, FAQ, policy, playlog, store).
 * One JDK HTTP server on the loopback address (http://localhost:18080 by default). Every answer is
 * computed from the request and the data files in stubs/data/; the settings are read from
 * target/localserver/settings.properties on each request, so a run can change them at any time.
 */
package localserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The local replacement server. Run alone with {@link #main} (port argument, default 18080), or
 * from tests with {@link #startForTests()}.
 */
public class LocalServer {

    public static final int DEFAULT_PORT = 18080;

    /** The Authorization values the app sends (res/values/server.xml neuro_key and hls_key). */
    public static final String NEURO_KEY = "Jeton neuro-local-2f6b9c";
    public static final String HLS_KEY = "Jeton hls-local-8d41e7";

    /**
     * Set, as the port, once a server runs in this JVM. Robolectric loads this class once per
     * sandbox, so the static state that must be shared lives in system properties and files.
     */
    private static final String RUNNING = "localserver.running";

    private static final File ROOT = findRoot();
    private static final File DATA = new File(ROOT, "stubs/data");
    private static final File WORK = new File(ROOT, "target/localserver");
    private static final File SETTINGS = new File(WORK, "settings.properties");
    private static final File PLAY_LOG = new File(WORK, "playbacklog.txt");

    /** Live streams: HLS segments of this length, three in each playlist. */
    private static final int SEGMENT_SECONDS = 6;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Local server on http://localhost:" + port + "/ (data: " + DATA
                + ", settings: " + SETTINGS + ")");
    }

    /**
     * Starts the server on the default port unless one already runs in this JVM. While another
     * process holds the port (another developer's tests), it tries again every 2 s for up to 10
     * minutes.
     */
    public static void startForTests() {
        synchronized (RUNNING) {
            if (System.getProperty(RUNNING) != null) {
                return;
            }
            // Counted attempts, not a clock: Robolectric's clock does not move while we sleep.
            for (int attempt = 0; ; attempt++) {
                try {
                    start(DEFAULT_PORT);
                    return;
                } catch (BindException e) {
                    if (attempt >= 300) {
                        throw new IllegalStateException("port " + DEFAULT_PORT + " stays busy", e);
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                        throw new IllegalStateException(ie);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Changes one setting of the running server (keys: see stubs/data/settings.properties). */
    public static void setSetting(String key, String value) {
        synchronized (RUNNING) {
            Properties settings = settings();
            settings.setProperty(key, value);
            try (OutputStream out = new FileOutputStream(SETTINGS)) {
                settings.store(out, "local server settings");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Puts back the default settings of stubs/data/settings.properties. */
    public static void resetSettings() {
        synchronized (RUNNING) {
            try {
                WORK.mkdirs();
                Files.copy(new File(DATA, "settings.properties").toPath(), SETTINGS.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The JSON bodies posted to the play log since the server started, oldest first. */
    public static List<String> playbackLog() {
        synchronized (RUNNING) {
            try {
                return PLAY_LOG.exists()
                        ? Files.readAllLines(PLAY_LOG.toPath(), StandardCharsets.UTF_8)
                        : new ArrayList<String>();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        resetSettings();
        Files.deleteIfExists(PLAY_LOG.toPath());
        server.createContext("/", LocalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "localserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty(RUNNING, String.valueOf(port));
    }

    /** The project folder: two levels above target/classes, else the working folder. */
    private static File findRoot() {
        try {
            File classes = new File(LocalServer.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI());
            File root = classes.getParentFile().getParentFile();
            if (new File(root, "stubs/data").isDirectory()) {
                return root;
            }
        } catch (Exception e) {
            // loaded without a code source (a test sandbox): the working folder is the project
        }
        return new File("").getAbsoluteFile();
    }

    // ---------------------------------------------------------------------------------------
    // Requests

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
            String[] parts = path.substring(1).split("/");

            if (path.equals("/config/remote.json")) {
                String name = settings().getProperty("remote.config");
                // none: the connection closes without an answer, as when the server can't be had
                if (!name.isEmpty()) {
                    send(ex, 200, "application/json", read(new File(DATA, name)).replace("{base}", base));
                }
            } else if (parts.length == 3 && path.startsWith("/neuro/lineups/")) {
                if (authorized(ex, settings().getProperty("neuro.key", NEURO_KEY))) {
                    lineup(ex, parts[2], query.get("pagenumber"), base);
                }
            } else if (parts.length == 3 && path.startsWith("/neuro/albums/")) {
                if (authorized(ex, settings().getProperty("neuro.key", NEURO_KEY))) {
                    JsonObject album = find(data("albums.json", "albums"), "id", parts[2]);
                    sendJson(ex, album != null ? 200 : 404,
                            album != null ? album : error("Album inconnu : " + parts[2]), base);
                }
            } else if (path.equals("/djmodule/uid")) {
                // A fresh random UUID on every call, stored nowhere and not tied to the request,
                // so two calls from the same caller give two different ids.
                sendJson(ex, 200, new JsonPrimitive(UUID.randomUUID().toString()), base);
            } else if (parts.length == 3 && path.startsWith("/djmodule/playlists/")) {
                JsonObject webRadio = find(data("webradios.json", "webRadios"), "id", parts[2]);
                sendJson(ex, webRadio != null ? 200 : 404,
                        webRadio != null ? webRadio : error("Webradio inconnue : " + parts[2]), base);
            } else if (path.equals("/djmodule/playbacklog")) {
                playbackLog(ex);
            } else if (path.equals("/medianet/validation")) {
                if (Boolean.parseBoolean(settings().getProperty("medianet.down"))) {
                    send(ex, 503, "text/plain", "Service indisponible");
                } else if (authorized(ex, HLS_KEY)) {
                    streamUrl(ex, query.get("appCode"), query.get("idMedia"), base);
                }
            } else if (path.equals("/validationMedia/v1/Validation.html")) {
                streamUrl(ex, query.get("appCode"), query.get("idMedia"), base);
            } else if (path.startsWith("/streams/")) {
                if (Boolean.parseBoolean(settings().getProperty("streams.down"))) {
                    send(ex, 503, "text/plain", "Flux indisponible");
                } else {
                    stream(ex, parts);
                }
            } else if (path.startsWith("/images/") && path.endsWith(".png") && parts.length <= 3) {
                image(ex, parts, query.get("width"));
            } else if (path.equals("/schedule")) {
                if (Boolean.parseBoolean(settings().getProperty("schedule.down"))) {
                    send(ex, 503, "text/plain", "Service indisponible");
                } else {
                    schedule(ex, query.get("stationId"), query.get("timestamp"), base);
                }
            } else if (path.equals("/geoip")) {
                String country = settings().getProperty("geo.country", "CA");
                // The country comes from the geo.country setting (CA when unset), not from the
                // caller's address. The French display name is computed by Locale, so FR gives
                // "France".
                send(ex, 200, "application/javascript",
                        "function geoip_country_code() { return \"" + country + "\"; }\n"
                        + "function geoip_country_name() { return \""
                        + new Locale("", country).getDisplayCountry(Locale.FRENCH) + "\"; }\n");
            } else if (path.equals("/drp")) {
                drp(ex, base);
            } else if (path.equals("/drp/fallback.html")) {
                page(ex, "panne", "");
            } else if (parts.length == 2 && path.startsWith("/pages/") && path.endsWith(".html")) {
                page(ex, parts[1].replace(".html", ""), "");
            } else if (path.equals("/store/details")) {
                page(ex, "magasin", "<p>" + query.get("id") + "</p>");
            } else if (parts.length == 2 && path.startsWith("/youtube/")) {
                JsonObject video = find(data("videos.json", "videos"), "id", parts[1]);
                sendJson(ex, video != null ? 200 : 404,
                        video != null ? video : error("Vidéo inconnue : " + parts[1]), base);
            } else if (parts.length == 2 && path.startsWith("/playlog/")) {
                playlog(ex, parts[1]);
            } else {
                sendJson(ex, 404, error("Adresse inconnue : " + path), base);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** One page of a lineup's items; 1-based page numbers, an empty page past the end. */
    private static void lineup(HttpExchange ex, String id, String pageNumber, String base)
            throws IOException {
        JsonObject lineup = find(data("lineups.json", "lineups"), "id", id);
        if (lineup == null) {
            sendJson(ex, 404, error("Ligne de contenu inconnue : " + id), base);
            return;
        }
        int page = pageNumber == null ? 1 : Math.max(1, Integer.parseInt(pageNumber));
        int size = lineup.get("pageSize").getAsInt();
        JsonArray items = lineup.getAsJsonArray("items");
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, items.size()); i++) {
            pageItems.add(items.get(i));
        }
        JsonObject pagedList = new JsonObject();
        pagedList.addProperty("pageNumber", page);
        pagedList.addProperty("pageSize", size);
        pagedList.addProperty("totalNumberOfItems", items.size());
        pagedList.addProperty("totalNumberOfPages", (items.size() + size - 1) / size);
        pagedList.add("items", pageItems);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.add("title", lineup.get("title"));
        answer.add("pagedList", pagedList);
        if (id.equals(settings().getProperty("neuro.cut"))) {
            // the answer breaks off halfway, as when the connection drops
            String text = json(answer, base);
            send(ex, 200, "application/json", text.substring(0, text.length() / 2));
            return;
        }
        sendJson(ex, 200, answer, base);
    }

    /** POST records one play-log entry (a JSON object); GET lists them all. */
    private static void playbackLog(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)
                    .replaceAll("\\s*[\r\n]\\s*", " ").trim();
            JsonElement entry;
            try {
                entry = new JsonParser().parse(body);
            } catch (RuntimeException e) {
                entry = null;
            }
            if (entry == null || !entry.isJsonObject()) {
                sendJson(ex, 400, error("Entrée de journal invalide : " + body), "");
                return;
            }
            synchronized (RUNNING) {
                Files.write(PLAY_LOG.toPath(), (body + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "ok");
            answer.addProperty("entries", playbackLog().size());
            sendJson(ex, 200, answer, "");
        } else {
            send(ex, 200, "application/json", "[" + String.join(",", playbackLog()) + "]");
        }
    }

    /**
     * The stream of a catalogue media: {"url"} for an appCode and media id that match, else 404.
     * On-demand media are WAV files, live ones HLS playlists. The validation-media API names the
     * kind of media instead of its appCode: medianet = on demand; radio, livem, medianetlive = live.
     */
    private static void streamUrl(HttpExchange ex, String appCode, String idMedia, String base)
            throws IOException {
        Media media = idMedia == null ? null : media().get(idMedia);
        boolean validationApi = ex.getRequestURI().getPath().startsWith("/validationMedia/");
        boolean match;
        if (media == null) {
            match = false;
        } else if (validationApi) {
            match = media.mLive ? Arrays.asList("radio", "livem", "medianetlive").contains(appCode)
                    : "medianet".equals(appCode);
        } else {
            match = media.mAppCode.equals(appCode);
        }
        if (!match) {
            sendJson(ex, 404, error("Média inconnu : appCode=" + appCode + ", idMedia=" + idMedia), base);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", base + "/streams/" + idMedia + (media.mLive ? ".m3u8" : ".wav"));
        sendJson(ex, 200, answer, base);
    }

    /**
     * /streams/<id>.wav: silence as long as the track (8 kHz, 8 bits, mono);
     * /streams/<id>.m3u8: a live HLS playlist that moves on with the clock (no end);
     * /streams/<id>/<n>.ts: one segment of it (MPEG-TS null packets).
     */
    private static void stream(HttpExchange ex, String[] parts) throws IOException {
        String name = parts[parts.length - 1];
        Media media = media().get(parts.length == 3 ? parts[1] : name.replaceAll("\\.[a-z0-9]+$", ""));
        if (media != null && !media.mLive && parts.length == 2 && name.endsWith(".wav")) {
            // The duration is read as milliseconds: at 8000 one-byte samples a second that is 8
            // samples per millisecond. A 180000 ms track gives 1440000 samples and a 1440044-byte
            // file. Every sample is 0x80, the midpoint of unsigned 8-bit PCM, so the whole track
            // is silent.
            int samples = (int) (media.mDuration * 8);
            ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                    .putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
            while (wav.hasRemaining()) {
                wav.put((byte) 0x80);
            }
            send(ex, 200, "audio/wav", wav.array());
        } else if (media != null && media.mLive && parts.length == 2 && name.endsWith(".m3u8")) {
            // The sequence comes from the wall clock alone and moves on every 6 s. At 600 s after
            // the epoch it is 100, so the playlist lists 100.ts to 102.ts. Every live station gets
            // the same numbers at the same moment; only the path differs.
            long sequence = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
                    + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
            for (long n = sequence; n < sequence + 3; n++) {
                playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n")
                        .append(parts[1].replace(".m3u8", "")).append('/').append(n).append(".ts\n");
            }
            send(ex, 200, "application/vnd.apple.mpegurl", playlist.toString());
        } else if (media != null && media.mLive && parts.length == 3 && name.matches("\\d+\\.ts")) {
            byte[] segment = new byte[188 * 10];
            Arrays.fill(segment, (byte) 0xFF);
            for (int i = 0; i < segment.length; i += 188) {
                segment[i] = 0x47;
                segment[i + 1] = 0x1F;
                segment[i + 3] = 0x10;
            }
            send(ex, 200, "video/mp2t", segment);
        } else {
            send(ex, 404, "text/plain", "Flux inconnu");
        }
    }

    /**
     * /images/[<RW>x<RH>/]<name>.png?width=<px>: a PNG of that width (default 300), height =
     * width * RH / RW (square without the ratio), filled with one colour taken from the name.
     */
    private static void image(HttpExchange ex, String[] parts, String widthParam) throws IOException {
        int width = widthParam == null ? 300 : Integer.parseInt(widthParam);
        int height = width;
        if (parts.length == 3) {
            String[] ratio = parts[1].split("x");
            height = width * Integer.parseInt(ratio[1]) / Integer.parseInt(ratio[0]);
        }
        int hash = parts[parts.length - 1].hashCode();
        byte[] row = new byte[1 + 3 * width];
        for (int x = 0; x < width; x++) {
            for (int c = 0; c < 3; c++) {
                // Each channel takes one byte of the name's hashCode, scaled into 40..215: byte 0
                // gives 40 and byte 255 gives 215. The artwork is therefore one flat colour, fixed
                // by the name and the same at every width.
                row[1 + 3 * x + c] = (byte) (40 + ((hash >>> (8 * c)) & 0xFF) * 175 / 255);
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < Math.max(1, height); y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(Math.max(1, height))
                .put(new byte[] {8, 2, 0, 0, 0}).array());
        pngChunk(png, "IDAT", pixels.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * The programme on air at the station at the request's timestamp (epoch seconds, default
     * now), from the station's day schedule in its time zone; Ttl = milliseconds to its end.
     */
    private static void schedule(HttpExchange ex, String stationId, String timestamp, String base)
            throws IOException {
        JsonObject station = station(stationId);
        if (station == null) {
            sendJson(ex, 404, error("Station inconnue : " + stationId), base);
            return;
        }
        // Programmes are chosen by local time of day only, so the same schedule repeats every day.
        // With programmes at 06:00 and 09:00, a request at 07:30 gets the 06:00 one with Ttl
        // 5400000 ms. Before the first start, index 0 is still returned. The last programme runs
        // until the next midnight.
        long time = timestamp == null ? System.currentTimeMillis() / 1000 : Long.parseLong(timestamp);
        ZonedDateTime at = Instant.ofEpochSecond(time)
                .atZone(ZoneId.of(station.get("timeZone").getAsString()));
        JsonArray programmes = programmes(station);
        int current = 0;
        for (int i = 0; i < programmes.size(); i++) {
            if (!start(programmes.get(i)).isAfter(at.toLocalTime())) {
                current = i;
            }
        }
        ZonedDateTime end = current + 1 < programmes.size()
                ? at.with(start(programmes.get(current + 1)))
                : at.toLocalDate().plusDays(1).atStartOfDay(at.getZone());
        JsonObject programme = programmes.get(current).getAsJsonObject();
        String image = programme.get("image").getAsString();
        JsonObject imageUrlSet = new JsonObject();
        imageUrlSet.addProperty("v2x3", base + "/images/2x3/" + image + ".png");
        JsonObject answer = new JsonObject();
        answer.add("Title", programme.get("title"));
        answer.add("Summary", programme.get("summary"));
        answer.add("ImageUrlSet", imageUrlSet);
        answer.addProperty("Image", base + "/images/16x9/" + image + ".png");
        answer.addProperty("Ttl", end.toInstant().toEpochMilli() - time * 1000);
        sendJson(ex, 200, answer, base);
    }

    /** 200 while the recovery service is up; 503, a retry delay and a fallback page when down. */
    private static void drp(HttpExchange ex, String base) throws IOException {
        Properties settings = settings();
        JsonObject answer = new JsonObject();
        if (Boolean.parseBoolean(settings.getProperty("drp.down"))) {
            ex.getResponseHeaders().set("Retry-After", settings.getProperty("drp.retrySeconds", "30"));
            answer.addProperty("status", "down");
            answer.addProperty("fallbackUrl", base + "/drp/fallback.html");
            sendJson(ex, 503, answer, base);
        } else {
            answer.addProperty("status", "up");
            sendJson(ex, 200, answer, base);
        }
    }

    /** A station's programmes of the day, the one on air (by the server's clock) in bold. */
    private static void playlog(HttpExchange ex, String stationId) throws IOException {
        JsonObject station = station(stationId);
        if (station == null) {
            send(ex, 404, "text/plain", "Station inconnue : " + stationId);
            return;
        }
        LocalTime now = LocalTime.now(ZoneId.of(station.get("timeZone").getAsString()));
        JsonArray programmes = programmes(station);
        StringBuilder list = new StringBuilder("<ul>");
        for (int i = 0; i < programmes.size(); i++) {
            JsonObject programme = programmes.get(i).getAsJsonObject();
            boolean onAir = !start(programme).isAfter(now)
                    && (i + 1 == programmes.size() || start(programmes.get(i + 1)).isAfter(now));
            String line = programme.get("start").getAsString() + " " + programme.get("title").getAsString();
            list.append("<li>").append(onAir ? "<b>" + line + "</b>" : line).append("</li>");
        }
        String name = station.get("name").getAsString();
        page(ex, "playlog", (name.isEmpty() ? "" : "<h2>" + name + "</h2>") + list + "</ul>");
    }

    /** A page of stubs/data/pages.json, with extra HTML after its text. */
    private static void page(HttpExchange ex, String name, String extra) throws IOException {
        JsonObject page = find(data("pages.json", "pages"), "id", name);
        if (page == null) {
            send(ex, 404, "text/plain", "Page inconnue : " + name);
            return;
        }
        String title = page.get("title").getAsString();
        send(ex, 200, "text/html", "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + page.get("text").getAsString()
                + "</p>" + extra + "</body></html>");
    }

    private static boolean authorized(HttpExchange ex, String key) throws IOException {
        if (key.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        sendJson(ex, 401, error("Autorisation refusée"), "");
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Catalogue

    /** A media the stream lookup knows: web-radio and album tracks (on demand), live stations. */
    private static final class Media {
        final String mAppCode;
        final long mDuration;
        final boolean mLive;

        Media(String appCode, long duration, boolean live) {
            mAppCode = appCode;
            mDuration = duration;
            mLive = live;
        }
    }

    /** Every media id of the catalogue. Album track ids start with a letter: 'a' = wamfr, else wamen. */
    private static Map<String, Media> media() throws IOException {
        Map<String, Media> media = new HashMap<>();
        for (JsonElement webRadio : data("webradios.json", "webRadios")) {
            for (JsonElement track : webRadio.getAsJsonObject().getAsJsonArray("tracks")) {
                JsonObject t = track.getAsJsonObject();
                media.put(t.get("id").getAsString(), new Media(t.get("applicationCode").getAsString(),
                        t.get("duration").getAsLong(), false));
            }
        }
        for (JsonElement album : data("albums.json", "albums")) {
            JsonObject albumMeta = album.getAsJsonObject().getAsJsonObject("album");
            for (JsonElement track : albumMeta.getAsJsonArray("musicTracks")) {
                String id = track.getAsJsonObject().get("id").getAsString();
                // The app code is made up from the id's first letter, which is then dropped. For
                // example, "a123" becomes media 123 under wamfr, and any other first letter gives
                // wamen.
                media.put(id.substring(1), new Media(id.charAt(0) == 'a' ? "wamfr" : "wamen",
                        track.getAsJsonObject().get("duration").getAsLong(), false));
            }
        }
        for (JsonElement station : data("stations.json", "stations")) {
            JsonObject s = station.getAsJsonObject();
            media.put(s.get("mediaId").getAsString(), new Media(s.get("appCode").getAsString(), 0, true));
        }
        return media;
    }

    private static JsonObject station(String id) throws IOException {
        for (JsonElement station : data("stations.json", "stations")) {
            if (station.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id)) {
                return station.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray programmes(JsonObject station) throws IOException {
        return read("stations.json").getAsJsonObject("schedules")
                .getAsJsonArray(station.get("schedule").getAsString());
    }

    private static LocalTime start(JsonElement programme) {
        return LocalTime.parse(programme.getAsJsonObject().get("start").getAsString());
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray data(String file, String key) throws IOException {
        return read(file).getAsJsonArray(key);
    }

    private static JsonObject read(String file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(DATA, file)),
                StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Properties settings() {
        Properties settings = new Properties();
        File file = SETTINGS.exists() ? SETTINGS : new File(DATA, "settings.properties");
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return settings;
    }

    // ---------------------------------------------------------------------------------------
    // Answers

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    /** JSON, with "{base}" in the data files replaced by this server's address. */
    private static void sendJson(HttpExchange ex, int status, JsonElement json, String base)
            throws IOException {
        send(ex, status, "application/json", json(json, base));
    }

    /** The JSON text, with the server's own address in place of {base}. */
    private static String json(JsonElement json, String base) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(json).replace("{base}", base);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
