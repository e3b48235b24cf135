/*
 * Stand-in backend: a small replacement for the app's server (BASE_URL and FRONT_URL), on the JDK's HTTP server,
 * bound to 127.0.0.1. It answers the app's API calls (POST, form params, JSON) from the seed data in the data dir
 * and the state it keeps while running, serves the files and images the app downloads, the registration page and
 * the payment page (a billing stand-in: only creditWallet, called by tests, puts money in a wallet).
 * Run: java -cp <classes>:<gson.jar> standin.backend.Backend [port=8089] [dataDir=stubs/backend/data]
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Backend {

    // a page overfills every paged list on a phone's screen (360x640dp), as the app asks for the next page
    // only on a downward scroll: 6 rows of study-module categories or of category exams still fit
    static final int PAGE = 7;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();

    public final String url;
    final HttpServer server;
    final File data;
    final JsonObject seed;
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> keys = new HashMap<String, String>();
    final Map<String, Double> wallet = new HashMap<String, Double>();
    final List<JsonObject> transactions = new ArrayList<JsonObject>();
    final Set<String> owned = new HashSet<String>();
    final List<JsonObject> results = new ArrayList<JsonObject>();
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    final Map<String, String> otps = new HashMap<String, String>();
    final Map<String, String> sms = new HashMap<String, String>();
    final Map<String, byte[]> packages = new HashMap<String, byte[]>();

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "stubs/backend/data");
        System.out.println("Stand-in backend at " + b.url);
    }

    public static Backend start(int port) throws Exception {
        return start(port, "stubs/backend/data");
    }

    public static Backend start(int port, String dataDir) throws Exception {
        return new Backend(port, new File(dataDir));
    }

    Backend(int port, File data) throws Exception {
        this.data = data;
        seed = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject u : list("users")) users.put(u.get("mobile").getAsString(), u.deepCopy());
        int id = 0;
        for (JsonObject r : list("results")) {
            JsonObject c = r.deepCopy();
            c.addProperty("id", ++id);
            results.add(c);
        }
        for (JsonObject e : list("exams")) {
            packages.put("exam/" + e.get("id"), Packages.examZip(e, data));
            if (e.get("explanations").getAsBoolean()) packages.put("expl/" + e.get("id"), Packages.explanationZip(e, data));
        }
        for (JsonObject b : list("books")) packages.put("book/" + b.get("id"), Packages.bookZip(b, data));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Test-only: puts money in a user's wallet. No HTTP route, setting or seed does this. */
    public synchronized void creditWallet(String mobile, double amount) {
        wallet.put(mobile, balance(mobile) + amount);
        transactions.add(obj("id", transactions.size() + 1, "mobile", mobile, "title", "Wallet credit", "type", "CREDIT", "amount", amount, "date", now()));
    }

    /** Test-only: the last SMS "sent" to a mobile (OTP or new password), or null. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    // ---------------------------------------------------------------- HTTP

    synchronized void handle(HttpExchange x) {
        try {
            URI uri = x.getRequestURI();
            String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath()).replaceAll("/{2,}", "/");
            Map<String, String> p = form(x.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = x.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            p.putAll(form(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            String[] apis = {"/api/news/v1/index.php/", "/api/exam/v1/index.php/", "/api/books/v1/index.php/",
                    "/api/modules/v1/index.php/", "/api/job/v1/index.php/", "/api/omr/v1/"};
            for (String a : apis)
                if (path.startsWith(a)) {
                    String ep = a.substring(5, a.indexOf("/", 5)) + "/" + path.substring(a.length());
                    String me = keys.get(x.getRequestHeaders().getFirst("Authorization"));
                    boolean open = ep.matches("news/(login|register|forgetPasswordSendOtp|forgetPasswordVerifyOTP)");
                    JsonObject r = open || me != null ? api(ep, p, me) : obj("error", true, "message", "Unauthorized");
                    send(x, r == null ? 404 : open || me != null ? 200 : 401, "application/json; charset=utf-8",
                            GSON.toJson(r == null ? obj("error", true, "message", "Not found") : r));
                    return;
                }
            if (path.startsWith("/institute/uploads/")) file(x, path, p);
            else if (path.equals("/api/payment/payment.php")) payment(x, p);
            else if (path.equals("/api/payment/response.php"))
                html(x, 200, "success".equals(p.get("status")) ? "<h3>Payment successful</h3>" : "<h3>Payment failed</h3><p>" + esc(p.get("reason")) + "</p>");
            else if (path.matches("/studentRegistration/[^/]+/registration")) register(x, path, p);
            else if (path.matches("/[^/]+") && inst(path.substring(1)) != null) {
                JsonObject i = inst(path.substring(1));
                html(x, 200, "<h2>" + esc(str(i, "name")) + "</h2><p>Institute code: " + esc(str(i, "code")) + "</p>");
            } else send(x, 404, "text/plain", "Not found");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(x, 500, "application/json; charset=utf-8", GSON.toJson(obj("error", true, "message", String.valueOf(e))));
            } catch (Exception ignored) {
            }
        }
    }

    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return m;
    }

    static void send(HttpExchange x, int code, String type, Object body) throws Exception {
        byte[] b = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream o = x.getResponseBody();
        o.write(b);
        o.close();
    }

    static void html(HttpExchange x, int code, String body) throws Exception {
        send(x, code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>");
    }

    static void redirect(HttpExchange x, String to) throws Exception {
        x.getResponseHeaders().set("Location", to);
        send(x, 302, "text/plain", "");
    }

    void file(HttpExchange x, String path, Map<String, String> p) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String pk = path.matches(".*/exam/packages/\\d+\\.zip") ? "exam/" : path.matches(".*/exam/explanations/\\d+\\.zip") ? "expl/"
                : path.matches(".*/books/packages/\\d+\\.zip") ? "book/" : null;
        if (pk != null) {
            byte[] z = packages.get(pk + name.replace(".zip", ""));
            JsonObject e = pk.equals("book/") ? null : byId("exams", Integer.parseInt(name.replace(".zip", "")));
            String me = keys.containsKey(x.getRequestHeaders().getFirst("Authorization")) ? keys.get(x.getRequestHeaders().getFirst("Authorization")) : p.get("mobile");
            if (z == null) send(x, 404, "text/plain", "Not found");
            else if (e != null && num(e, "price") > 0 && !owned.contains(me + "|exam:" + e.get("id"))) send(x, 403, "text/plain", "Not purchased");
            else send(x, 200, "application/zip", z);
            return;
        }
        File f = new File(data, path.contains("/module/audio/") ? "audio/" + name : "images/" + name);
        if (name.isEmpty() || name.startsWith(".") || !f.isFile()) send(x, 404, "text/plain", "Not found");
        else send(x, 200, name.endsWith(".mp3") ? "audio/mpeg" : "image/png", Files.readAllBytes(f.toPath()));
    }

    /** Billing stand-in: success only if the content is free, owned, or the (test-credited) wallet covers it. */
    void payment(HttpExchange x, Map<String, String> p) throws Exception {
        String type = String.valueOf(p.get("type")), me = p.get("mobile");
        JsonObject c = content(type, intOf(p.get("contentId")));
        String r = c == null || !users.containsKey(me) ? "UNKNOWN" : buy(me, type, c);
        String q = "type=" + URLEncoder.encode(type, "UTF-8") + "&contentId=" + intOf(p.get("contentId"));
        redirect(x, url + "api/payment/response.php?" + (r.equals("FREE") || r.equals("PURCHASED") ? "status=success&" + q
                : "status=failed&" + q + "&reason=" + (r.equals("UNKNOWN") ? "unknown+content+or+user" : "payment+not+completed")));
    }

    void register(HttpExchange x, String path, Map<String, String> p) throws Exception {
        JsonObject i = inst(path.split("/")[2]);
        String msg = "";
        if (x.getRequestMethod().equals("POST")) {
            msg = newUser(p, i);
            if (msg == null) {
                redirect(x, "http://" + x.getRequestHeaders().getFirst("Host") + path + "?status=success&mobile=" + p.get("mobile").trim());
                return;
            }
        } else if ("success".equals(p.get("status"))) {
            html(x, 200, "<h3>Registration successful</h3><p>You can now log in with " + esc(p.get("mobile")) + ".</p>");
            return;
        }
        html(x, 200, "<h3>Student registration" + (i == null ? "" : " - " + esc(str(i, "name"))) + "</h3><p style=\"color:red\">" + msg
                + "</p><form method=\"post\"><p>Name <input name=\"name\"></p><p>Email <input name=\"email\" type=\"email\"></p>"
                + "<p>Mobile <input name=\"mobile\" maxlength=\"10\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                + "<p><button type=\"submit\">Register</button></p></form>");
    }

    /** Adds an unverified user (member of institute i, if any); returns the error text, or null on success. */
    String newUser(Map<String, String> p, JsonObject i) {
        String mobile = p.containsKey("mobile") ? p.get("mobile").trim() : "";
        if (!mobile.matches("\\d{10}")) return "Enter a 10-digit mobile number.";
        if (users.containsKey(mobile)) return "This mobile number is already registered.";
        if (str(p, "name").trim().isEmpty() || str(p, "password").isEmpty()) return "Name and password are required.";
        JsonArray ins = new JsonArray();
        if (i != null) ins.add(obj("id", i.get("id"), "approved", 1));
        users.put(mobile, obj("mobile", mobile, "password", p.get("password"), "name", p.get("name").trim(),
                "email", str(p, "email").trim(), "verified", false, "institutes", ins));
        return null;
    }

    // ---------------------------------------------------------------- API

    JsonObject api(String ep, Map<String, String> p, String me) throws Exception {
        JsonObject u = me == null ? null : users.get(me);
        JsonArray a = new JsonArray();
        switch (ep) {
            // ---- news/account
            case "news/login": {
                JsonObject l = users.get(str(p, "username"));
                if (l == null || !str(l, "password").equals(p.get("password")))
                    return obj("error", true, "message", "Invalid mobile number or password.");
                String m = str(l, "mobile");
                keys.values().remove(m);
                String key = token(32);
                keys.put(key, m);
                return obj("error", false, "apiKey", key, "email", l.get("email"), "mobile", m, "name", l.get("name"),
                        "joinfb_flag", l.has("fb") ? l.get("fb") : "0", "isVerified", l.get("verified").getAsBoolean() ? "yes" : "no",
                        "institute", myInstitutes(l));
            }
            case "news/register": {
                String err = newUser(p, null);
                return err == null ? obj("error", false, "message", "Registration successful. You can now log in.") : obj("error", true, "message", err);
            }
            case "news/forgetPasswordSendOtp":
            case "news/verifyAccountSendOtp": {
                String m = ep.startsWith("news/verify") ? me : str(p, "mobile").trim();
                if (!users.containsKey(m)) return obj("error", true, "message", "This mobile number is not registered.");
                String otp = String.format("%06d", RND.nextInt(1000000));
                otps.put(ep.substring(5, 11) + m, otp);
                sms.put(m, "Your OTP is " + otp);
                return obj("error", false, "message", "Your OTP send to your mobile.");
            }
            case "news/forgetPasswordVerifyOTP":
            case "news/verifyAccountVerifyOTP": {
                String m = ep.startsWith("news/verify") ? me : str(p, "mobile");
                String k = ep.substring(5, 11) + m;
                if (!users.containsKey(m) || !otps.containsKey(k) || !otps.get(k).equals(p.get("otp_code")))
                    return obj("error", true, "message", "Invalid OTP.");
                otps.remove(k);
                if (ep.startsWith("news/verify")) {
                    u.addProperty("verified", true);
                    return obj("error", false, "message", "Your account is verified.", "isVerified", "yes");
                }
                String pw = token(8);
                users.get(m).addProperty("password", pw);
                sms.put(m, "Your new password is " + pw);
                return obj("error", false, "message", "Your new password is sent to your mobile.");
            }
            case "news/changePassword":
                if (str(p, "password").isEmpty()) return obj("error", true, "message", "Password must not be empty.");
                u.addProperty("password", p.get("password"));
                return obj("error", false, "message", "Password changed successfully.");
            case "news/feedback":
                if (str(p, "concern").trim().isEmpty()) return obj("error", true, "message", "Please write your concern.");
                feedback.add(obj("mobile", me, "concern", p.get("concern"), "concerntype", p.get("concerntype"), "date", now()));
                return obj("error", false, "message", "Thank you for your feedback.");
            case "news/getLanguages":
                return obj("error", false, "language", seed.get("languages"));
            case "news/getQualifications":
                return obj("error", false, "qualification", seed.get("qualifications"));
            case "news/getCategories": {
                Set<Integer> ins = ints(p.get("instituteIds")), cats = new HashSet<Integer>(), subs = new HashSet<Integer>();
                JsonArray c = new JsonArray(), s = new JsonArray();
                for (JsonObject r : list("relations"))
                    if (ins.contains(r.get("institute").getAsInt())) {
                        a.add(obj("relation_id", r.get("id"), "category_id", r.get("category"), "subcategory_id", r.get("subcategory"),
                                "institute_id", r.get("institute"), "institute_name", byId("institutes", r.get("institute").getAsInt()).get("name")));
                        cats.add(r.get("category").getAsInt());
                        subs.add(r.get("subcategory").getAsInt());
                    }
                for (JsonObject o : list("categories"))
                    if (cats.contains(o.get("id").getAsInt())) c.add(obj("category_id", o.get("id"), "category_title", o.get("title")));
                for (JsonObject o : list("subcategories"))
                    if (subs.contains(o.get("id").getAsInt())) s.add(obj("subcategory_id", o.get("id"), "subcategory_title", o.get("title")));
                return obj("error", false, "message", "", "data", obj("category", c, "subcategory", s, "relation", a));
            }
            case "news/getNewsSubCategories": {
                Set<Integer> rel = ints(p.get("relation"));
                Map<Integer, List<Integer>> bySub = new TreeMap<Integer, List<Integer>>();
                for (JsonObject r : list("relations")) {
                    int id = r.get("id").getAsInt(), sub = r.get("subcategory").getAsInt();
                    if (r.get("category").getAsInt() != intOf(p.get("categoryId")) || !rel.contains(id)) continue;
                    Map<String, String> q = new HashMap<String, String>(p);
                    q.put("relation", "[" + id + "]");
                    if (filter("news", q, u).isEmpty()) continue;
                    if (!bySub.containsKey(sub)) bySub.put(sub, new ArrayList<Integer>());
                    bySub.get(sub).add(id);
                }
                for (Map.Entry<Integer, List<Integer>> e : bySub.entrySet())
                    a.add(obj("categories_id", e.getValue().toString().replaceAll("[\\[\\] ]", ""), "category_title", byId("subcategories", e.getKey()).get("title")));
                return ok(a);
            }
            case "news/getNews":
                for (JsonObject n : page(filter("news", p, u), p)) a.add(newsItem(n));
                return ok(a);
            case "news/getDescription":
            case "news/purchaseNews": {
                JsonObject n = byId("news", intOf(p.get("contentId")));
                if (n == null) return obj("error", true, "message", "News not found.");
                if (ep.endsWith("purchaseNews")) return ok(obj("type", buy(me, "news", n)));
                if (num(n, "price") > 0 && !owned.contains(me + "|news:" + n.get("id")))
                    return ok(obj("type", balance(me) >= num(n, "price") ? "SUFFICIENT_BALANCE" : "INSUFFICIENT_BALANCE"));
                return ok(obj("type", "DESCRIPTION", "content", n.get("content"), "tags", n.get("tags")));
            }
            case "news/searchInstitute": {
                String q = str(p, "query").trim().toLowerCase();
                for (JsonObject i : list("institutes"))
                    if (!q.isEmpty() && (str(i, "name").toLowerCase().contains(q) || str(i, "nickname").toLowerCase().contains(q)))
                        a.add(obj("institute_name", i.get("name"), "institute_nickname", i.get("nickname")));
                return ok(a);
            }
            case "news/syncMyInstitutes":
                return obj("error", false, "institute", myInstitutes(u));
            case "news/setInstitute": {
                JsonObject i = inst(str(p, "instNickname").trim());
                if (i == null) return obj("error", true, "message", "No institute has this code.");
                if (member(u, i.get("id").getAsInt()) != null) return obj("error", true, "message", "You have already joined " + str(i, "name") + ".");
                u.getAsJsonArray("institutes").add(obj("id", i.get("id"), "approved", 0));
                return obj("error", false, "message", "You joined " + str(i, "name") + ". Approval is pending.", "instituteId", str(i, "id"),
                        "institute_nickname", i.get("nickname"), "institute", i.get("name"));
            }
            case "news/removeInstitute": {
                JsonObject mb = member(u, intOf(p.get("instituteId")));
                if (mb == null) return obj("error", true, "message", "You are not a member of this institute.");
                u.getAsJsonArray("institutes").remove(mb);
                return obj("error", false, "message", str(byId("institutes", mb.get("id").getAsInt()), "name") + " removed.");
            }
            case "news/updateFacebookFlag":
                u.addProperty("fb", "1");
                return obj("error", false, "message", "Thank you for liking our page.");
            case "news/updateGcm":
                if (str(p, "gcmId").isEmpty()) return obj("error", true, "message", "gcmId is required.");
                u.addProperty("gcm", p.get("gcmId"));
                return obj("error", false, "message", "GCM id updated.");
            case "news/updateUserVersionCode":
                if (str(p, "versionCode").isEmpty()) return obj("error", true, "message", "versionCode is required.");
                u.addProperty("version", p.get("versionCode"));
                return obj("error", false, "message", "Version code updated.");
            case "news/getWalletBalance": {
                List<JsonObject> t = new ArrayList<JsonObject>();
                for (JsonObject o : transactions)
                    if (me.equals(str(o, "mobile"))) t.add(0, with(o.deepCopy(), "mobile", null));
                return ok(obj("balance", balance(me), "transactions", GSON.toJsonTree(t)));
            }
            // ---- exams
            case "exam/myResults": {
                JsonObject r = obj("id", results.size() + 1, "mobile", me, "test_id", intOf(p.get("test_id")), "marks_obtained", dbl(p.get("marks_obtained")),
                        "marks_outOff", dbl(p.get("marks_outOff")), "section_names", str(p, "section_names"), "section_obtained", str(p, "section_obtained"),
                        "section_outOff", str(p, "section_outOff"), "negative_marking", intOf(p.get("negative_marking")),
                        "isInstituteConducted", str(p, "isInstituteConducted"), "answerGiven", str(p, "answerGiven"),
                        "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                results.add(r);
                return ok(rank(r));
            }
            case "exam/getMyRank":
                for (JsonObject r : results)
                    if (r.get("id").getAsInt() == intOf(p.get("id")) && me.equals(str(r, "mobile"))) return ok(rank(r));
                return obj("error", true, "message", "Result not found.");
            case "exam/getResults": {
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonObject r : results) if (me.equals(str(r, "mobile"))) mine.add(r);
                for (JsonObject r : page(desc(mine), p)) {
                    JsonObject e = byId("exams", r.get("test_id").getAsInt());
                    a.add(obj("contentId", r.get("id"), "testId", r.get("test_id"), "contentName", e == null ? "Exam " + r.get("test_id") : e.get("heading"),
                            "date", r.get("date"), "marksObtained", r.get("marks_obtained"), "marksOutOff", r.get("marks_outOff"),
                            "negativeMarking", r.get("negative_marking"), "sectionNames", r.get("section_names"),
                            "sectionObtained", r.get("section_obtained"), "sectionOutOff", r.get("section_outOff"), "answerGiven", r.get("answerGiven")));
                }
                return ok(a);
            }
            case "exam/myExams": {
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonObject e : list("exams")) if (owned.contains(me + "|exam:" + e.get("id"))) mine.add(e);
                for (JsonObject e : page(desc(mine), p)) a.add(examItem(e, me));
                return ok(a);
            }
            case "exam/getTopFreeExams":
            case "exam/getInstituteExams":
            case "exam/getCategoryExams": {
                List<JsonObject> es = new ArrayList<JsonObject>();
                for (JsonObject e : filter("exams", p, u))
                    if (ep.endsWith("TopFreeExams") ? num(e, "price") == 0 : ep.endsWith("InstituteExams") ? member(u, e.get("institute").getAsInt()) != null
                            : cats(e, null).contains(intOf(p.get("categoryId")))) es.add(e);
                for (JsonObject e : page(es, p)) a.add(examItem(e, me));
                return ok(a);
            }
            case "exam/getSuggestedExams": {
                Map<Integer, List<JsonObject>> g = groups(filter("exams", p, u), p);
                for (Map.Entry<Integer, List<JsonObject>> e : g.entrySet()) {
                    JsonArray items = new JsonArray();
                    for (JsonObject x : e.getValue()) if (items.size() < intOr(p.get("examsPerGroup"), 5)) items.add(examItem(x, me));
                    a.add(obj("categoriesId", e.getKey(), "categorytitle", byId("categories", e.getKey()).get("title"), "examInfo", items));
                }
                return ok(a);
            }
            case "exam/getDescription":
            case "exam/purchaseExams": {
                JsonObject e = byId("exams", intOf(p.get("contentId")));
                if (e == null) return obj("error", true, "message", "Exam not found.");
                if (ep.endsWith("purchaseExams")) return ok(obj("type", buy(me, "exam", e)));
                boolean paid = num(e, "price") == 0 || owned.contains(me + "|exam:" + e.get("id"));
                JsonObject it = examItem(e, me);
                int n = 0;
                for (JsonElement s : e.getAsJsonArray("sections")) n += s.getAsJsonObject().getAsJsonArray("questions").size();
                return ok(obj("type", paid ? "PAID" : "UNPAID", "creditStatus", balance(me) >= num(e, "price") ? "SUFFICIENT_BALANCE" : "INSUFFICIENT_BALANCE",
                        "content", e.get("description"), "price", str(it, "contentPrice"),
                        "examFilePath", paid ? it.get("examFilePath") : "", "examFileSize", paid ? it.get("examFileSize") : new JsonPrimitive(0),
                        "explanationFilePath", paid ? it.get("explanationFilePath") : "", "explanationFileSize", paid ? it.get("explanationFileSize") : new JsonPrimitive(0),
                        "examTime", e.get("time"), "totalQuestions", n, "negativeMarking", e.get("negative")));
            }
            // ---- books
            case "books/getDescription": {
                JsonObject b = byId("books", intOf(p.get("contentId")));
                if (b == null) return obj("error", true, "message", "Book not found.");
                return ok(obj("type", num(b, "price") == 0 || owned.contains(me + "|book:" + b.get("id")) ? "PAID" : "UNPAID",
                        "creditStatus", balance(me) >= num(b, "price") ? "SUFFICIENT_BALANCE" : "INSUFFICIENT_BALANCE", "content", b.get("description")));
            }
            case "books/purchaseBooks": {
                JsonObject b = byId("books", intOf(p.get("contentId")));
                if (b == null) return obj("error", true, "message", "Book not found.");
                return ok(obj("type", buy(me, "For printing".equals(p.get("type")) ? "print" : "book", b)));
            }
            case "books/getSuggestedGroupBooks":
            case "books/getLanguageGroupBooks": {
                List<JsonObject> bs = filter("books", p, u);
                for (Map.Entry<Integer, List<JsonObject>> e : groups(bs, p).entrySet()) {
                    JsonArray items = new JsonArray();
                    for (JsonObject b : e.getValue()) if (items.size() < intOr(p.get("booksPerGroup"), 5)) items.add(bookItem(b));
                    a.add(obj("categories_id", String.valueOf(e.getKey()), "category_title", byId("categories", e.getKey()).get("title"), "bookInfo", items));
                }
                JsonObject r = obj("error", false, "content_type", p.containsKey("currentContentType") ? p.get("currentContentType") : "CONTENT_SUGGESTED", "data", a);
                if (ep.endsWith("SuggestedGroupBooks") && "latest".equals(p.get("contentFlag"))) {
                    JsonArray h = new JsonArray();
                    for (JsonObject b : bs) if (h.size() < 3) h.add(with(bookItem(b), "banner", b.get("banner")));
                    r.add("headerBookInfo", h);
                }
                return r;
            }
            case "books/myBooks":
            case "books/getTopFreeBooks":
            case "books/searchBooks": {
                String q = str(p, "query").trim().toLowerCase();
                List<JsonObject> bs = new ArrayList<JsonObject>();
                for (JsonObject b : ep.endsWith("myBooks") ? desc(list("books")) : filter("books", p, u)) {
                    String text = (str(b, "heading") + " " + str(b, "description") + " " + str(b, "keywords") + " " + catText(b) + " "
                            + str(byId("institutes", b.get("institute").getAsInt()), "name")).toLowerCase();
                    if (ep.endsWith("myBooks") ? owned.contains(me + "|book:" + b.get("id")) : ep.endsWith("TopFreeBooks") ? num(b, "price") == 0
                            : !q.isEmpty() && text.contains(q)) bs.add(b);
                }
                for (JsonObject b : page(bs, p)) a.add(bookItem(b));
                return ok(a);
            }
            // ---- study modules
            case "modules/getModules":
            case "modules/getCategoryModules":
            case "modules/getSubcategoryModules": {
                List<JsonObject> ms = new ArrayList<JsonObject>();
                Set<Integer> ids = ints(p.get("moduleId"));
                for (JsonObject m : filter("modules", p, u)) {
                    Set<Integer> sub = new HashSet<Integer>();
                    for (int r : ints(m.get("relations"))) sub.add(byId("relations", r).get("subcategory").getAsInt());
                    if (ep.endsWith("getModules") ? ids.contains(m.get("id").getAsInt()) : ep.endsWith("CategoryModules") && !ep.contains("Sub")
                            ? cats(m, null).contains(intOf(p.get("categoryId"))) : sub.contains(intOf(p.get("subcategoryId")))) ms.add(m);
                }
                for (JsonObject m : offset(ms, p)) a.add(moduleItem(m));
                return ok(a);
            }
            case "modules/getCategories":
                for (int c : groups(filter("modules", p, u), p).keySet())
                    a.add(obj("categories_id", c, "category_title", byId("categories", c).get("title")));
                return ok(a);
            case "modules/getNews":
            case "modules/getBooks":
            case "modules/getExams": {
                String kind = ep.substring(11).toLowerCase();
                Set<Integer> ids = ints(p.get(kind + "Id"));
                List<JsonObject> xs = new ArrayList<JsonObject>();
                for (JsonObject o : desc(list(kind))) if (ids.contains(o.get("id").getAsInt())) xs.add(o);
                for (JsonObject o : kind.equals("news") ? xs : offset(xs, p))
                    a.add(kind.equals("news") ? newsItem(o) : kind.equals("books")
                            ? with(with(with(bookItem(o), "bookPath", url + "institute/uploads/books/packages/" + o.get("id") + ".zip"), "print_flag", o.get("print_flag")),
                                    "posting_date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(o, "date"))))
                            : with(with(examItem(o, me), "contentPrice", new JsonPrimitive(o.get("price").getAsInt())), "layoutType", null));
                return ok(a);
            }
            // ---- jobs
            case "job/getStatesAndCity":
            case "job/getSearchResultstatesAndCity": {
                String q = str(p, "search_keyword").trim().toLowerCase();
                for (JsonObject s : list("states")) {
                    JsonObject st = stateItem(s, null);
                    if (!q.isEmpty() && !str(s, "title").toLowerCase().contains(q)) {
                        JsonArray cs = new JsonArray();
                        for (JsonElement c : st.getAsJsonArray("cities"))
                            if (str(c.getAsJsonObject(), "city_title").toLowerCase().contains(q)) cs.add(c);
                        st.add("cities", cs);
                    }
                    if (st.getAsJsonArray("cities").size() > 0) a.add(st);
                }
                return ok(a);
            }
            case "job/getSearchResultLabels":
                for (JsonObject l : list("labels"))
                    if (str(l, "title").toLowerCase().contains(str(p, "search_keyword").trim().toLowerCase()))
                        a.add(obj("labelId", l.get("id"), "labelTitle", l.get("title")));
                return ok(a);
            case "job/getLabelsByCategoryId": {
                Set<String> seen = new HashSet<String>();
                for (JsonObject j : filter("jobs", p, u))
                    for (int l : ints(j.get("labels")))
                        if (seen.add(str(byId("labels", l), "title"))) a.add(obj("Label", byId("labels", l).get("title")));
                return ok(a);
            }
            case "job/getJobs": {
                Set<String> labels = new HashSet<String>();
                for (JsonElement l : p.containsKey("labelfilter") ? JsonParser.parseString(p.get("labelfilter")).getAsJsonArray() : new JsonArray())
                    labels.add(l.getAsString().trim());
                String q = str(p, "search_keyword").trim().toLowerCase();
                List<JsonObject> js = new ArrayList<JsonObject>();
                for (JsonObject j : filter("jobs", p, u)) {
                    Set<String> jl = new HashSet<String>();
                    for (int l : ints(j.get("labels"))) jl.add(str(byId("labels", l), "title"));
                    jl.retainAll(labels);
                    if ((labels.isEmpty() || !jl.isEmpty())
                            && (q.isEmpty() || (str(j, "title") + " " + str(j, "post") + " " + str(j, "description")).toLowerCase().contains(q))) js.add(j);
                }
                for (JsonObject j : page(js, p)) a.add(jobItem(j));
                return ok(a);
            }
            // ---- OMR
            case "omr/getOmrInstituteCount":
            case "omr/getMyResults": {
                Set<Integer> ins = ints(p.get("institutes")), withResults = new HashSet<Integer>();
                List<JsonObject> rs = new ArrayList<JsonObject>();
                for (JsonObject o : desc(list("omr")))
                    if (me.equals(str(o, "mobile")) && ins.contains(o.get("institute").getAsInt())) {
                        rs.add(o);
                        withResults.add(o.get("institute").getAsInt());
                    }
                if (ep.endsWith("Count")) return obj("error", false, "count", withResults.size());
                for (JsonObject o : offset(rs, p)) {
                    List<String> n = new ArrayList<String>(), m = new ArrayList<String>(), c = new ArrayList<String>();
                    List<String> w = new ArrayList<String>(), na = new ArrayList<String>();
                    double got = 0, tot = 0;
                    for (JsonElement se : o.getAsJsonArray("sections")) {
                        JsonObject s = se.getAsJsonObject();
                        got += num(s, "obtained");
                        tot += num(s, "total");
                        n.add(str(s, "name"));
                        m.add(str(s, "obtained") + ":" + str(s, "total"));
                        c.add(str(s, "correct"));
                        w.add(str(s, "wrong"));
                        na.add(str(s, "not_attempted"));
                    }
                    a.add(obj("id", o.get("id"), "exam_name", o.get("exam_name"), "section_name", String.join("@", n), "section_marks", String.join("@", m),
                            "marks_obtain", fmt(got), "marks_out_of", fmt(tot), "correct", String.join("@", c), "wrong", String.join("@", w),
                            "not_attempted", String.join("@", na), "exam_date", o.get("exam_date"), "created_on", o.get("created_on")));
                }
                return ok(a);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- items

    JsonObject newsItem(JsonObject n) {
        return obj("contentId", n.get("id"), "contentHeading", n.get("heading"), "contentDescription", n.get("teaser"), "imageName", n.get("image"),
                "contentPrice", str(n, "price"), "instituteId", n.get("institute"), "instituteName", byId("institutes", n.get("institute").getAsInt()).get("name"),
                "date", n.get("date"), "category", categories(n));
    }

    JsonObject examItem(JsonObject e, String me) {
        String id = str(e, "id"), q = num(e, "price") > 0 ? "?mobile=" + me : "";
        byte[] x = packages.get("expl/" + id);
        return obj("contentId", e.get("id"), "contentHeading", e.get("heading"), "contentDescription", e.get("description"),
                "instituteId", e.get("institute"), "imageName", e.get("image"), "contentPrice", str(e, "price"),
                "examFilePath", url + "institute/uploads/exam/packages/" + id + ".zip" + q, "examFileSize", packages.get("exam/" + id).length,
                "explanationFilePath", x == null ? "" : url + "institute/uploads/exam/explanations/" + id + ".zip" + q, "explanationFileSize", x == null ? 0 : x.length,
                "instituteName", byId("institutes", e.get("institute").getAsInt()).get("name"), "category", catText(e), "layoutType", "Parallel");
    }

    JsonObject bookItem(JsonObject b) {
        return obj("book_content_id", b.get("id"), "book_content_heading", b.get("heading"), "book_content_description", b.get("description"),
                "book_content_imagename", b.get("image"), "book_content_institute_id", b.get("institute"),
                "institute", byId("institutes", b.get("institute").getAsInt()).get("name"), "posting_date", b.get("date"), "categories", catText(b),
                "keywords", b.get("keywords"), "publishing_date", b.get("publishing_date"), "book_content_preview_pages", b.get("preview"),
                "language_title", byId("languages", b.get("language").getAsInt()).get("title"), "book_content_price", str(b, "price"),
                "bookPdf", url + "institute/uploads/books/packages/" + b.get("id") + ".zip", "bookPdfSize", packages.get("book/" + b.get("id")).length);
    }

    JsonObject moduleItem(JsonObject m) throws Exception {
        JsonArray subjects = m.getAsJsonArray("subjects").deepCopy();
        for (JsonElement s : subjects)
            for (JsonElement t : s.getAsJsonObject().getAsJsonArray("topics"))
                for (JsonElement au : t.getAsJsonObject().getAsJsonObject("contents").getAsJsonArray("audios")) {
                    JsonObject o = au.getAsJsonObject();
                    String f = o.remove("file").getAsString();
                    o.addProperty("link", url + "institute/uploads/module/audio/" + f);
                    o.addProperty("size", new File(data, "audio/" + f).length());
                }
        Object inst = byId("institutes", m.get("institute").getAsInt()).get("name");
        return obj("study_module_content_id", m.get("id"), "study_module_content_heading", m.get("heading"), "study_module_content_institute_id", m.get("institute"),
                "study_module_content_imagename", m.get("image"), "language_title", byId("languages", m.get("language").getAsInt()).get("title"),
                "instituteName", inst, "institute", inst, "posting_date", m.get("date"), "price_flag", m.get("price_flag"),
                "study_module_content_description", m.get("description"), "study_module_content_json", subjects);
    }

    JsonObject jobItem(JsonObject j) {
        StringBuilder labels = new StringBuilder();
        for (int l : ints(j.get("labels"))) labels.append(labels.length() > 0 ? "," : "").append(str(byId("labels", l), "title"));
        Set<Integer> cities = ints(j.get("cities"));
        JsonArray states = new JsonArray();
        for (JsonObject s : list("states")) {
            JsonObject st = stateItem(s, cities);
            if (st.getAsJsonArray("cities").size() > 0) states.add(st);
        }
        return obj("contentId", j.get("id"), "contentTitle", j.get("title"), "contentPostName", j.get("post"), "contentDescription", j.get("description"),
                "minAge", j.get("minAge"), "maxAge", j.get("maxAge"), "examDate", j.get("startDate"), "endDate", j.get("endDate"), "jobFees", j.get("fees"),
                "labels", labels.toString(), "eduPreference", j.get("education"), "instituteId", str(j, "institute"), "category", categories(j),
                "language", j.get("languages"), "states", states);
    }

    JsonObject stateItem(JsonObject s, Set<Integer> only) {
        JsonArray cs = new JsonArray();
        for (JsonElement c : s.getAsJsonArray("cities"))
            if (only == null || only.contains(c.getAsJsonObject().get("id").getAsInt()))
                cs.add(obj("city_id", c.getAsJsonObject().get("id"), "city_title", c.getAsJsonObject().get("title")));
        return obj("state_id", s.get("id"), "state_title", s.get("title"), "cities", cs);
    }

    /** Categories JSON (model.Categories/SubCategories field names) from an item's relations. */
    JsonArray categories(JsonObject item) {
        Map<Integer, JsonObject> m = new LinkedHashMap<Integer, JsonObject>();
        for (int r : ints(item.get("relations"))) {
            JsonObject rel = byId("relations", r);
            int c = rel.get("category").getAsInt(), s = rel.get("subcategory").getAsInt();
            if (!m.containsKey(c)) m.put(c, obj("categoryId", c, "categoryTitle", byId("categories", c).get("title"), "subCategory", new JsonArray()));
            JsonObject sub = obj("subCategoryId", s, "subCategoryTitle", byId("subcategories", s).get("title"));
            if (!m.get(c).getAsJsonArray("subCategory").contains(sub)) m.get(c).getAsJsonArray("subCategory").add(sub);
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : m.values()) a.add(o);
        return a;
    }

    String catText(JsonObject item) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement c : categories(item))
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subCategory"))
                sb.append(sb.length() > 0 ? ", " : "").append(str(c.getAsJsonObject(), "categoryTitle")).append(" - ").append(str(s.getAsJsonObject(), "subCategoryTitle"));
        return sb.toString();
    }

    // ---------------------------------------------------------------- filters, paging, billing

    /** Visible items of a seed list matching the language/relation/qualification/institute/location/category params, newest first. */
    List<JsonObject> filter(String kind, Map<String, String> p, JsonObject u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : desc(list(kind))) {
            String vis = o.has("visibility") ? str(o, "visibility") : "public";
            JsonObject mb = member(u, o.get("institute").getAsInt());
            if (vis.equals("private") && mb == null || vis.equals("approved") && (mb == null || mb.get("approved").getAsInt() != 1)) continue;
            if (match(p, "language", o.has("languages") ? o.get("languages") : o.get("language"))
                    && match(p, "relation", o.get("relations")) && match(p, "qualification", o.get("educations"))
                    && match(p, "instituteIds", o.get("institute")) && match(p, "locationfilter", o.get("cities"))
                    && (!p.containsKey("category_id") || cats(o, null).removeAll(ints(p.get("category_id")))))
                out.add(o);
        }
        return out;
    }

    static boolean match(Map<String, String> p, String param, JsonElement values) {
        if (!p.containsKey(param) || values == null || param.equals("locationfilter") && ints(p.get(param)).isEmpty()) return true;
        Set<Integer> v = ints(values);
        v.retainAll(ints(p.get(param)));
        return !v.isEmpty();
    }

    /** Category ids of an item's relations (only those in `relations` when given). */
    Set<Integer> cats(JsonObject item, Set<Integer> relations) {
        Set<Integer> c = new HashSet<Integer>();
        for (int r : ints(item.get("relations")))
            if (relations == null || relations.contains(r)) c.add(byId("relations", r).get("category").getAsInt());
        return c;
    }

    /** Items grouped by category (of the requested relations), groups paged by category id ascending. */
    Map<Integer, List<JsonObject>> groups(List<JsonObject> items, Map<String, String> p) {
        Map<Integer, List<JsonObject>> g = new TreeMap<Integer, List<JsonObject>>();
        for (JsonObject o : items)
            for (int c : cats(o, p.containsKey("relation") ? ints(p.get("relation")) : null)) {
                if (!g.containsKey(c)) g.put(c, new ArrayList<JsonObject>());
                g.get(c).add(o);
            }
        int cid = intOf(p.get("contentId"));
        boolean latest = "latest".equals(p.get("contentFlag"));
        Map<Integer, List<JsonObject>> out = new LinkedHashMap<Integer, List<JsonObject>>();
        for (Map.Entry<Integer, List<JsonObject>> e : g.entrySet())
            if ((cid == 0 || (latest ? e.getKey() < cid : e.getKey() > cid)) && (latest && cid > 0 || out.size() < PAGE)) out.put(e.getKey(), e.getValue());
        return out;
    }

    /** contentId/contentFlag paging over a newest-first list. */
    static List<JsonObject> page(List<JsonObject> items, Map<String, String> p) {
        int cid = intOf(p.get("contentId"));
        boolean latest = "latest".equals(p.get("contentFlag"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : items) {
            int id = o.get("id").getAsInt();
            if ((cid == 0 || (latest ? id > cid : id < cid)) && (latest && cid > 0 || out.size() < PAGE)) out.add(o);
        }
        return out;
    }

    static List<JsonObject> offset(List<JsonObject> items, Map<String, String> p) {
        int from = Math.min(items.size(), Math.max(0, intOf(p.get("limit"))));
        return items.subList(from, Math.min(items.size(), from + PAGE));
    }

    static List<JsonObject> desc(List<JsonObject> items) {
        List<JsonObject> l = new ArrayList<JsonObject>(items);
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return b.get("id").getAsInt() - a.get("id").getAsInt();
            }
        });
        return l;
    }

    JsonObject rank(JsonObject r) {
        Map<String, Double> best = new HashMap<String, Double>();
        for (JsonObject o : results)
            if (o.get("test_id").getAsInt() == r.get("test_id").getAsInt() && (!best.containsKey(str(o, "mobile")) || best.get(str(o, "mobile")) < num(o, "marks_obtained")))
                best.put(str(o, "mobile"), num(o, "marks_obtained"));
        int rank = 1;
        for (Map.Entry<String, Double> e : best.entrySet()) if (!e.getKey().equals(str(r, "mobile")) && e.getValue() > num(r, "marks_obtained")) rank++;
        return obj("rank", rank, "rankOutOff", best.size());
    }

    JsonObject content(String type, int id) {
        return byId(type.equals("news") ? "news" : type.equals("exam") ? "exams" : type.equals("book") || type.equals("print") ? "books" : "-", id);
    }

    double balance(String mobile) {
        return wallet.containsKey(mobile) ? wallet.get(mobile) : 0;
    }

    /** FREE (price 0), PURCHASED (owned, or paid from the wallet now) or INSUFFICIENT_BALANCE. */
    String buy(String me, String type, JsonObject c) {
        String k = me + "|" + type + ":" + c.get("id");
        double price = num(c, "price");
        if (price == 0) {
            owned.add(k);
            return "FREE";
        }
        if (owned.contains(k)) return "PURCHASED";
        if (balance(me) < price) return "INSUFFICIENT_BALANCE";
        wallet.put(me, balance(me) - price);
        transactions.add(obj("id", transactions.size() + 1, "mobile", me, "title", "Purchase " + type + " #" + c.get("id") + ": " + str(c, "heading"),
                "type", "DEBIT", "amount", price, "date", now()));
        owned.add(k);
        return "PURCHASED";
    }

    // ---------------------------------------------------------------- data helpers

    JsonArray myInstitutes(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonElement m : u.getAsJsonArray("institutes")) {
            JsonObject i = byId("institutes", m.getAsJsonObject().get("id").getAsInt());
            a.add(obj("id", str(i, "id"), "institute_nickname", i.get("nickname"), "name", i.get("name"), "isApproved", str(m.getAsJsonObject(), "approved")));
        }
        return a;
    }

    static JsonObject member(JsonObject u, int institute) {
        if (u != null)
            for (JsonElement m : u.getAsJsonArray("institutes"))
                if (m.getAsJsonObject().get("id").getAsInt() == institute) return m.getAsJsonObject();
        return null;
    }

    JsonObject inst(String nicknameOrCode) {
        for (JsonObject i : list("institutes"))
            if (str(i, "nickname").equalsIgnoreCase(nicknameOrCode) || str(i, "code").equalsIgnoreCase(nicknameOrCode)) return i;
        return null;
    }

    List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    JsonObject byId(String key, int id) {
        for (JsonObject o : seed.has(key) ? list(key) : new ArrayList<JsonObject>()) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    /** Ints from a JSON array/number/string ("[1,2]", "[\"3\"]", "4,9", 5). */
    static Set<Integer> ints(Object v) {
        Set<Integer> s = new HashSet<Integer>();
        if (v == null) return s;
        for (String t : (v instanceof JsonElement && ((JsonElement) v).isJsonArray() ? v.toString() : String.valueOf(v).replace("\"", "")).split("[^0-9]+"))
            if (!t.isEmpty()) s.add(Integer.parseInt(t));
        return s;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? null : v instanceof JsonElement ? (JsonElement) v : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonObject with(JsonObject o, String k, Object v) {
        if (v == null) o.remove(k);
        else o.add(k, obj("v", v).get("v"));
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return obj("error", false, "data", data);
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static String str(Map<String, String> p, String k) {
        return p.containsKey(k) ? p.get(k) : "";
    }

    static double num(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    static int intOf(String s) {
        return intOr(s, 0);
    }

    static int intOr(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return d;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String token(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(RND.nextInt(32)));
        return sb.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
