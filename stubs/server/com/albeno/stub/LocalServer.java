package com.albeno.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's own backend (the form-post /api/... API behind ServerRequest, the Retrofit
 * /yixun/api/... API behind DataServiceInterface), its CDN (ISARHttpServerURL's CDN templates, served
 * here under /cdn/) and its web pages (/html/..., /h5/preview). One in-process HTTP server on 127.0.0.1 with
 * a free port; state in memory, seeded from stubs/data/server-data.json; every reply is computed from
 * the request and that state. {@link #start()} starts it and points the app at it through the system
 * property {@value #PROPERTY}, read where ISARHttpServerURL fixes its base URL.
 */
public class LocalServer {

    public static final String PROPERTY = "yixun.server";
    /** The app's answer code for a missing or expired sign-in. */
    public static final int EXPIRED = 40975;
    private static LocalServer instance;

    /** The last code "sent" to each phone (also printed), until it is used. */
    public final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    /** Base URL, e.g. http://127.0.0.1:40123 */
    public final String url;
    public final List<JsonObject> topics = new ArrayList<>();
    /** The release GET /yixun/api/app_update offers; its apk is kept like an upload and served by its md5. */
    public final JsonObject appUpdate;
    /** The app's init information GET /api/app/init gives: the promo's picture and page. */
    final JsonObject appInit;
    final List<JsonObject> banners = new ArrayList<>(), editors = new ArrayList<>(), models = new ArrayList<>();
    final JsonObject cities, weather, pages;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Sign-in token -> app_user_id; a test clears it to let every sign-in expire. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, Set<String>> collections = new ConcurrentHashMap<>();
    final List<JsonObject> comments = new CopyOnWriteArrayList<>(), feedback = new CopyOnWriteArrayList<>();
    final Map<String, Set<String>> lookers = new ConcurrentHashMap<>();
    final Map<String, Integer> shares = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private int nextId = 1;

    /** Starts the server once (per class loader), sets the property and returns the server. */
    public static synchronized LocalServer start() {
        if (instance == null) {
            try {
                instance = new LocalServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty(PROPERTY, instance.url);
        return instance;
    }

    private LocalServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                LocalServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        cities = seed.getAsJsonObject("cities");
        weather = seed.getAsJsonObject("weather");
        pages = seed.getAsJsonObject("pages");
        appUpdate = seed.getAsJsonObject("app_update");
        // The offered apk is one short line of text stored under its md5, not an Android package:
        // the app can fetch it and match app_download_md5, but installing it fails.
        appUpdate.addProperty("app_download_md5", store(("YiXun apk " + appUpdate.get("app_version").getAsString()).getBytes(StandardCharsets.UTF_8)));
        JsonObject init = seed.getAsJsonObject("app_init");
        appInit = obj("activity_img", cdn(store(png(init.get("picture").getAsString(), 240, 320)), ".png"),
                "activity_url", url + "/html/" + init.get("page").getAsString());
        for (JsonElement e : seed.getAsJsonArray("editors")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("logo", cdn(store(png(o.get("picture").getAsString(), 64, 64)), ".png"));
            editors.add(o);
        }
        JsonObject ar = seed.getAsJsonObject("ar_package");
        String arMd5 = store(zip(ar.get("entry").getAsString()));
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            String md5 = store(png(o.get("picture").getAsString(), 160, 120));
            o.addProperty("md5", md5);
            o.addProperty("similar_md5", md5(("similar:" + md5).getBytes(StandardCharsets.UTF_8)));
            o.addProperty("width", 160);
            o.addProperty("height", 120);
            o.addProperty("template_url", o.get("if_ar").getAsInt() == 1 ? cdn(arMd5, ".zip") : "");
            o.addProperty("user_head_url", editor(o.get("user_id").getAsString()).get("logo").getAsString());
            topics.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject o = e.getAsJsonObject(), topic = topic(o.get("topic_id").getAsString());
            String md5 = store(png(o.remove("picture").getAsString(), 320, 160));
            o.addProperty("md5", md5);
            o.addProperty("md5_url", cdn(md5, ".png"));
            o.addProperty("width", 320);
            o.addProperty("height", 160);
            o.add("similar_md5", topic.get("similar_md5"));
            o.add("template_url", topic.get("template_url"));
            if (o.get("event").getAsInt() == 2) o.addProperty("event_content", url + o.get("event_content").getAsString());
            banners.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("models")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("model_md5", store(zip(o.remove("entry").getAsString())));
            models.add(o);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.out.println("[local server] " + url);
    }

    // ------------------------------------------------------------------ routing

    private Reply route(Req r) {
        String p = r.path;
        if (p.startsWith("/cdn/")) {
            byte[] b = files.get(p.substring(5).replaceFirst("\\..*", ""));
            return b == null ? text(404, "no file") : new Reply(200, type(p, b), b);
        }
        if (p.startsWith("/html/")) {
            JsonElement page = pages.get(p.substring(6));
            return page == null ? text(404, "no page") : html(page.getAsString());
        }
        if (p.startsWith("/api/resource/stats/")) {
            String key = p.substring(20) + ":" + r.p.get("stats_type");
            int count = shares.merge(key, 1, Integer::sum);
            return json(200, obj("resource_id", p.substring(20), "stats_type", r.p.get("stats_type"), "count", count));
        }
        switch (r.method + " " + p) {
            case "GET /": return text(200, "local server");
            case "GET /h5/preview": { // a topic's web page, shared as a link
                JsonObject t = topic(r.p.get("topic_id"));
                if (t == null) return text(404, "no such topic");
                String name = t.get("topic_name").getAsString();
                return html("<title>" + name + "</title><h1>" + name + "</h1><img src=\"" + cdn(t.get("md5").getAsString(), ".png") + "\">");
            }
            // Retrofit API (DataServiceInterface): {error_code, status, data}
            case "POST /yixun/api/phone/code": return phoneCode(r);
            case "POST /yixun/api/register/phone": return register(r);
            case "POST /yixun/api/login/phone": return signIn(r);
            case "POST /yixun/api/login/qq": return signIn(r, "qq:" + r.p.get("openid"));
            case "POST /yixun/api/login/wx": return signIn(r, "wx:" + r.p.get("code"));
            case "POST /yixun/api/login/weibo": return signIn(r, "weibo:" + r.p.get("uid"));
            case "DELETE /yixun/api/logout":
                return sessions.remove(String.valueOf(r.token())) == null ? fail(EXPIRED, "未登录")
                        : ok(null).cookie("AU=; Path=/; Max-Age=0");
            case "GET /yixun/api/recommend": return page(r, topics.stream().filter(t -> r.p.get("search_key") == null
                    || t.get("topic_name").getAsString().toLowerCase().contains(r.p.get("search_key").toLowerCase())), this::topicFor);
            case "GET /yixun/api/topic": return page(r, topics.stream().filter(t -> t.get("user_id").getAsString().equals(r.p.get("user_id"))), this::topicFor);
            case "GET /yixun/api/banner": return ok(list(banners));
            case "GET /yixun/api/model_manager": return ok(list(models));
            case "GET /yixun/api/topic/collection": {
                JsonObject t = topic(r.p.get("topic_id"));
                return t == null ? fail(40404, "没有这个主题") : ok(obj("hs_collection_count", collectors(t),
                        "is_collect", collected(r, t)));
            }
            case "POST /yixun/api/collection":
            case "DELETE /yixun/api/collection": {
                String who = collector(r), id = r.p.get("topic_id");
                boolean post = r.method.equals("POST");
                if (who == null) return fail(EXPIRED, "未登录");
                if (topic(id) == null) return fail(40404, "没有这个主题");
                Set<String> set = collections.computeIfAbsent(who, k -> new LinkedHashSet<>());
                return (post ? set.add(id) : set.remove(id)) ? ok(null) : fail(40409, post ? "已收藏" : "未收藏");
            }
            case "GET /yixun/api/collection": {
                Set<String> set = collections.getOrDefault(String.valueOf(collector(r)), new LinkedHashSet<>());
                return page(r, set.stream().map(this::topic), (t, q) -> obj("topic", topicFor(t, q)));
            }
            case "GET /yixun/api/weather/info": return cityWeather(r);
            case "GET /yixun/api/weather/91/cities": return citiesInfo(r);
            case "GET /yixun/api/app_update": return ok(appUpdate);
            case "POST /yixun/api/feedback":
                if (blank(r.p.get("content"))) return fail(40001, "反馈内容为空");
                feedback.add(obj("contact", r.p.get("contact"), "content", r.p.get("content")));
                return ok(null);
            case "POST /common/upload": {
                Part f = r.parts.get("file");
                return f == null ? fail(40001, "没有文件") : ok(list(List.of(uploaded(f))));
            }
            case "POST /api/resource/search": return search(r);
            case "GET /api/resource/animation": {
                JsonObject t = topics.stream().filter(o -> o.get("md5").getAsString().equals(r.p.get("md5"))).findFirst().orElse(null);
                return t == null ? fail(40404, "没有这个资源") : ok(randomInfo(t, r));
            }
            // SDK side (ISARResourceUtil): the same envelope, lists by pos/count
            case "GET /api/app/init": return ok(appInit);
            case "GET /api/resource/collection":
                return ok(slice(r, collections.getOrDefault(String.valueOf(collector(r)), Set.of()).stream().map(this::topic), this::randomInfo));
            case "POST /api/editor/info": {
                JsonObject e = editor(String.valueOf(r.p.get("editor_id")));
                return e == null ? fail(40404, "没有这个编辑") : ok(obj("editor_logo", e.get("logo"), "brand", e.get("brand"),
                        "brand_profile", e.get("brand_profile"), "phone", e.get("phone"), "address", e.get("address"),
                        "latitude", e.get("latitude"), "longitude", e.get("longitude"), "resource_list",
                        slice(r, topics.stream().filter(t -> t.get("user_id").equals(e.get("editor_id"))), this::topicFor)));
            }
            // old API (ServerRequest): plain JSON, errors as HTTP 400 {code}
            case "GET /api/app_user/registogin": return registoginCode(r);
            case "POST /api/app_user/registogin": return registogin(r);
            case "POST /api/app_user/upload": {
                if (signedIn(r) == null) return json(400, obj("code", EXPIRED));
                Part f = r.parts.get("file");
                return f == null ? json(400, obj("code", 40001, "msg", "没有文件")) : json(200, obj("md5", store(f.data)));
            }
            case "POST /api/app_user/modify": return modify(r);
            case "GET /api/app_user/comment": return comments(r);
            case "POST /api/app_user/comment": return postComment(r);
            case "POST /api/looker/push/data": {
                String id = r.p.get("resource_id"), who = r.p.get("app_user_id");
                if (blank(id)) return json(400, obj("code", 40001, "msg", "缺少 resource_id"));
                Set<String> set = lookers.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
                set.add(blank(who) ? "imei:" + r.header("imei") : who);
                return json(200, obj("status", "success", "looker_count", set.size()));
            }
            case "POST /api/editor/login": {
                for (JsonObject e : editors)
                    if (e.get("editor_name").getAsString().equals(r.p.get("editor_name"))
                            && md5(e.get("password").getAsString().getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(String.valueOf(r.p.get("editor_password")))) {
                        JsonObject info = obj("editor_id", e.get("editor_id").getAsString(), "name", e.get("name").getAsString(), "logo", e.get("logo").getAsString());
                        return json(200, obj("data", gson.toJson(obj("editor_info", info))))
                                .cookie("editor_id=" + e.get("editor_id").getAsString() + "; Path=/; Max-Age=604800");
                    }
                return json(400, obj("code", 40101, "msg", "用户名或密码错误"));
            }
            default: return text(404, "no such endpoint: " + r.method + " " + p);
        }
    }

    // ------------------------------------------------------------------ accounts

    private Reply phoneCode(Req r) {
        String phone = r.p.get("phone");
        if (blank(r.header("sign")) || phone == null || !phone.matches("1\\d{10}")) return fail(40001, "手机号或签名有误");
        sendCode(phone);
        return ok(null);
    }

    /** "Sends" a new code to the phone: kept for the check and printed. */
    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        System.out.println("[local server] code for " + phone + ": " + code);
    }

    /** The old API's code request: the reply says until when (seconds, less the client's zone offset) no new code is sent. */
    private Reply registoginCode(Req r) {
        String tel = r.p.get("tel");
        if (tel == null || !tel.matches("1\\d{10}")) return json(400, obj("code", 40001, "msg", "手机号有误"));
        sendCode(tel);
        long until = (System.currentTimeMillis() - java.util.TimeZone.getDefault().getRawOffset()) / 1000 + 60;
        return json(200, obj("status", "success", "utc_tt", String.valueOf(until)));
    }

    private boolean codeOk(String phone, String code) {
        return code != null && phoneCodes.remove(phone, code);
    }

    private JsonObject userBy(String key) {
        return users.values().stream().filter(u -> key.equals(u.get("phone").getAsString())).findFirst().orElse(null);
    }

    private synchronized JsonObject newUser(String key, String pwd) {
        String id = "u" + nextId++;
        JsonObject u = obj("app_user_id", id, "phone", key, "passwd", pwd == null ? "" : pwd, "name", "user" + id, "sex", -1, "logo_url", "");
        users.put(id, u);
        return u;
    }

    private Reply register(Req r) {
        String phone = r.p.get("phone");
        if (blank(phone) || blank(r.p.get("pwd"))) return fail(40001, "请输入手机号和密码");
        if (userBy(phone) != null) return fail(40002, "该手机号已注册");
        if (!codeOk(phone, r.p.get("code"))) return fail(40003, "验证码错误");
        newUser(phone, r.p.get("pwd"));
        return ok(null);
    }

    private Reply signIn(Req r) {
        String phone = String.valueOf(r.p.get("phone"));
        JsonObject u = userBy(phone);
        if ("2".equals(r.p.get("login_type"))) {
            if (!codeOk(phone, r.p.get("code"))) return fail(40003, "验证码错误");
            return session(u != null ? u : newUser(phone, null), true);
        }
        if (u == null || !u.get("passwd").getAsString().equals(r.p.get("pwd"))) return fail(40004, "手机号或密码错误");
        return session(u, true);
    }

    private Reply signIn(Req r, String key) {
        if (key.endsWith(":null") || (!key.startsWith("wx") && blank(r.p.get("access_token")))) return fail(40001, "缺少登录凭证");
        JsonObject u = userBy(key);
        return session(u != null ? u : newUser(key, null), true);
    }

    private Reply session(JsonObject u, boolean api) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.get("app_user_id").getAsString());
        JsonObject info = user(u);
        info.addProperty("token", token);
        return (api ? ok(info) : json(200, obj("user", info))).cookie("AU=" + token + "; Path=/; Max-Age=604800");
    }

    /** The user as the app reads it: name URL-encoded (UserInfo decodes it), no password. */
    private JsonObject user(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("passwd");
        o.addProperty("name", URLEncoder.encode(u.get("name").getAsString(), StandardCharsets.UTF_8));
        o.addProperty("code", 0);
        return o;
    }

    private JsonObject signedIn(Req r) {
        String id = sessions.get(String.valueOf(r.token()));
        return id == null ? null : users.get(id);
    }

    private Reply registogin(Req r) {
        String tel = r.p.get("tel");
        if (!blank(tel)) {
            if (!codeOk(tel, r.p.get("sc"))) return json(400, obj("code", 40003, "msg", "验证码错误"));
            JsonObject u = userBy(tel);
            return session(u != null ? u : newUser(tel, null), false);
        }
        String key = r.p.get("st") + ":" + r.p.get("sa");
        if (blank(r.p.get("sa"))) return json(400, obj("code", 40001, "msg", "缺少账号"));
        JsonObject u = userBy(key);
        return session(u != null ? u : newUser(key, null), false);
    }

    private Reply modify(Req r) {
        JsonObject u = signedIn(r);
        if (u == null) return json(400, obj("code", EXPIRED));
        String name = r.p.get("name");
        if (!blank(name)) {
            String plain = URLDecoder.decode(name, StandardCharsets.UTF_8);
            if (users.values().stream().anyMatch(o -> o != u && o.get("name").getAsString().equals(plain)))
                return json(400, obj("code", 40983));
            u.addProperty("name", plain);
        }
        if (!blank(r.p.get("sex"))) u.addProperty("sex", Integer.parseInt(r.p.get("sex")));
        if (!blank(r.p.get("logo"))) u.addProperty("logo_url", cdn(r.p.get("logo"), ".png")); // the upload's md5; the app loads the address
        return json(200, obj("user_modify", user(u)));
    }

    // ------------------------------------------------------------------ topics, collections, search

    JsonObject topic(String id) {
        return topics.stream().filter(t -> t.get("topic_id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private JsonObject editor(String id) {
        return editors.stream().filter(e -> e.get("editor_id").getAsString().equals(id)).findFirst().orElse(null);
    }

    /** Who collects: the signed-in user, else the device (imei header). */
    private String collector(Req r) {
        JsonObject u = signedIn(r);
        return u != null ? u.get("app_user_id").getAsString() : blank(r.header("imei")) ? null : "imei:" + r.header("imei");
    }

    private int collectors(JsonObject t) {
        String id = t.get("topic_id").getAsString();
        return (int) collections.values().stream().filter(s -> s.contains(id)).count();
    }

    private boolean collected(Req r, JsonObject t) {
        return collections.getOrDefault(String.valueOf(collector(r)), Set.of()).contains(t.get("topic_id").getAsString());
    }

    private JsonObject topicFor(JsonObject t, Req r) {
        JsonObject o = t.deepCopy();
        o.remove("picture");
        o.addProperty("hs_collection_count", collectors(t));
        o.addProperty("is_collection", collected(r, t));
        return o;
    }

    private JsonObject randomInfo(JsonObject t, Req r) {
        return obj("resource_id", t.get("topic_id"), "topic_id", t.get("topic_id"), "topic_name", t.get("topic_name"),
                "theme_pic_md5", t.get("md5"), "editor_logo_url", t.get("user_head_url"), "user_id", t.get("user_id"),
                "pages", t.has("pages") ? t.get("pages") : new JsonArray());
    }

    /**
     * Recognition here is exact matching only: the upload's md5 must equal a topic's picture md5
     * or its similar_md5, which is itself just the md5 of "similar:" plus that md5, so no other
     * photo is ever recognised.
     */
    private Reply search(Req r) {
        Part f = r.parts.isEmpty() ? null : r.parts.values().iterator().next();
        String md5 = f != null ? md5(f.data) : r.p.get("md5");
        for (JsonObject t : topics)
            if (t.get("md5").getAsString().equals(md5) || t.get("similar_md5").getAsString().equals(md5))
                return json(200, obj("error_code", 0, "status", "success", "data", topicFor(t, r)));
        return json(404, obj("error_code", 40404, "status", "未识别"));
    }

    // ------------------------------------------------------------------ comments

    private Reply comments(Req r) {
        String id = r.p.get("resource_id"), city = r.p.get("city"), loc = r.p.get("location");
        if (blank(id)) return json(200, obj("status", "error", "msg", "缺少 resource_id"));
        double[] box = loc == null ? null : Arrays.stream(loc.split(",")).mapToDouble(Double::parseDouble).toArray();
        List<JsonObject> found = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            long cid = c.get("app_comment_id").getAsLong();
            JsonObject at = c.getAsJsonObject("location");
            double lon = at.get("lon").getAsDouble(), lat = at.get("lat").getAsDouble();
            if (c.get("resource_id").getAsString().equals(id)
                    && (city == null || c.get("city").getAsString().replace("市", "").equals(city.replace("市", "")))
                    && (box == null || lon >= box[0] && lat >= box[1] && lon <= box[2] && lat <= box[3])
                    && (r.p.get("since_id") == null || cid > Long.parseLong(r.p.get("since_id")))
                    && (r.p.get("max_id") == null || cid < Long.parseLong(r.p.get("max_id"))))
                found.add(c);
        }
        int skip = r.num("skip", 0), count = r.num("need_count", 10);
        JsonArray out = new JsonArray();
        found.stream().skip(skip).limit(count).forEach(out::add);
        return json(200, obj("comments", out, "looker_count", lookers.getOrDefault(id, Set.of()).size()));
    }

    private synchronized Reply postComment(Req r) {
        JsonObject u = signedIn(r);
        if (u == null) return json(400, obj("code", EXPIRED));
        if (blank(r.p.get("resource_id")) || blank(r.p.get("content"))) return json(200, obj("status", "error", "msg", "评论内容为空"));
        JsonObject c = obj("app_comment_id", String.valueOf(nextId++), "resource_id", r.p.get("resource_id"),
                "app_user_id", u.get("app_user_id").getAsString(), "name", u.get("name").getAsString(), "sex", u.get("sex").getAsInt(),
                "logo_url", u.get("logo_url").getAsString(), "content", r.p.get("content"), "comment_date", r.p.get("comment_date"),
                "country", r.p.get("country"), "province", r.p.get("province"), "city", String.valueOf(r.p.get("city")),
                "location", obj("lon", r.num("lon", 0d), "lat", r.num("lat", 0d)));
        comments.add(c);
        return json(200, obj("status", "success", "msg", "ok", "app_comment_id", c.get("app_comment_id").getAsString()));
    }

    // ------------------------------------------------------------------ weather

    private Reply cityWeather(Req r) {
        String area = r.p.get("area_name");
        for (JsonElement e : cities.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (!weather.has(String.valueOf(area)) && (c.get("area").getAsString().equals(area) || c.get("area_id").getAsString().equals(r.p.get("area_id"))))
                area = c.get("city").getAsString();
        }
        double best = Double.MAX_VALUE; // a place the list does not name: the listed city nearest its lat/lon
        for (JsonElement e : r.p.containsKey("lat") && r.p.containsKey("lon") && !weather.has(String.valueOf(area)) ? cities.getAsJsonArray("cities") : new JsonArray()) {
            JsonObject c = e.getAsJsonObject();
            double d = Math.hypot(r.num("lat", 0d) - c.get("lat").getAsDouble(), r.num("lon", 0d) - c.get("lon").getAsDouble());
            if (d < best) {
                best = d;
                area = c.get("city").getAsString();
            }
        }
        return weather.has(String.valueOf(area)) ? ok(weather.get(area)) : fail(40404, "没有这个地区的天气：" + area);
    }

    private Reply citiesInfo(Req r) {
        boolean all = !cities.get("tt").getAsString().equals(r.p.get("tt")), hot = !cities.get("ht").getAsString().equals(r.p.get("ht"));
        JsonObject o = cities.deepCopy();
        o.addProperty("status", all ? 1 : hot ? 2 : 0);
        if (!all) o.add("cities", new JsonArray());
        return ok(o);
    }

    // ------------------------------------------------------------------ files

    private JsonObject uploaded(Part f) {
        String md5 = store(f.data), ext = f.name == null || !f.name.contains(".") ? "" : f.name.substring(f.name.lastIndexOf('.'));
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(f.data));
        } catch (IOException ignored) {
        }
        return obj("md5", md5, "url", cdn(md5, ext), "file_size", String.valueOf(f.data.length),
                "width", img == null ? "0" : String.valueOf(img.getWidth()), "height", img == null ? "0" : String.valueOf(img.getHeight()),
                "fbx_url", "", "video_thumbnail_md5", "", "video_thumbnail_url", "");
    }

    /** Keeps the bytes for the CDN path and returns their md5. */
    public String store(byte[] b) {
        String md5 = md5(b);
        files.put(md5, b);
        return md5;
    }

    public String cdn(String md5, String ext) {
        return url + "/cdn/" + md5 + ext;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every picture here is a single flat colour at a fixed size, not real artwork, so the app
     * shows plain coloured blocks where topics, banners, editor logos and the promo would have
     * images.
     */
    private static byte[] png(String rgb, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, Integer.parseInt(rgb, 16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Each AR or model package is a zip with one entry holding a line of text and no scene
     * content; its time is set to zero so the bytes, and so the md5 the app checks, are the same
     * on every start.
     */
    private static byte[] zip(String entry) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry(entry);
            e.setTime(0);
            z.putNextEntry(e);
            z.write(("local server package " + entry).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String type(String path, byte[] b) {
        return path.endsWith(".zip") ? "application/zip" : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg"
                : b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png" : "application/octet-stream";
    }

    // ------------------------------------------------------------------ replies

    private Reply ok(Object data) {
        return json(200, obj("error_code", 0, "status", "success", "data", data));
    }

    private Reply fail(int code, String status) {
        return json(200, obj("error_code", code, "status", status));
    }

    private JsonObject list(List<?> items) {
        return obj("count", items.size(), "data_list", items);
    }

    private Reply page(Req r, Stream<JsonObject> items, BiFunction<JsonObject, Req, JsonObject> shape) {
        List<JsonObject> all = items.collect(Collectors.toList());
        int size = Math.max(1, r.num("page_size", 20)), from = (Math.max(1, r.num("page", 1)) - 1) * size;
        return ok(obj("count", all.size(), "data_list", all.stream().skip(from).limit(size).map(t -> shape.apply(t, r)).collect(Collectors.toList())));
    }

    private List<JsonObject> slice(Req r, Stream<JsonObject> items, BiFunction<JsonObject, Req, JsonObject> shape) {
        return items.skip(Math.max(0, r.num("pos", 0))).limit(Math.max(0, r.num("count", 20))).map(t -> shape.apply(t, r)).collect(Collectors.toList());
    }

    private Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(new Req(ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = text(500, String.valueOf(e));
        }
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply cookie(String c) {
            cookie = c;
            return this;
        }
    }

    static final class Part {
        final String name;
        final byte[] data;

        Part(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    /** A request: query, form and top-level JSON fields together in p; multipart files in parts. */
    static final class Req {
        final String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (body.length > 0 && (type.contains("json") || body[0] == '{')) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
            } else form(new String(body, StandardCharsets.UTF_8));
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] b = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            for (int i = indexOf(body, b, 0), next; i >= 0; i = next) {
                int start = i + b.length + 2, head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                next = indexOf(body, b, start);
                if (next < 0 || head < 0) break;
                String h = new String(body, start, head - start, StandardCharsets.UTF_8), name = find(h, "name=\"([^\"]*)\"");
                byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
                String file = find(h, "filename=\"([^\"]*)\"");
                if (file == null) p.put(name, new String(data, StandardCharsets.UTF_8));
                else parts.put(name, new Part(file, data));
            }
        }

        private static String find(String s, String regex) {
            Matcher m = Pattern.compile(regex).matcher(s);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The sign-in token: cookie AU (the app sends whole cookie strings), else a token header. */
        String token() {
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String kv : c.split(";"))
                    if (kv.trim().startsWith("AU=")) return kv.trim().substring(3);
            return header("token");
        }

        int num(String key, int def) {
            return blank(p.get(key)) ? def : Integer.parseInt(p.get(key));
        }

        double num(String key, double def) {
            return blank(p.get(key)) ? def : Double.parseDouble(p.get(key));
        }
    }
}
