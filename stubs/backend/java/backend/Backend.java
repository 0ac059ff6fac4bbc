/*
 * Stand-in for the game's backend, which is not rebuilt here (see README.md): one HTTPS server on
 * 127.0.0.1:443 for all the hosts that the app calls (stubs/backend/hosts maps them there, and the
 * certificate that build/android.sh makes names them). It answers each path "sN" with the fields
 * that the app's callers read, keeps one game's state in memory, and has no game rules beyond that.
 * A request that the game would refuse gets {"error": text}. Login sets a session cookie; as the
 * app's hosts differ, a cookie rides only on later requests to the host that set it, and the log of
 * requests shows it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's HTTPS calls locally. start() keeps one server per JVM, recording it in a
 * system property so that a Robolectric sandbox which loads this class anew stops the old server
 * and takes over the port, and it resets the shared state on every call. handle logs each request
 * with its form and Cookie header, drops the connection while down is set, and serves a PNG for
 * /images/ paths. Any other path goes to answer, and extra is merged into that reply. Refusals are
 * ordinary 200 replies with an error field, and birds, eggs, profile and journal hold the state
 * that later calls read back.
 */
public final class Backend {
    private static Backend running;
    private HttpsServer server;

    /** What was asked, one "METHOD /path?query {form}" a request, oldest first; tests read it while the server adds. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The settings that a login hands the app; a test may change them before it logs in. */
    public JSONObject settings;
    /** Merged into every reply, e.g. {"show_ad": true}. */
    public JSONObject extra;
    /** While true every connection is dropped unanswered, as when the network is down. */
    public volatile boolean down;
    public String login;
    public String password;
    /** What the profile page tells the app about the account. */
    public boolean canChangeLogin;
    public boolean hideOldPassword;
    private final Map<String, String> profile = new HashMap<>();
    private final int[] birds = new int[6];
    private final int[] eggs = new int[6];
    private final List<JSONObject> journal = new ArrayList<>();
    private int signUps;

    /** Starts the server on first use in this JVM; every call hands back the same one, reset. */
    public static synchronized Backend start() throws Exception {
        // A test class in another Robolectric sandbox loads this class anew and takes the port over.
        Object current = System.getProperties().get("backend.server");
        if (running == null || running.server != current) {
            char[] secret = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, secret);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, secret);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            if (current != null) {
                ((HttpsServer) current).stop(0);
            }
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            Backend backend = new Backend();
            server.createContext("/", backend::handle);
            server.start();
            System.getProperties().put("backend.server", server);
            backend.server = server;
            running = backend;
        }
        running.reset();
        return running;
    }

    public synchronized void reset() throws JSONException {
        requests.clear();
        down = false;
        extra = new JSONObject();
        login = "farmer";
        canChangeLogin = true;
        hideOldPassword = false;
        password = "secret1";
        signUps = 0;
        journal.clear();
        profile.clear();
        profile.put("surname", "Петров");
        profile.put("name", "Иван");
        profile.put("phone_number", "+79000000000");
        java.util.Arrays.fill(birds, 0);
        java.util.Arrays.fill(eggs, 0);
        birds[1] = 2;
        eggs[1] = 30;
        JSONArray wallets = new JSONArray()
                .put(new JSONObject().put("name", "qiwi").put("wallet", "QIWI").put("value", "+7").put("placeholder", "Номер телефона"))
                .put(new JSONObject().put("name", "card").put("wallet", "Карта").put("value", "").put("placeholder", "Номер карты"));
        settings = new JSONObject().put("spa", true).put("uid", "1001").put("fullname", "Петров Иван")
                .put("initialize_ads", false).put("load_ads_before_show", true)
                .put("interstitial_ad_id", "interstitial-1").put("rewarded_ad_id", "rewarded-1")
                .put("interstitialErrorsMax", 2).put("rewardedErrorsMax", 2)
                .put("birds_short", "<p>Птицы несут яйца.</p>")
                .put("birds_full", "<p>Птицы несут яйца, яйца копятся на складе и продаются.</p>")
                .put("warehouse", "<p>Склад хранит яйца до продажи.</p>")
                .put("exchanger", "<p>Обмен рублей на игровой счёт.</p>")
                .put("exchange_page", new JSONObject().put("percent", 10))
                .put("referrals", "<p>Приглашайте друзей.</p>")
                .put("referral_invite_message", "Играй со мной, код 1001")
                .put("fillup_description", "<p>Пополнение счёта.</p>")
                .put("payout_description", "<p>Вывод средств.</p>")
                .put("phone_supported", "<p>Поддержка: +7 900 000-00-00</p>")
                .put("payout_page", new JSONObject().put("wallets", wallets))
                .put("payout_description_qiwi", "<p>QIWI: до суток.</p>")
                .put("payout_description_card", "<p>Карта: до трёх дней.</p>");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, String> posted = parse(body.toString(StandardCharsets.UTF_8));
        form.putAll(posted);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new JSONObject(posted)
                + (cookie == null ? "" : " " + cookie));
        if (down) {
            exchange.close();
            return;
        }
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/images/")) {
                reply = png();
                type = "image/png";
            } else {
                JSONObject answer = answer(path.substring(1), form, exchange);
                for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key, extra.get(key));
                }
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JSONObject answer(String page, Map<String, String> form, HttpExchange exchange)
            throws JSONException {
        switch (page) {
            case "s1":
                return page(form.get("page"));
            case "s11":
                if (form.getOrDefault("ref", "").isEmpty()) {
                    return error("Введите код пригласившего");
                }
                login = "farmer" + (++signUps + 1);
                password = "pw" + UUID.randomUUID().toString().substring(0, 6);
                return new JSONObject().put("message", "Аккаунт создан").put("login", login).put("password", password);
            case "s20":
                if (!login.equals(form.get("username")) || !password.equals(form.get("password"))) {
                    return error("Неверный логин или пароль");
                }
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");
                return new JSONObject().put("message", "Добро пожаловать, " + login + "!").put("parameters", new JSONObject(settings.toString()));
        }
        String sum = form.get("summa");
        switch (page) {
            case "s2":
                return new JSONObject().put("article", article(form.get("id"), true).toString());
            case "s3": {
                int sold = 0;
                for (int i = 1; i <= 5; i++) {
                    sold += eggs[i];
                    eggs[i] = 0;
                }
                return message("Продано яиц: " + sold);
            }
            case "s4":
                return new JSONObject().put("tab_main", 0).put("tab_articles", 2).put("tab_support", 0)
                        .put("badge1", "new").put("badge5", "").put("badge7", "1");
            case "s8": {
                JSONObject levels = new JSONObject();
                for (int level = 1; level <= 3; level++) {
                    levels.put("level" + level, new JSONArray().put(new JSONObject().put("name", "Друг " + level)
                            .put("surname", "Уровня " + level).put("last_active", "2026-12-0" + level).put("fillups_sum", level * 100 + "")));
                }
                return new JSONObject().put("referrals", levels);
            }
            case "s9":
            case "s36": {
                int kind = Integer.parseInt(form.get("type"));
                if (page.equals("s9")) {
                    birds[kind]++;
                    return message("Куплена птица " + kind);
                }
                eggs[kind] += birds[kind] * 10;
                return message("Яйца птицы " + kind + " отправлены на склад");
            }
            case "s12":
                return new JSONObject().put("userinfo", new JSONObject().put("can_change_login", canChangeLogin)
                        .put("hide_old_password", hideOldPassword).put("info", "ID: 1001").put("username", login)
                        .put("surname", profile.get("surname")).put("name", profile.get("name"))
                        .put("phone_number", profile.get("phone_number")).put("email", profile.getOrDefault("email", null))
                        .put("birthdate", profile.getOrDefault("birthdate", null))
                        .put("sex", profile.containsKey("sex") ? Integer.parseInt(profile.get("sex")) : null));
            case "s15":
                return message("До свидания");
            case "s16":
                if (!password.equals(form.get("old"))) {
                    return error("Старый пароль неверен");
                }
                if (!form.get("new").equals(form.get("repeat"))) {
                    return error("Пароли не совпадают");
                }
                password = form.get("new");
                return message("Пароль изменён");
            case "s17":
                return new JSONObject().put("title", "Последние выплаты").put("payouts", new JSONArray()
                        .put(new JSONObject().put("summa", "150 ₽").put("uid", "1002").put("type", "QIWI").put("date", "2026-12-01"))
                        .put(new JSONObject().put("summa", "300 ₽").put("uid", "1003").put("type", "Карта").put("date", "2026-12-02")));
            case "s19": {
                JSONArray list = new JSONArray();
                int total = 0;
                for (int i = 1; i <= 5; i++) {
                    total += eggs[i];
                    if (eggs[i] > 0) {
                        list.put(new JSONObject().put("quantity", eggs[i] + "").put("cost", eggs[i] * 0.1 + "")
                                .put("eggImg", "https://farm.example/images/egg" + i + ".png"));
                    }
                }
                return new JSONObject().put("percent", String.valueOf(total / 10.0)).put("eggs", list);
            }
            case "s21":
            case "s29":
                return new JSONObject().put("description", page.equals("s21") ? "Статистика игры" : "Ваш баланс")
                        .put("data", new JSONArray().put(new JSONObject().put("name", "Птиц").put("value", birds[1] + birds[2] + birds[3] + birds[4] + birds[5] + ""))
                                .put(new JSONObject().put("name", "Яиц на складе").put("value", eggs[1] + eggs[2] + eggs[3] + eggs[4] + eggs[5] + "")));
            case "s22":
                return new JSONObject().put("link", "https://pay.example/" + form.get("by") + "?sum=" + sum);
            case "s23": {
                int number = Integer.parseInt(form.get("page"));
                JSONArray list = new JSONArray();
                for (int i = 1; i <= 5; i++) {
                    list.put(article(String.valueOf((number - 1) * 5 + i), false));
                }
                return new JSONObject().put("totalPages", 2).put("articles", list);
            }
            case "s25":
                journal.add(new JSONObject().put("summa", sum).put("value", form.get("type") + " " + form.get("value"))
                        .put("request_date", "2026-12-16").put("pay_date", "В обработке"));
                return message("Заявка на вывод " + sum + " ₽ принята");
            case "s27":
                return message("Обменено " + sum + " ₽");
            case "s28": {
                JSONArray list = new JSONArray();
                for (int i = 1; i <= 5; i++) {
                    list.put(new JSONObject().put("id", i + "").put("name", "Птица " + i).put("egg", "Яйцо " + i)
                            .put("price", i * 100 + "").put("profit", i * 10 + "").put("quantity", birds[i] + "")
                            .put("eggQuantity", i * 2 + "").put("percent", eggs[i] / 10.0 + "")
                            .put("img", "https://farm.example/images/birds/" + i + ".png"));
                }
                return new JSONObject().put("birds", list);
            }
            case "s30":
                for (String key : new String[] {"surname", "name", "phone_number", "email", "birthdate", "sex"}) {
                    profile.put(key, form.get(key));
                }
                login = form.get("login");
                return message("Профиль сохранён");
            case "s31":
                return new JSONObject().put("payouts", new JSONArray(journal));
            case "s35": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < birds[Integer.parseInt(form.get("type"))]; i++) {
                    list.put(new JSONObject().put("purchase_date", LocalDate.of(2026, 12, 10).plusDays(i).toString()).put("dayleft", 30 - i + ""));
                }
                return new JSONObject().put("birds", list);
            }
            default:
                return error("Неизвестный запрос " + page);
        }
    }

    private static JSONObject page(String name) throws JSONException {
        JSONObject page = new JSONObject().put("html", "<h1>" + name + "</h1><p>Текст страницы " + name + ".</p>"
                + "<p><img src=\"https://farm.example/images/" + name + ".png\"></p>");
        if ("main".equals(name)) {
            page.put("slides", new JSONArray().put(new JSONObject().put("id", "1").put("image", "https://farm.example/images/slide1.png").put("text", "<b>Новость 1</b>"))
                    .put(new JSONObject().put("id", "2").put("image", "https://farm.example/images/slide2.png").put("text", "<b>Новость 2</b>")));
        }
        return page;
    }

    /** Article 1 is an event that starts in a day, article 2 one with no times; the others are news. */
    private static JSONObject article(String id, boolean full) throws JSONException {
        boolean event = "1".equals(id) || "2".equals(id);
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        JSONObject article = new JSONObject().put("id", id).put("type", event ? "event" : "news").put("title", "Статья " + id)
                .put("picture", "https://farm.example/images/article" + id + ".png").put("date", "2026-12-16")
                .put("start_time", "1".equals(id) ? start : "null").put("over_time", "1".equals(id) ? "2099-01-01 00:00:00" : "null");
        return article.put(full ? "full_text" : "short_text", "<p>Текст статьи " + id + ".</p>");
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("message", text);
    }

    private static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("error", text);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> fields = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A 32 by 32 orange square. */
    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0xF57C00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
