/*
 * Stand-in for the TV server on the local network, which can't be had here. It answers the
 * /TVC protocol the app speaks (config, login, channels, channel lists, inputs, gallery,
 * profiles, EPG, preview sessions and the stream) and the DistanTV address lookup, from the
 * data file stubs/tvserver.json, on a loopback port. Start: see README.md.
 */
package tvserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves JSON built from one data file through the JDK's HttpServer bound to 127.0.0.1. handle
 * routes each request: it answers the address lookup and login itself, answers 403 when a PIN is
 * set and no known session comes with the request, and hands the rest to answer. Login compares
 * the MD5 hex of the stored PIN with the form field pin5 and stores a random session id; later
 * calls bring it back as a cookie or, under /basicauth, as Basic auth with user sessionId. A
 * failed lookup throws NotFound, which becomes 404, and any other runtime failure becomes 400.
 * send writes nothing once a response has started, so the preview stream, which answers itself, is
 * not answered twice. The EPG repeats each channel's programme list from the epoch, and sessions
 * and prepared previews are kept only in memory.
 */
public class TVServer {

    private final JsonObject mData;

    private final HttpServer mServer;

    private final Set<String> mSessions = ConcurrentHashMap.newKeySet();

    /** Prepared previews: stid to the source they play. */
    private final Map<String, String> mPreviews = new ConcurrentHashMap<>();

    public TVServer(File dataFile, int port) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        TVServer server = new TVServer(new File(args.length > 1 ? args[1] : "stubs/tvserver.json"), port);
        System.out.println("TV server at " + server.getUrl() + ", DistanTV lookup at " + server.getUrl() + "/distantv");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/distantv")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("ip", "127.0.0.1:" + mServer.getAddress().getPort());
                send(ex, 200, answer);
            } else if (path.equals("/TVC/checklogin")) {
                onLogin(ex);
            } else if (!isAuthorized(ex, path)) {
                send(ex, 403, null);
            } else {
                send(ex, 200, answer(path.replaceFirst("^/basicauth", ""), q, ex));
            }
        } catch (NotFound e) {
            send(ex, 404, null);
        } catch (RuntimeException e) {
            send(ex, 400, null);
        }
    }

    private JsonElement answer(String path, Map<String, String> q, HttpExchange ex) throws IOException {
        String data = "/TVC/user/data/";
        if (path.equals(data + "config")) {
            JsonObject config = mData.getAsJsonObject("config").deepCopy();
            config.addProperty("UtcTime", System.currentTimeMillis());
            return config;
        } else if (path.equals(data + "tv/channels")) {
            return mData.get("channels");
        } else if (path.equals(data + "tv/channellists")) {
            JsonArray lists = new JsonArray();
            for (JsonElement e : mData.getAsJsonArray("channelLists")) {
                JsonObject list = listHead(e.getAsJsonObject());
                lists.add(list);
            }
            return lists;
        } else if (path.startsWith(data + "tv/channellists/")) {
            return channelList(path.substring((data + "tv/channellists/").length()));
        } else if (path.equals(data + "tv/avinputs")) {
            return mData.get("avinputs");
        } else if (path.equals(data + "gallery/video")) {
            JsonArray videos = mData.getAsJsonArray("videos");
            JsonObject gallery = new JsonObject();
            gallery.addProperty("Start", 0);
            gallery.addProperty("Count", videos.size());
            gallery.addProperty("TotalCount", videos.size());
            gallery.add("video", videos);
            return gallery;
        } else if (path.startsWith(data + "profiles/")) {
            return profiles(path.substring((data + "profiles/").length()));
        } else if (path.equals(data + "epg/current")) {
            long now = System.currentTimeMillis();
            return epg(q.get("ids"), now, now);
        } else if (path.equals(data + "epg/") && "1".equals(q.get("extended"))) {
            return epg(q.get("ids"), Long.parseLong(q.get("start")), Long.parseLong(q.get("end")));
        } else if (path.equals("/TVC/Preview")) {
            return preview(q, ex);
        }
        throw new NotFound();
    }

    private void onLogin(HttpExchange ex) throws IOException {
        String pin = mData.has("pin") && !mData.get("pin").isJsonNull() ? mData.get("pin").getAsString() : null;
        Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (pin != null && !md5(pin).equals(form.get("pin5"))) {
            send(ex, 403, null);
        } else {
            String session = UUID.randomUUID().toString().replace("-", "");
            mSessions.add(session);
            ex.getResponseHeaders().add("Set-Cookie", "sessionId=" + session + "; Path=/");
            send(ex, 200, null);
        }
    }

    /** Without a PIN every call passes; with one, the session cookie or its basic auth is needed. */
    private boolean isAuthorized(HttpExchange ex, String path) {
        if (!mData.has("pin") || mData.get("pin").isJsonNull()) {
            return true;
        }
        String session = null;
        if (path.startsWith("/basicauth/")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Basic ")) {
                String[] user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                session = user.length == 2 && user[0].equals("sessionId") ? user[1] : null;
            }
        } else {
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair[0].equals("sessionId") && pair.length == 2) {
                        session = pair[1];
                    }
                }
            }
        }
        return session != null && mSessions.contains(session);
    }

    private JsonObject listHead(JsonObject list) {
        JsonObject head = new JsonObject();
        head.add("Id", list.get("Id"));
        head.add("DisplayName", list.get("DisplayName"));
        head.addProperty("Count", list.getAsJsonArray("Channels").size());
        return head;
    }

    private JsonObject channelList(String id) {
        for (JsonElement e : mData.getAsJsonArray("channelLists")) {
            JsonObject list = e.getAsJsonObject();
            if (list.get("Id").getAsString().equals(id)) {
                JsonObject result = listHead(list);
                JsonArray channels = new JsonArray();
                for (JsonElement channelId : list.getAsJsonArray("Channels")) {
                    channels.add(find(mData.getAsJsonArray("channels"), channelId.getAsString()));
                }
                result.add("Channels", channels);
                return result;
            }
        }
        throw new NotFound();
    }

    private JsonArray profiles(String type) {
        JsonArray result = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("profiles")) {
            if (e.getAsJsonObject().get("Format").getAsString().equalsIgnoreCase(type)) {
                result.add(e);
            }
        }
        if (result.size() == 0) {
            throw new NotFound();
        }
        return result;
    }

    /**
     * Each channel's programmes follow each other in a loop that runs from the epoch on; the
     * entries overlapping start..end are given.
     */
    private JsonArray epg(String ids, long start, long end) {
        JsonArray result = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("schedule")) {
            JsonObject schedule = e.getAsJsonObject();
            String channel = schedule.get("Channel").getAsString();
            if (ids != null && !("," + ids + ",").contains("," + channel + ",")) {
                continue;
            }
            JsonArray programmes = schedule.getAsJsonArray("Programmes");
            long loop = 0;
            for (JsonElement programme : programmes) {
                loop += programme.getAsJsonObject().get("Minutes").getAsLong() * 60000;
            }
            JsonArray entries = new JsonArray();
            long time = start - Math.floorMod(start, loop);
            for (int i = 0; time <= end; i++) {
                JsonObject entry = programmes.get(i % programmes.size()).getAsJsonObject().deepCopy();
                long next = time + entry.remove("Minutes").getAsLong() * 60000;
                if (next > start) {
                    entry.addProperty("Id", time / 60000);
                    entry.addProperty("EpgChannelId", schedule.get("Channel").getAsLong());
                    entry.addProperty("StartTime", time);
                    entry.addProperty("EndTime", next);
                    entries.add(entry);
                }
                time = next;
            }
            JsonObject set = new JsonObject();
            set.add("Id", schedule.get("Channel"));
            set.add("Entries", entries);
            result.add(set);
        }
        return result;
    }

    private JsonElement preview(Map<String, String> q, HttpExchange ex) throws IOException {
        String stid = q.get("stid");
        String state = q.get("state");
        if ("prepare".equals(state)) {
            mPreviews.put(stid, source(q));
        } else if ("stop".equals(state)) {
            mPreviews.remove(stid);
        } else if (state == null) {
            // The stream of the source and profile its URL names, prepared or not.
            source(q);
            // A short MPEG-TS: a few null packets; the server transcodes nothing.
            byte[] stream = new byte[188 * 8];
            for (int i = 0; i < stream.length; i += 188) {
                stream[i] = 0x47;
                stream[i + 1] = 0x1f;
                stream[i + 2] = (byte) 0xff;
                stream[i + 3] = 0x10;
            }
            ex.getResponseHeaders().add("Content-Type", "video/mp2t");
            ex.sendResponseHeaders(200, stream.length);
            ex.getResponseBody().write(stream);
            ex.close();
        } else if (!"uichannelswitchdelay".equals(state) || !mPreviews.containsKey(stid)) {
            throw new NotFound();
        }
        return null;
    }

    /** The source that a preview's parameters name, checked with its profile against the data. */
    private String source(Map<String, String> q) {
        String source;
        if (q.containsKey("galleryid")) {
            JsonObject video = find(mData.getAsJsonArray("videos"), q.get("galleryid"));
            if (!video.get("File").getAsString().equals(q.get("file"))) {
                throw new NotFound();
            }
            source = "video " + q.get("galleryid");
        } else if (q.containsKey("avinput")) {
            find(mData.getAsJsonArray("avinputs"), q.get("avinput"));
            source = "avinput " + q.get("avinput");
        } else {
            find(mData.getAsJsonArray("channels"), q.get("channel"));
            source = "channel " + q.get("channel");
        }
        find(profiles(q.get("mode")), q.get("profile"));
        return source;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new NotFound();
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        if (ex.getResponseCode() != -1) {
            return;
        }
        byte[] bytes = body != null ? new Gson().toJson(body).getBytes(StandardCharsets.UTF_8) : new byte[0];
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) {
                    result.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
        return result;
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class NotFound extends RuntimeException {
    }
}
