/*
 * Stands in for the app's backend logic (login, events, sends, profiles, buddies, points, lists).
 * All state is in memory and every answer is computed from the requests received so far.
 * Encrypted "ed" payloads are opaque here: with no session key the app sends session-encrypted
 * fields empty, so answers come from the plain parameters ("s", "gt", "h", "t", ...) and this
 * state, and only what is visible is relayed. It is also the call room server: join, leave and
 * a signalling WebSocket that relays each client's messages to the other client of its room.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    /**
     * Hearts: a user has up to 5 and one comes back every HEART_MS (the app's default). The app
     * reads them as "hp", the server time when all are back.
     */
    public static final int HEARTS = 5;
    public static final long HEART_MS = 30 * 60 * 1000;
    /** The host the login reply names for events; the app strips any port for its WebSocket. */
    public static final String EVENTS_HOST = "cdn0.example";
    public static final String RTC_HOST = "eu.api-server.example";

    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(final int status, final String contentType, final byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(final JSONObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A WebSocket connection of the app. */
    public abstract static class Channel {
        volatile boolean closed;
        boolean ready;
        User user;
        long since;
        Room room;
        String clientId;

        public abstract void send(String text);

        /** Ends the connection without a close frame, as a lost network does. */
        public abstract void drop();
    }

    public static final class User {
        public final String id;
        public final String session;
        public String pollToken;
        public String pushKey;
        public int points;
        public int hearts = HEARTS;
        public int level;
        public int star;
        public boolean deleted;
        public final Map<String, String> profile = new LinkedHashMap<>();
        public final List<JSONObject> events = new ArrayList<>();
        public final List<JSONObject> gifts = new ArrayList<>();
        public final List<String> blocked = new ArrayList<>();
        /** Crystals to exchange for prizes, and the exchanges made, oldest first. */
        public int crystals;
        public final List<JSONObject> orders = new ArrayList<>();

        User(final String id, final String session) {
            this.id = id;
            this.session = session;
        }

        JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                for (final Map.Entry<String, String> e : profile.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
                json.put("h", id);
                json.put("lv", level);
                json.put("star", star);
            } catch (Exception ignore) {
            }
            return json;
        }
    }

    /** A call room: up to two clients; messages wait here until their receiver registers. */
    static final class Room {
        final List<String> clients = new ArrayList<>();
        final Map<String, List<String>> waiting = new HashMap<>();
        final Map<String, Channel> sockets = new HashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersBySession = new HashMap<>();
    private final List<Channel> channels = new ArrayList<>();
    /** Files uploaded, by name, served back on GET. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Every request seen, "host path" with its parameters, newest last. */
    public final List<String> log = new ArrayList<>();
    private String waitingRoom;
    private User waitingUser;
    private final Map<String, Room> rooms = new HashMap<>();
    private long lastEventTs;
    private int nextUserNumber = 100001;
    /** Points a battle hint costs, and points to recover game HP. */
    public static final int HINT_PRICE = 10;
    public static final int HP_PRICE = 100;
    /** Points each gift costs, by its key "1".."12" (the app's gift_price). */
    public static final int[] GIFT_PRICES = {10, 20, 30, 50, 80, 100, 150, 200, 300, 500, 800, 1000};
    /**
     * Prizes crystals can be exchanged for (request "call_info"), by key; tests may add more. Those
     * with a "currency" and a "value" are paid in money (request "cashout_list").
     */
    public final Map<String, JSONObject> prizes = new LinkedHashMap<>();
    /** The correct choice of each battle question sent, by question id. */
    public final Map<String, Integer> answers = new HashMap<>();
    private int nextOrder = 1;
    /** When set, the login reply sends the app to HTTP polling instead of the WebSocket. */
    public volatile boolean polling;
    /**
     * Sign-up. Who logs in travels in "ed", so the server cannot tell a known account from a new
     * one: while this is set it takes a plain login as a new account's and asks for the profile
     * (160); the login that follows a 160 carries the profile and makes the user. Unset, as at
     * start, every login is a known account's and gets its user at once.
     */
    public volatile boolean newAccounts;
    private boolean profileAsked;
    /** Users the server takes; a login that would make one more is refused (122). */
    public volatile int maxUsers = Integer.MAX_VALUE;
    /** While set, the account logging in has been deleted (444). */
    public volatile boolean accountsDeleted;
    /** The user type a login gets ("ut"); bit 4 is a suspended account. */
    public volatile long userType;
    /** What the translator knows: a translation by "<language>:<text>"; other text comes back as sent. */
    public final Map<String, String> dictionary = new HashMap<>();
    /** Facebook's users, by access token, for its Graph API stand-in (host graph.example). */
    public final Map<String, JSONObject> facebook = new LinkedHashMap<>();

    /**
     * The GIFs held for Tenor's v1 API (host g.tenor.com) and the app's GIF server: the words each is
     * found by, by its id, and how often each was shared (trending puts the most shared first).
     */
    public final Map<String, String> gifs = new LinkedHashMap<>();
    public final Map<String, Integer> gifShares = new HashMap<>();
    public static final int GIF_WIDTH = 160;
    public static final int GIF_HEIGHT = 120;

    {
        gifs.put("g1", "hello hi wave");
        gifs.put("g2", "happy smile laugh");
        gifs.put("g3", "love heart");
        gifs.put("g4", "cat happy");
        gifs.put("g5", "dog hello");
    }

    /** The id the next login's account gets. */
    public synchronized String nextUserId() {
        return String.valueOf(nextUserNumber);
    }

    public synchronized User user(final String id) {
        return usersById.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(usersById.values());
    }

    /** Queues an event for the user (type in "e") and pushes it to an open WebSocket. */
    public synchronized void deliver(final User to, final JSONObject event) {
        try {
            lastEventTs = Math.max(System.currentTimeMillis(), lastEventTs + 1);
            event.put("ts", lastEventTs);
        } catch (Exception ignore) {
        }
        to.events.add(event);
        for (final Channel c : channels) {
            if (c.user == to && c.ready && !c.closed) {
                flush(c);
            }
        }
    }

    private String token() {
        return new BigInteger(64, random).toString(16);
    }

    synchronized Reply handle(final String host, final String path, final Map<String, String> p,
                              final String contentType, final byte[] body) {
        log.add(host + " " + path + " " + p);
        // Some requests send "ed" unencrypted; the body then reads "ed=k=v&k2=v2...", so its
        // first pair lands in "ed" and is taken out again here. An encrypted "ed" stays opaque.
        final String ed = p.get("ed");
        if (ed != null && ed.matches("[a-z][a-z0-9]{0,5}=[^=]*")) {
            p.putIfAbsent(ed.substring(0, ed.indexOf('=')), ed.substring(ed.indexOf('=') + 1));
        }
        try {
            final JSONObject r = new JSONObject();
            final User me = p.containsKey("s") ? usersBySession.get(p.get("s")) : null;
            if (host.equals("graph.example")) {
                return Reply.json(graph(path, p));
            }
            switch (path) {
                case "/l":
                    return Reply.json(login(p));
                case "/e":
                    return Reply.json(poll(me, p));
                case "/s":
                    if (me == null) {
                        return Reply.json(r.put("r", 44));
                    }
                    if (p.containsKey("t") && p.containsKey("d")) {
                        relayText(me, p.get("t"), p.get("d"), p.get("m"));
                    }
                    return Reply.json(r.put("r", 0));
                case "/sop":
                    return Reply.json(sop(me, p));
                case "/aha_ab":
                    r.put("pp", me == null ? 0 : me.points).put("ts", System.currentTimeMillis());
                    // fall through
                case "/aber":
                    return Reply.json(r.put("r", 0).put("jj", 0));
                case "/aha_del":
                case "/api/block":
                    return Reply.json(r.put("r", 0).put("j", 0));
                case "/app.example/gp":
                    return Reply.json(profile(p.get("d")));
                case "/app.example/sg":
                    return Reply.json(gift(me, p));
                case "/app.example/get_gift":
                    return Reply.json(r.put("r", me == null ? 44 : 0).put("d", me == null ? new JSONArray() : new JSONArray(me.gifts)));
                case "/api/call":
                    return Reply.json(match(me));
                case "/api/blocklist":
                    return Reply.json(r.put("r", 0).put("d", me == null ? new JSONArray() : new JSONArray(me.blocked)));
                case "/api/getzan":
                case "/api/getfilter":
                case "/guh":
                    // the ids asked for travel encrypted, so nothing is known to list
                    return Reply.json(r.put("r", 0).put("d", new JSONArray()));
                case "/10seconds/lvrank":
                    return Reply.json(rank(p.get("k")));
                case "/offers":
                    return Reply.json(offers(me));
                case "/gusn":
                    return Reply.json(username(me, p.get("d")));
                case "/10seconds/translate":
                    final String text = p.getOrDefault("d", "");
                    return Reply.json(r.put("r", 0).put("d", new JSONArray()
                            .put(dictionary.getOrDefault(p.get("lan") + ":" + text, text))));
                case "/10seconds/updateprofile":
                    if (me == null) {
                        return Reply.json(r.put("r", 44));
                    }
                    for (final Map.Entry<String, String> e : p.entrySet()) {
                        if (!e.getKey().matches("s|ed|vts|vn|sys")) {
                            me.profile.put(e.getKey(), e.getValue());
                        }
                    }
                    return Reply.json(r.put("r", 0));
                case "/10seconds/sp":
                case "/10seconds/ua":
                    return Reply.json(upload(contentType, body));
                case "/cdbn":
                case "/apz":
                    if (me == null) {
                        return Reply.json(r.put("r", 44));
                    }
                    if (path.equals("/apz")) {
                        r.put("add", purchase(me, p.get("d")));
                    }
                    return Reply.json(r.put("r", 0).put("pts", me.points).put("ts", System.currentTimeMillis()));
                case "/match/cip":
                    // the country of the caller's address: none is known for a loopback address
                    return Reply.json(r.put("c", ""));
                case "/setnn":
                case "/b":
                case "/api/remzan":
                case "/api/zanuser":
                case "/api/report":
                case "/service/report":
                case "/api/cap":
                case "/aha/ainv":
                    return Reply.json(r.put("r", 0));
                case "/ec":
                case "/start_call":
                case "/accept":
                case "/decline":
                case "/fdecline":
                case "/call_end":
                case "/oc":
                case "/buy_hp":
                case "/hint":
                case "/ans":
                case "/call_info":
                case "/user_info":
                case "/cashout":
                case "/cashout_list":
                case "/crystals":
                case "/order_email":
                    return Reply.json(call(me, path, p));
                default:
                    if (path.startsWith("/join/")) {
                        return Reply.json(join(host, path.substring(6)));
                    }
                    if (path.startsWith("/leave/") || path.startsWith("/message/")) {
                        final String[] parts = path.split("/");
                        final Room room = parts.length > 3 ? rooms.get(parts[2]) : null;
                        if (room == null || !room.clients.contains(parts[3])) {
                            return Reply.json(r.put("result", "UNKNOWN_ROOM"));
                        }
                        if (parts[1].equals("leave")) {
                            leave(room, parts[2], parts[3]);
                        } else {
                            relaySignal(room, parts[3], new String(body, StandardCharsets.UTF_8));
                        }
                        return Reply.json(r.put("result", "SUCCESS"));
                    }
                    if (host.equals("g.tenor.com") && path.startsWith("/v1/")) {
                        return Reply.json(tenor(path, p));
                    }
                    if (path.matches("/(tiny)?gif/[^/]+\\.gif")) {
                        return gif(path);
                    }
                    final byte[] sticker = stickerFile(host, path);
                    if (sticker != null) {
                        return new Reply(200, path.endsWith(".json") ? "application/json" : "image/png", sticker);
                    }
                    final byte[] file = files.get(path.substring(path.lastIndexOf('/') + 1));
                    if (file != null) {
                        return new Reply(200, "application/octet-stream", file);
                    }
                    return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The call, battle and exchange requests of package app.call.request. Their fields travel in
     * "ed"; those that are readable (sent unencrypted) are used, the rest is taken from the state.
     */
    private JSONObject call(final User me, final String path, final Map<String, String> p) throws Exception {
        final JSONObject r = new JSONObject();
        if (me == null) {
            return r.put("r", 44);
        }
        switch (path) {
            case "/ec":
                // only an end with switching gets the next room
                if (!"1".equals(p.get("sw"))) {
                    return r.put("r", 0);
                }
                return match(me);
            case "/oc": {
                // a room of its own for a call with the buddy "h", with the buddy's profile
                final User buddy = p.get("h") == null ? null : usersById.get(p.get("h"));
                if (buddy == null) {
                    return r.put("r", 1);
                }
                return r.put("r", 0).put("d", token()).put("u", buddy.toJson());
            }
            case "/start_call":
                return r.put("r", 0).put("pts", me.points);
            case "/buy_hp":
                if (me.points < HP_PRICE) {
                    return r.put("r", 120);
                }
                me.points -= HP_PRICE;
                me.hearts++;
                return r.put("r", 0).put("pts", me.points).put("hp", refill(me));
            case "/hint": {
                final Integer correct = answers.get(p.get("d"));
                if (correct == null) {
                    return r.put("r", 180);
                }
                if (me.points < HINT_PRICE) {
                    return r.put("r", 120);
                }
                me.points -= HINT_PRICE;
                // the choice after the correct one, of four, is a wrong one
                return r.put("r", 0).put("d", (correct + 1) % 4).put("pts", me.points);
            }
            case "/ans": {
                final Integer correct = answers.get(p.get("d"));
                if (correct == null) {
                    return r.put("r", 180);
                }
                final boolean right = String.valueOf(correct).equals(p.get("c"));
                if (right) {
                    me.star++;
                }
                // the result reaches the players of room "g" as an "answer" event
                final Room room = p.get("g") == null ? null : rooms.get(p.get("g"));
                if (room != null && p.get("c") != null) {
                    final String event = new JSONObject().put("e", "answer").put("qid", p.get("d")).put("h", me.id)
                            .put("d", new JSONArray().put(new JSONObject().put("h", me.id).put("d", Integer.parseInt(p.get("c")))))
                            .put("score", new JSONObject().put(me.id, right ? 100 : 0)).put("k", correct).toString();
                    for (final Channel socket : room.sockets.values()) {
                        socket.send(new JSONObject().put("msg", event).put("error", "").toString());
                    }
                }
                return r.put("r", 0).put("d", correct);
            }
            case "/call_info": {
                final JSONArray d = new JSONArray();
                for (final Map.Entry<String, JSONObject> e : prizes.entrySet()) {
                    d.put(new JSONObject(e.getValue().toString()).put("k", e.getKey()));
                }
                return r.put("r", 0).put("d", d);
            }
            case "/user_info": {
                int offset = 0;
                try {
                    offset = Integer.parseInt(p.getOrDefault("o", "0"));
                } catch (NumberFormatException ignore) {
                }
                final JSONArray d = new JSONArray();
                for (int i = Math.max(offset, 0); i < me.orders.size() && d.length() < 20; i++) {
                    d.put(me.orders.get(i));
                }
                return r.put("r", 0).put("d", d);
            }
            case "/cashout": {
                final JSONObject prize = p.get("k") == null ? null : prizes.get(p.get("k"));
                if (prize == null || p.get("e") == null) {
                    return r.put("r", 1);
                }
                final int price = prize.getInt("lv");
                if (me.crystals < price) {
                    return r.put("r", 120);
                }
                me.crystals -= price;
                me.orders.add(new JSONObject().put("id", String.valueOf(nextOrder++))
                        .put("ts", System.currentTimeMillis()).put("s", prize.getString("t"))
                        .put("e", p.get("e")).put("st", 2).put("c", price).put("i", prize.getString("n")));
                return r.put("r", 0).put("c", me.crystals).put("st", 2);
            }
            case "/cashout_list": {
                // the prizes paid in money, and the email of the last exchange
                final JSONArray d = new JSONArray();
                for (final Map.Entry<String, JSONObject> e : prizes.entrySet()) {
                    if (e.getValue().has("currency")) {
                        d.put(new JSONObject().put("k", e.getKey()).put("crystal_cost", e.getValue().getInt("lv"))
                                .put("currency", e.getValue().getString("currency"))
                                .put("value", e.getValue().getDouble("value")));
                    }
                }
                final String email = me.orders.isEmpty() ? "" : me.orders.get(me.orders.size() - 1).optString("e");
                return r.put("r", 0).put("d", d).put("e", email);
            }
            case "/crystals": {
                // earned in total: what is left and what the exchanges made cost
                int total = me.crystals;
                for (final JSONObject order : me.orders) {
                    total += order.getInt("c");
                }
                return r.put("r", 0).put("c", me.crystals).put("t", total);
            }
            case "/order_email": {
                JSONObject order = null;
                for (final JSONObject o : me.orders) {
                    if (o.getString("id").equals(p.get("id"))) {
                        order = o;
                    }
                }
                if (order == null || p.get("e") == null) {
                    return r.put("r", 1);
                }
                order.put("e", p.get("e"));
                return r.put("r", 0).put("st", order.getInt("st"));
            }
            default:
                // accept, decline, fdecline, call_end: the room or user is in "ed"
                return r.put("r", 0);
        }
    }

    private JSONObject login(final Map<String, String> p) throws Exception {
        final JSONObject r = new JSONObject();
        // the login fields all travel in "ed", which is opaque here: only a login without it fails
        if (!p.containsKey("ed")) {
            return r.put("r", 119);
        }
        if (newAccounts && !profileAsked) {
            profileAsked = true;
            return r.put("r", 160);
        }
        profileAsked = false;
        if (usersById.size() >= maxUsers) {
            return r.put("r", 122);
        }
        if (accountsDeleted) {
            return r.put("r", 444);
        }
        final User u = new User(String.valueOf(nextUserNumber++), token());
        // a new account's name until the user sets one
        u.profile.put("n", "Player " + u.id);
        u.pollToken = token();
        usersById.put(u.id, u);
        usersBySession.put(u.session, u);
        return r.put("r", 0).put("ut", userType).put("s", u.session).put("h", u.id).put("n", u.profile.get("n")).put("ts", lastEventTs)
                .put("pts", u.points).put("j", 0).put("v", 1).put("type", polling ? "n" : "w")
                .put("e", EVENTS_HOST).put("ls", System.currentTimeMillis()).put("l", u.pollToken)
                .put("zc", 0).put("zs", 0).put("ngr", 0).put("c2", 0).put("hob", "").put("star", u.star)
                .put("lv", u.level).put("hp", refill(u)).put("rtc", RTC_HOST);
    }

    /** The server time when the user's hearts are all back; the next one is half-way back. */
    private static long refill(final User u) {
        return System.currentTimeMillis() + Math.max(0, HEARTS - u.hearts) * HEART_MS - HEART_MS / 2;
    }

    /**
     * Tenor's search ("q": every word must be one of a GIF's words) and trending, "limit" results
     * from the offset "pos"; "next" is the offset after them, or "pos" again when none are left.
     * registershare counts a share of GIF "id".
     */
    private JSONObject tenor(final String path, final Map<String, String> p) throws Exception {
        if (path.equals("/v1/registershare")) {
            gifShares.merge(p.getOrDefault("id", ""), 1, Integer::sum);
            return new JSONObject();
        }
        final List<String> words = Arrays.asList(p.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+"));
        final List<String> found = new ArrayList<>();
        for (final Map.Entry<String, String> g : gifs.entrySet()) {
            if (path.equals("/v1/trending") || path.equals("/v1/search")
                    && Arrays.asList(g.getValue().split(" ")).containsAll(words)) {
                found.add(g.getKey());
            }
        }
        if (path.equals("/v1/trending")) {
            found.sort((a, b) -> gifShares.getOrDefault(b, 0) - gifShares.getOrDefault(a, 0));
        }
        final String pos = p.getOrDefault("pos", "");
        final int from = pos.matches("\\d+") ? Integer.parseInt(pos) : 0;
        final int to = Math.min(found.size(), from + Integer.parseInt(p.getOrDefault("limit", "20")));
        final JSONArray results = new JSONArray();
        for (int i = from; i < to; i++) {
            final String url = "https://g.tenor.com/gif/" + found.get(i) + ".gif";
            results.put(new JSONObject().put("id", found.get(i)).put("media", new JSONArray().put(new JSONObject()
                    .put("tinygif", new JSONObject().put("url", url.replace("/gif/", "/tinygif/"))
                            .put("dims", new JSONArray().put(GIF_WIDTH / 2).put(GIF_HEIGHT / 2)))
                    .put("gif", new JSONObject().put("url", url)
                            .put("dims", new JSONArray().put(GIF_WIDTH).put(GIF_HEIGHT))))));
        }
        return new JSONObject().put("next", to < found.size() ? String.valueOf(to) : pos).put("results", results);
    }

    /** A held GIF, "/gif/<id>.gif" (half size under "/tinygif/"): one solid disc, its colour by the GIF's place. */
    private Reply gif(final String path) throws Exception {
        final String id = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
        final int index = new ArrayList<>(gifs.keySet()).indexOf(id);
        if (index < 0) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        final int scale = path.startsWith("/tinygif/") ? 2 : 1;
        return new Reply(200, "image/gif", disc(GIF_WIDTH / scale, GIF_HEIGHT / scale,
                Color.getHSBColor(index / (float) gifs.size(), 0.8f, 0.9f), "gif"));
    }

    /** A placeholder picture: one solid disc filling it, on white (gif) or a clear ground (png). */
    private static byte[] disc(final int width, final int height, final Color color, final String format) throws Exception {
        final BufferedImage image = new BufferedImage(width, height,
                format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        if (!format.equals("png")) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(color);
        g.fillOval(0, 0, width, height);
        g.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A Graph node: "me" or the id of the user the access token belongs to. */
    private JSONObject graph(final String path, final Map<String, String> p) throws Exception {
        final JSONObject user = facebook.get(p.getOrDefault("access_token", ""));
        final String node = path.substring(path.lastIndexOf('/') + 1);
        if (user == null || !(node.equals("me") || node.equals(user.optString("id")))) {
            return new JSONObject().put("error", new JSONObject().put("message", "Unknown path components: " + path)
                    .put("type", "OAuthException").put("code", 2500));
        }
        return user;
    }

    private JSONObject poll(final User me, final Map<String, String> p) throws Exception {
        final JSONObject r = new JSONObject();
        if (me == null || me.deleted || !p.getOrDefault("l", "").equals(me.pollToken)) {
            return r.put("r", 44);
        }
        long since = 0;
        try {
            since = Long.parseLong(p.getOrDefault("ts", "0"));
        } catch (NumberFormatException ignore) {
        }
        final JSONArray d = new JSONArray();
        long ts = since;
        for (final JSONObject ev : me.events) {
            if (ev.getLong("ts") > since) {
                d.put(ev);
                ts = Math.max(ts, ev.getLong("ts"));
            }
        }
        me.pollToken = token();
        return r.put("r", 0).put("d", d).put("ts", ts).put("l", me.pollToken);
    }

    private JSONObject sop(final User me, final Map<String, String> p) throws Exception {
        final JSONObject r = new JSONObject();
        if (me == null) {
            return r.put("r", 44);
        }
        switch (p.getOrDefault("gt", "")) {
            case "delete_account":
                // the account stays, marked deleted, until the same request cancels the deletion
                me.deleted = !me.deleted;
                return r.put("r", 0);
            case "u_t":
                me.pushKey = p.get("k");
                return r.put("r", 0);
            case "get_contacts":
                return r.put("r", 0).put("d", new JSONArray()).put("l", new JSONArray())
                        .put("st", new JSONArray()).put("j", 0);
            case "aap":
                // the hearts as they are now (the app loads them on its home screen)
                return r.put("r", 0).put("hp", refill(me));
            case "stamp":
                relayText(me, p.get("t"), stampMessage(p.get("d")), p.get("m"));
                return r.put("r", 0);
            case "cntpmt":
                return r.put("r", 0);
            case "rating":
                // the rating itself travels in "ed"; who rated is known
                ratings.add(me.id);
                return r.put("r", 0);
            default:
                return r.put("r", 1);
        }
    }

    private void relayText(final User from, final String to, final String text, final String m) throws Exception {
        final User target = to == null ? null : usersById.get(to);
        if (target != null && text != null && !target.blocked.contains(from.id)) {
            deliver(target, new JSONObject().put("e", "n").put("f", from.id)
                    .put("n", from.profile.getOrDefault("n", "")).put("d", text).put("m", m));
        }
    }

    /**
     * The sticker packs the stand-in holds, by the pack's key (its package is
     * "com.renlevik.plugin.<key>"): the banner file the explore list names for it, and each
     * stamp ("<key>_<n>") with the words it is suggested for. Every stamp has STAMP_FRAMES frames.
     */
    public final Map<String, Map<String, List<String>>> stickerPacks = new LinkedHashMap<>();
    public final Map<String, String> stickerBanners = new LinkedHashMap<>();
    public static final int STAMP_FRAMES = 2;

    {
        for (final String[] stamp : new String[][]{{"ml", "moustache", "ml_1", "hello"}, {"ml", "moustache", "ml_2", "bye"},
                {"Sand", "sandcouple", "Sand_1", "love"}, {"Sand", "sandcouple", "Sand_2", "happy"}}) {
            stickerPacks.computeIfAbsent(stamp[0], k -> new LinkedHashMap<>()).put(stamp[2], new ArrayList<>(List.of(stamp[3])));
            stickerBanners.put(stamp[0], stamp[1]);
        }
    }

    /**
     * A stamp sent ("STAMP_<stamp>_<key>", the client's key last) as the receiver reads it,
     * "W://STAMP_<stamp>"; null for a stamp the store does not hold.
     */
    private String stampMessage(final String sent) {
        final String stamp = sent == null || !sent.startsWith("STAMP_") ? "" : sent.substring(6, Math.max(6, sent.lastIndexOf('_')));
        final Map<String, List<String>> pack = stickerPacks.get(stamp.substring(0, Math.max(0, stamp.indexOf('_'))));
        return pack != null && pack.containsKey(stamp) ? "W://STAMP_" + stamp : null;
    }

    /**
     * A file of the sticker store: on the store host (CdnConfig.s3SpUrl) a pack's description
     * "sp/10s/<package>.json" ({"e":[{"n":stamp,"d":[ms,...]}]}) and its frames
     * "sp/10s/<package>/<stamp>_<i>"; on cdn4 the scaled stamps "<key>/scale/<stamp>" and the word
     * file "0WORD/words_en_v0.zip" ({stamp:[words]} in words_en_v0.json); a pack's banner
     * "banner/<file>.png". Null for anything else.
     */
    private byte[] stickerFile(final String host, final String path) throws Exception {
        final String[] part = path.substring(1).split("/");
        if (host.equals("storage.example") && part.length >= 3 && part[0].equals("sp") && part[1].equals("10s")
                && part[2].startsWith("com.renlevik.plugin.")) {
            final String key = part[2].replaceFirst("^com\\.renlevik\\.plugin\\.", "").replaceFirst("\\.json$", "");
            final Map<String, List<String>> pack = stickerPacks.get(key);
            if (pack != null && part.length == 3 && part[2].endsWith(".json")) {
                final JSONArray e = new JSONArray();
                for (final String stamp : pack.keySet()) {
                    final JSONArray d = new JSONArray();
                    for (int i = 0; i < STAMP_FRAMES; i++) {
                        d.put(150);
                    }
                    e.put(new JSONObject().put("n", stamp).put("d", d));
                }
                return new JSONObject().put("e", e).toString().getBytes(StandardCharsets.UTF_8);
            }
            final int i = part.length == 4 ? part[3].lastIndexOf('_') : -1;
            if (pack != null && i > 0 && pack.containsKey(part[3].substring(0, i))
                    && part[3].substring(i + 1).matches("\\d+") && Integer.parseInt(part[3].substring(i + 1)) < STAMP_FRAMES) {
                return picture(part[3]);
            }
        } else if (host.equals("cdn4.example") && part.length == 3 && part[1].equals("scale")
                && stickerPacks.containsKey(part[0]) && stickerPacks.get(part[0]).containsKey(part[2])) {
            return picture(part[2]);
        } else if (host.equals("cdn4.example") && path.equals("/0WORD/words_en_v0.zip")) {
            final JSONObject words = new JSONObject();
            for (final Map<String, List<String>> pack : stickerPacks.values()) {
                for (final Map.Entry<String, List<String>> stamp : pack.entrySet()) {
                    words.put(stamp.getKey(), new JSONArray(stamp.getValue()));
                }
            }
            final ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                out.putNextEntry(new java.util.zip.ZipEntry("words_en_v0.json"));
                out.write(words.toString().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            return zip.toByteArray();
        } else if (host.equals("banners.example") && part.length == 2 && part[0].equals("banner")
                && stickerBanners.containsValue(part[1].replaceFirst("\\.png$", ""))) {
            return picture(part[1]);
        }
        return null;
    }

    /** A sticker's placeholder PNG: one solid disc, its colour taken from the name. */
    private static byte[] picture(final String name) throws Exception {
        // names one letter apart get colours far apart
        return disc(64, 64, new Color((int) ((name.hashCode() * 0x9E3779B1L) >>> 8) & 0xffffff), "png");
    }

    private JSONObject profile(final String id) throws Exception {
        final User u = id == null ? null : usersById.get(id);
        if (u == null) {
            // the id asked for travels encrypted, or is no user here
            return new JSONObject().put("r", 1);
        }
        return u.toJson().put("r", 0);
    }

    private JSONObject gift(final User me, final Map<String, String> p) throws Exception {
        final JSONObject r = new JSONObject();
        if (me == null) {
            return r.put("r", 44);
        }
        // "t" the receiver, "d" the gift key; the gift costs the sender its price
        final User target = usersById.get(p.getOrDefault("t", ""));
        final int key = Integer.parseInt(p.getOrDefault("d", "0"));
        if (key < 1 || key > GIFT_PRICES.length) {
            return r.put("r", 1);
        }
        if (me.points < GIFT_PRICES[key - 1]) {
            return r.put("r", 120);
        }
        me.points -= GIFT_PRICES[key - 1];
        if (target != null) {
            final JSONObject gift = new JSONObject().put("e", "aha").put("k", "g").put("f", me.id)
                    .put("n", me.profile.getOrDefault("n", "")).put("num", 1).put("d", p.get("d"))
                    .put("gt", Integer.parseInt(p.getOrDefault("gt", "0"))).put("c1", GIFT_PRICES[key - 1])
                    .put("c2", target.crystals);
            target.gifts.add(gift);
            deliver(target, gift);
        }
        return r.put("r", 0).put("pts", me.points).put("ts", System.currentTimeMillis());
    }

    /**
     * Pairs two match requests into one room: the first opens it, the second takes it and gets
     * the first one's profile in "u".
     */
    private JSONObject match(final User me) throws Exception {
        final JSONObject r = new JSONObject().put("r", 0);
        if (waitingRoom != null) {
            r.put("d", waitingRoom);
            if (waitingUser != null && waitingUser != me) {
                r.put("u", waitingUser.toJson());
            }
            waitingRoom = null;
            waitingUser = null;
        } else {
            waitingRoom = token();
            waitingUser = me;
            r.put("d", waitingRoom);
        }
        return r;
    }

    /** The ranking last answered, and its version "k"; the app sends back the version it holds. */
    private String rankShown;
    private long rankVersion;

    private JSONObject rank(final String k) throws Exception {
        final List<User> ranked = users();
        ranked.sort((a, b) -> a.level != b.level ? b.level - a.level : b.star - a.star);
        final JSONArray u = new JSONArray();
        final JSONArray d = new JSONArray();
        for (final User user : ranked) {
            u.put(user.toJson());
            d.put(new JSONObject().put("h", user.id).put("lv", user.level).put("star", user.star));
        }
        if (!d.toString().equals(rankShown)) {
            rankShown = d.toString();
            rankVersion++;
        }
        if (String.valueOf(rankVersion).equals(k)) {
            // the app holds this ranking already
            return new JSONObject().put("r", 0).put("u", new JSONArray()).put("d", new JSONArray()).put("k", rankVersion);
        }
        return new JSONObject().put("r", 0).put("u", u).put("d", d).put("k", rankVersion);
    }

    /**
     * The offers of the offer wall by id (the package of the app to install): its points "p" and
     * title "t". Tests may add more.
     */
    public final Map<String, JSONObject> offers = new LinkedHashMap<>();
    /** Who rated the app, one entry a rating. */
    public final List<String> ratings = new ArrayList<>();

    {
        try {
            offers.put("example.wordquiz", new JSONObject().put("p", 300).put("t", "Word Quiz"));
            offers.put("example.blockpuzzle", new JSONObject().put("p", 500).put("t", "Block Puzzle"));
        } catch (Exception ignore) {
        }
    }

    /** The offer list as parallel arrays: ids "d", points "d2", titles "d3". */
    private JSONObject offers(final User me) throws Exception {
        final JSONObject r = new JSONObject();
        if (me == null) {
            return r.put("r", 44);
        }
        final JSONArray d = new JSONArray();
        final JSONArray d2 = new JSONArray();
        final JSONArray d3 = new JSONArray();
        for (final Map.Entry<String, JSONObject> e : offers.entrySet()) {
            d.put(e.getKey());
            d2.put(e.getValue().getInt("p"));
            d3.put(e.getValue().getString("t"));
        }
        return r.put("r", 0).put("d", d).put("d2", d2).put("d3", d3);
    }

    /**
     * The user with the username "d" (profile "sn"), or 102 when nobody has it. The name travels in
     * "ed", so only a readable one can be found.
     */
    private JSONObject username(final User me, final String name) throws Exception {
        if (me == null) {
            return new JSONObject().put("r", 44);
        }
        for (final User u : usersById.values()) {
            if (name != null && name.equalsIgnoreCase(u.profile.get("sn"))) {
                return u.toJson().put("r", 0);
            }
        }
        return new JSONObject().put("r", 102);
    }

    /**
     * Adds the points of a verified purchase: a product id "x.<n>" in the sent purchase gives n,
     * "x.<n>k" n thousand.
     */
    private int purchase(final User me, final String purchase) {
        if (purchase == null) {
            return 0;
        }
        try {
            final String json = new String(new BigInteger(purchase).toByteArray(), StandardCharsets.UTF_8);
            final Matcher m = Pattern.compile("\"productId\"\\s*:\\s*\"[^\"]*\\.(\\d+)(k?)\"").matcher(json);
            if (m.find()) {
                final int add = Integer.parseInt(m.group(1)) * (m.group(2).isEmpty() ? 1 : 1000);
                me.points += add;
                return add;
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    /** Keeps each multipart file under a new name (and its own file name) and answers with the new names. */
    private JSONObject upload(final String contentType, final byte[] body) throws Exception {
        final JSONObject r = new JSONObject();
        final int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return r.put("r", 1);
        }
        final String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        final String text = new String(body, StandardCharsets.ISO_8859_1);
        final JSONArray names = new JSONArray();
        int at = text.indexOf(boundary);
        while (at >= 0) {
            final int headEnd = text.indexOf("\r\n\r\n", at);
            final int next = text.indexOf(boundary, at + boundary.length());
            if (headEnd < 0 || next < 0) {
                break;
            }
            final byte[] data = text.substring(headEnd + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1);
            final String name = token();
            files.put(name, data);
            names.put(name);
            // also under the file name the app gave the part
            final Matcher fileName = Pattern.compile("filename=\"([^\"]+)\"").matcher(text.substring(at, headEnd));
            if (fileName.find()) {
                files.put(fileName.group(1).substring(fileName.group(1).lastIndexOf('/') + 1), data);
            }
            at = next;
        }
        return r.put("r", names.length() > 0 ? 0 : 1).put("d", names);
    }

    private JSONObject join(final String host, final String roomId) throws Exception {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        if (room.clients.size() >= 2) {
            return new JSONObject().put("result", "FULL");
        }
        final String clientId = token();
        room.clients.add(clientId);
        // what the other client sent while alone in the room comes with the join
        final List<String> messages = new ArrayList<>();
        for (final String other : room.clients) {
            final List<String> early = room.waiting.remove("next:" + other);
            if (early != null) {
                messages.addAll(early);
            }
        }
        return new JSONObject().put("result", "SUCCESS").put("params", new JSONObject()
                .put("is_initiator", String.valueOf(room.clients.size() == 1)).put("client_id", clientId)
                .put("room_id", roomId).put("wss_url", "wss://" + host + "/ws")
                .put("messages", new JSONArray(messages)));
    }

    private void leave(final Room room, final String roomId, final String clientId) {
        room.clients.remove(clientId);
        room.waiting.remove(clientId);
        room.sockets.remove(clientId);
        if (room.clients.isEmpty()) {
            rooms.remove(roomId);
        }
    }

    /** Hands a client's message to the other client of the room, or keeps it until that one comes. */
    private void relaySignal(final Room room, final String from, final String msg) throws Exception {
        String to = null;
        for (final String c : room.clients) {
            if (!c.equals(from)) {
                to = c;
            }
        }
        final Channel socket = to == null ? null : room.sockets.get(to);
        if (socket != null && !socket.closed) {
            socket.send(new JSONObject().put("msg", msg).put("error", "").toString());
        } else {
            // the other client has not joined or registered yet: its join or register gets it
            final String key = to == null ? "next:" + from : to;
            room.waiting.computeIfAbsent(key, k -> new ArrayList<>()).add(msg);
        }
    }

    /** Drops the user's events sockets. */
    public synchronized void dropEventSockets(final User user) {
        for (final Channel c : channels) {
            if (c.user == user) {
                c.drop();
            }
        }
    }

    synchronized void onSocketOpen(final Channel channel, final String path) {
        if (path.equals("/ws")) {
            channels.add(channel);
            return;
        }
        // "/e/<session>/<last ts>"
        final String[] parts = path.split("/");
        if (parts.length >= 3) {
            channel.user = usersBySession.get(java.net.URLDecoder.decode(parts[2], StandardCharsets.UTF_8));
        }
        try {
            channel.since = parts.length >= 4 ? Long.parseLong(parts[3]) : 0;
        } catch (NumberFormatException e) {
            channel.since = 0;
        }
        channels.add(channel);
    }

    synchronized void onSocketText(final Channel channel, final String text) {
        log.add("ws " + text);
        if (text.startsWith("{")) {
            signal(channel, text);
            return;
        }
        if (text.equals("ini")) {
            if (channel.user == null || channel.user.deleted) {
                channel.send("{\"r\":44}");
                return;
            }
            channel.send("{\"r\":200}");
            channel.ready = true;
            flush(channel);
        }
        // "kpl" keeps the socket alive and "ack<l>" confirms a batch; neither needs an answer
    }

    private void signal(final Channel channel, final String text) {
        try {
            final JSONObject cmd = new JSONObject(text);
            if (cmd.optString("cmd").equals("register")) {
                final Room room = rooms.get(cmd.getString("roomid"));
                final String clientId = cmd.getString("clientid");
                if (room == null || !room.clients.contains(clientId)) {
                    channel.send(new JSONObject().put("msg", "").put("error", "Invalid client").toString());
                    return;
                }
                channel.room = room;
                channel.clientId = clientId;
                room.sockets.put(clientId, channel);
                final List<String> waiting = room.waiting.remove(clientId);
                if (waiting != null) {
                    for (final String msg : waiting) {
                        channel.send(new JSONObject().put("msg", msg).put("error", "").toString());
                    }
                }
            } else if (cmd.optString("cmd").equals("send") && channel.room != null) {
                relaySignal(channel.room, channel.clientId, cmd.getString("msg"));
            }
        } catch (Exception e) {
            channel.send("{\"msg\":\"\",\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    synchronized void onSocketClosed(final Channel channel) {
        channels.remove(channel);
        if (channel.room != null && channel.room.sockets.get(channel.clientId) == channel) {
            channel.room.sockets.remove(channel.clientId);
        }
    }

    private void flush(final Channel c) {
        final JSONArray d = new JSONArray();
        long ts = c.since;
        for (final JSONObject ev : c.user.events) {
            final long t = ev.optLong("ts");
            if (t > c.since) {
                d.put(ev);
                ts = Math.max(ts, t);
            }
        }
        if (d.length() > 0) {
            c.since = ts;
            c.send("{\"r\":0,\"ts\":" + ts + ",\"d\":" + d + "}");
        }
    }
}
