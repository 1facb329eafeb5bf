/*
 * Stand-in for the travel company's backend: every https host the app calls (login, trips, chat,
 * notifications, documents, links, currency, weather, information texts, mails, device
 * registration and the files the answers point to). JDK only. It listens on 127.0.0.1:<port>
 * with the certificate made by with-standin.sh; the app's JVM reaches it through a hosts file.
 * Its data come from seed.json; every answer is computed from that data, the request and what
 * earlier requests changed (kept in memory). Mails and device registrations are written, one
 * JSON object a line, to <run>/mail.log and <run>/devices.log. For tests, a POST to
 * /standin/failnext with "endpoint" and "match" makes the next call to that endpoint carrying
 * "match" in a field fail with 503, as a server that is briefly down answers (with "body" too:
 * answer 200 with that text instead, as a proxy's page that is no JSON). A POST to
 * /standin/trip adds or changes a trip of a test client (see putTrip); one to /standin/document
 * files a document or guide for it (see putDocument).
 *
 * Usage: java StandIn <seed.json> <run dir> <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class StandIn {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final Pattern UPLOAD = Pattern.compile("/uploads/([^/]+)/([^/]+)$");
    static final Pattern PAGE = Pattern.compile("^/(checkin|links)/([a-z0-9-]+)\\.html$");
    static final Pattern ICON = Pattern.compile("^/img/wn/(\\d\\d[dn])(@2x)?\\.png$");

    static Map<String, Object> seed;
    static File run;
    static LocalDate today;
    static long startEpoch;
    static String startStamp;
    static int nextId = 5000;

    static Map<String, Object> companies;
    static List<Map<String, Object>> users;
    static List<Map<String, Object>> trips;
    static Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    static Map<String, List<Map<String, Object>>> notifications = new HashMap<>();
    static Map<String, Map<String, Object>> myDocuments = new HashMap<>();
    static Map<String, String> devices = new HashMap<>();
    static List<String[]> failNext = new ArrayList<>();
    /** File name -> the HTTP status its download answers with instead of the file. */
    static Map<String, Integer> failing = new ConcurrentHashMap<>();
    /** File name -> {title, pages}: the files the seed's answers point to. */
    static Map<String, Map<String, Object>> known = new ConcurrentHashMap<>();
    static Map<String, byte[]> made = new ConcurrentHashMap<>();

    public static void main(String[] a) throws Exception {
        seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(new File(a[0]).toPath()), StandardCharsets.UTF_8));
        run = new File(a[1]);
        int port = Integer.parseInt(a[2]);
        // Trip dates are not stored, as a real backend would keep them; they are counted in days
        // from this start day (see date).
        today = LocalDate.now();
        startEpoch = Instant.now().getEpochSecond();
        // Every seeded "updatedon" (checklist items, documents, vouchers, guides and filed client
        // documents) reads as changed exactly 24 hours before this server started, so seeded items
        // never look new to the app.
        startStamp = stamp(startEpoch - 86400);
        load();
        // Both logs are emptied on every start, so a run reads only the mails and registrations it
        // caused itself.
        Files.write(new File(run, "mail.log").toPath(), new byte[0]);
        Files.write(new File(run, "devices.log").toPath(), new byte[0]);

        char[] pw = "changeit".toCharArray();
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(run, "standin.p12"))) {
            k.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext("/", StandIn::handle);
        s.setExecutor(Executors.newFixedThreadPool(8));
        s.start();
        System.out.println("stand-in listening on https://127.0.0.1:" + port + " (today " + today + ")");
    }

    // ---------------------------------------------------------------- seed -> state

    static void load() {
        companies = (Map<String, Object>) seed.get("companies");
        users = (List<Map<String, Object>>) seed.get("users");
        trips = (List<Map<String, Object>>) seed.get("trips");
        for (Map.Entry<String, Object> c : companies.entrySet()) {
            Map<String, Object> company = (Map<String, Object>) c.getValue();
            // A file the seed names is only registered here with a title and a page count; its
            // bytes are drawn on the first download (see file) rather than read from a stored
            // upload.
            know((String) company.get("logo"), (String) company.get("companyname"), 1);
            for (String list : new String[]{"usefullinks", "webcheckin"}) {
                for (Map<String, Object> link : (List<Map<String, Object>>) company.get(list)) {
                    know(link.get("page") + ".png", (String) link.get("name"), 1);
                }
            }
        }
        for (Map<String, Object> trip : trips) {
            know((String) trip.get("tripimage"), (String) trip.get("tripname"), 1);
            for (String list : new String[]{"documents", "vouchers", "guides"}) {
                for (Map<String, Object> doc : (List<Map<String, Object>>) trip.get(list)) {
                    know((String) doc.get("filename"), str(doc.containsKey("docname") ? doc.get("docname") : doc.get("documentname")), doc.get("pages"));
                }
            }
            List<Map<String, Object>> diaries = new ArrayList<>();
            for (Map<String, Object> d : (List<Map<String, Object>>) trip.get("diary")) {
                String time = date(trip, d.get("day")) + " " + d.get("time");
                Map<String, Object> diary = diary((String) d.get("diaryserverid"), (String) d.get("diarytitle"), (String) d.get("diarydescription"), time);
                diary.put("createdon", time);
                diary.put("updatedon", time);
                for (Map<String, Object> f : (List<Map<String, Object>>) d.get("files")) {
                    String name = (String) f.get("filename");
                    know(name, (String) d.get("diarytitle"), 1);
                    ((List<Object>) diary.get("files")).add(fileEntry("serverfilepath", (String) f.get("fileserverid"), name, "uploads/diary/" + name, "https://backend.example/api/uploads/diary/" + name));
                }
                diaries.add(diary);
            }
            trip.put("diary", diaries);
            for (Map<String, Object> group : (List<Map<String, Object>>) trip.get("grouptripchecklist")) {
                for (Map<String, Object> item : (List<Map<String, Object>>) group.get("items")) {
                    item.put("createdon", startStamp);
                    item.put("updatedon", startStamp);
                }
            }
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("messages")).entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : (List<Map<String, Object>>) e.getValue()) {
                long epoch = startEpoch - 60 * num(m.get("minutesago"));
                Map<String, Object> msg;
                if ("1".equals(m.get("isfile"))) {
                    String file = (String) m.get("file");
                    know(file, file, m.get("pages"));
                    String url = "https://chat-service.example/api/uploads/chatfile/" + file;
                    String thumb = "";
                    if ("1".equals(m.get("filetype"))) {
                        thumb = url;
                    } else if (m.containsKey("thumb")) {
                        know((String) m.get("thumb"), file, 1);
                        thumb = "https://chat-service.example/api/uploads/chatfile/" + m.get("thumb");
                    }
                    msg = message((String) m.get("messageid"), (String) m.get("tripid"), (String) m.get("sender"), e.getKey(), file, file, "1", (String) m.get("filetype"), url, thumb, epoch);
                } else {
                    msg = message((String) m.get("messageid"), (String) m.get("tripid"), (String) m.get("sender"), e.getKey(), (String) m.get("content"), "", "0", "0", "", "", epoch);
                }
                msg.put("readstatus", "1");
                list.add(msg);
            }
            messages.put(e.getKey(), list);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("notifications")).entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> n : (List<Map<String, Object>>) e.getValue()) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String key : new String[]{"notificationid", "tripid", "documentid"}) out.put(key, n.get(key));
                out.put("documenttype", n.get("type"));
                out.put("type", n.get("type"));
                out.put("content", n.get("content"));
                out.put("title", n.get("title"));
                out.put("readstatus", n.get("readstatus"));
                out.put("createdon", stamp(startEpoch - 60 * num(n.get("minutesago"))));
                list.add(out);
            }
            list.sort(Comparator.comparing((Map<String, Object> n) -> (String) n.get("createdon")).reversed());
            notifications.put(e.getKey(), list);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("mydocuments")).entrySet()) {
            Map<String, Object> docs = (Map<String, Object>) e.getValue();
            List<Map<String, Object>> result = new ArrayList<>();
            for (Map<String, Object> d : (List<Map<String, Object>>) docs.get("result")) {
                String created = stamp(startEpoch - 60 * num(d.get("minutesago")));
                Map<String, Object> doc = myDocument((String) d.get("documentserverid"), (String) d.get("documentname"), created);
                for (Map<String, Object> f : (List<Map<String, Object>>) d.get("files")) {
                    String name = (String) f.get("filename");
                    know(name, (String) d.get("documentname"), 1);
                    ((List<Object>) doc.get("files")).add(fileEntry("filepath", (String) f.get("fileserverid"), name, "uploads/mydocs/" + name, "https://backend.example/api/uploads/mydocs/" + name));
                }
                result.add(doc);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> d : (List<Map<String, Object>>) docs.get("mydoclist")) {
                String name = (String) d.get("filename");
                know(name, (String) d.get("docname"), d.get("pages"));
                Map<String, Object> out = obj(
                        "documentid", d.get("documentid"),
                        "docname", d.get("docname"),
                        "updatedon", startStamp,
                        "filepath", "uploads/clientdocs/" + name,
                        "filename", name,
                        "categoryname", d.get("categoryname"),
                        "s3url", "https://travel-docs.example/api/uploads/clientdocs/" + name);
                list.add(out);
            }
            Map<String, Object> state = new HashMap<>();
            state.put("result", result);
            state.put("mydoclist", list);
            myDocuments.put(e.getKey(), state);
        }
        for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("currencies")) {
            know(((String) c.get("currency_code")).toLowerCase() + ".png", (String) c.get("currency_code"), 1);
        }
    }

    static void know(String file, String title, Object pages) {
        Map<String, Object> spec = new HashMap<>();
        spec.put("title", title);
        spec.put("pages", pages == null ? 1L : num(pages));
        known.put(file, spec);
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange x) throws IOException {
        int status;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body = readAll(x.getRequestBody());
            String path = x.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            Map<String, Object[]> files = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), params);
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), params, files);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            Object[] answer;
            int api = path.indexOf("/index.php/");
            if (api >= 0 && !UPLOAD.matcher(path).find()) {
                synchronized (StandIn.class) {
                    answer = api(path.substring(api + 11), params, files);
                }
            } else if (path.equals("/standin/trip")) {
                synchronized (StandIn.class) {
                    answer = putTrip(params);
                }
            } else if (path.equals("/standin/document")) {
                synchronized (StandIn.class) {
                    answer = putDocument(params);
                }
            } else if (path.equals("/standin/failnext")) {
                synchronized (StandIn.class) {
                    failNext.add(new String[]{params.get("endpoint"), params.get("match"), params.get("body")});
                    answer = ok(obj("success", "true"));
                }
            } else if (path.endsWith("/download.php")) {
                synchronized (StandIn.class) {
                    answer = diaryDownload(params);
                }
            } else {
                answer = file(path);
            }
            status = (Integer) answer[0];
            if (answer[1] instanceof byte[]) {
                out = (byte[]) answer[1];
                type = (String) answer[2];
            } else {
                out = Json.write(answer[1]).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Json.write(failure(e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI() + " -> " + status + " " + out.length);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    static Object[] api(String endpoint, Map<String, String> p, Map<String, Object[]> files) throws IOException {
        for (String[] f : failNext) {
            // A real backend has no such switch. The first entry whose endpoint matches, and whose
            // match text occurs inside any parameter value, fires once and is removed; the method
            // returns straight after the removal, so the loop never goes on over the changed list.
            if (f[0].equals(endpoint) && p.values().stream().anyMatch(v -> v.contains(f[1]))) {
                failNext.remove(f);
                // For example, with endpoint apiv2/users/sendmessage and match "hello", the next
                // message containing hello gets this 503 (or the given body with 200), and the one
                // after it goes through.
                if (f[2] != null) return new Object[]{200, f[2].getBytes(StandardCharsets.UTF_8), "text/html"};
                return refuse(503, "The service is briefly unavailable. Please try again.");
            }
        }
        switch (endpoint) {
            case "apiv2/api/login": return login(p);
            case "apiv2/api/clientlogin": return clientLogin(p);
            case "apiv2/users/forget_password": return forgetPassword(p);
            case "apiv2/users/getusertrips": return userTrips(p);
            case "apiv2/users/getsingletripdata": return singleTrip(p);
            case "apiv2/users/fetchchatlist": return chatList(p);
            case "apiv2/users/sendmessage": return clientMessage(p, null);
            case "apiv2/users/sendchatfile": return clientMessage(p, files.get("file"));
            case "admin/messages/sendmessage": return adminMessage(p, null);
            case "admin/messages/sendchatfile": return adminMessage(p, files.get("file"));
            case "admin/messages/fetchclientlist": return clientList(p);
            case "apiv2/users/fetchnotification": return notificationPage(p);
            case "apiv2/users/readnotification": return readNotification(p);
            case "apiv2/users/mydocumentlist": return myDocumentList(p);
            case "apiv2/common/usefullinks": return links(p, "usefullinks", "links");
            case "apiv2/common/webcheckin": return links(p, "webcheckin", "checkin");
            case "apiv2/api/fetchcurrency": return currencies();
            case "apiv2/api/informationtext": return informationText(p);
            case "apiv2/api/weather": return weather(p);
            case "apiv2/users/mailtripchecklist": return mailChecklist(p);
            case "apiv2/users/maildiarycontents": return mailDiary(p);
            case "apiv2/users/mailmydocumentcontents": return mailMyDocument(p);
            case "apiv2/users/registerdevice": return registerDevice(p);
            case "apiv2/users/syncdiary": return syncDiary(p);
            case "apiv2/users/syncdiaryfile": return syncDiaryFile(p, files.get("file"));
            case "apiv2/users/syncmydocument": return syncMyDocument(p);
            case "apiv2/users/syncmydocumentfile": return syncMyDocumentFile(p, files.get("file"));
            case "apiv2/users/syncchecklistitem": return syncChecklistItem(p);
            default: return refuse(404, "Unknown endpoint " + endpoint);
        }
    }

    // ---------------------------------------------------------------- accounts

    static Map<String, Object> user(String email, String password) {
        for (Map<String, Object> u : users) {
            if (((String) u.get("email")).equalsIgnoreCase(email == null ? "" : email.trim()) && (password == null || u.get("password").equals(password))) {
                return u;
            }
        }
        return null;
    }

    /** The account (one role in one company) with this user id, and its person. */
    static Map<String, Object>[] account(String userId) {
        for (Map<String, Object> u : users) {
            for (Map<String, Object> acc : (List<Map<String, Object>>) u.get("accounts")) {
                if (acc.get("userid").equals(userId)) return new Map[]{u, acc};
            }
        }
        return null;
    }

    static Map<String, Object> companyEntry(Map<String, Object> u, Map<String, Object> acc) {
        Map<String, Object> c = (Map<String, Object>) companies.get(acc.get("companyid"));
        Map<String, Object> e = obj(
                "role", acc.get("role"),
                "userid", acc.get("userid"),
                "companyid", acc.get("companyid"),
                "apikey", UUID.randomUUID().toString().replace("-", ""),
                "username", u.get("firstname") + " " + u.get("lastname"),
                "email", u.get("email"),
                "companyname", c.get("companyname"),
                "emergencycontact", c.get("emergencycontact"),
                "ophours_start", c.get("ophours_start"),
                "ophours_end", c.get("ophours_end"),
                "logoimage", "uploads/logo/" + c.get("logo"),
                "logoimagev2", "uploads/logo/" + c.get("logo"),
                "themecolormain", c.get("themecolormain"),
                "urgent_message", c.get("urgent_message"));
        return e;
    }

    // A mismatch is an empty company list. Accounts in one company (e.g. a consultant's own and
    // personal view) come as "company"; accounts in several companies as "result" (the asked
    // company's) plus the others under "consultant".
    static Object[] login(Map<String, String> p) {
        Map<String, Object> u = user(p.get("email"), p.get("password"));
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, Object> answer = obj("result", result);
        List<Object> entries = new ArrayList<>();
        if (u == null) {
            result.put("company", entries);
            return ok(answer);
        }
        List<Map<String, Object>> accounts = (List<Map<String, Object>>) u.get("accounts");
        boolean oneCompany = true;
        for (Map<String, Object> acc : accounts) {
            oneCompany &= acc.get("companyid").equals(accounts.get(0).get("companyid"));
        }
        if (oneCompany) {
            for (Map<String, Object> acc : accounts) entries.add(companyEntry(u, acc));
            result.put("company", entries);
            return ok(answer);
        }
        Map<String, Object> main = accounts.get(0);
        for (Map<String, Object> acc : accounts) {
            if (acc.get("companyid").equals(p.get("companyid"))) main = acc;
        }
        for (Map<String, Object> acc : accounts) {
            if (acc != main) entries.add(companyEntry(u, acc));
        }
        answer.put("result", companyEntry(u, main));
        answer.put("consultant", entries);
        return ok(answer);
    }

    static Map<String, Object> consultant(String email, String password, String adminId, String companyId) {
        for (Map<String, Object> u : users) {
            if (email != null && user(email, password) != u) continue;
            for (Map<String, Object> acc : (List<Map<String, Object>>) u.get("accounts")) {
                if ("consultant".equals(acc.get("role")) && acc.get("companyid").equals(companyId)
                        && (adminId == null || acc.get("userid").equals(adminId))) {
                    return acc;
                }
            }
        }
        return null;
    }

    static Object[] clientLogin(Map<String, String> p) {
        Map<String, Object> acc = consultant(str(p.get("email")), str(p.get("password")), null, p.get("companyid"));
        Map<String, Object>[] client = account(p.get("clientid"));
        if (acc == null || client == null || !((List<Object>) acc.get("clients")).contains(p.get("clientid"))) {
            return refuse(401, "You are not allowed to log in as this client");
        }
        return ok(obj("result", companyEntry(client[0], client[1])));
    }

    static Object[] forgetPassword(Map<String, String> p) throws IOException {
        Map<String, Object> u = user(p.get("email"), null);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (u == null) {
            answer.put("success", "false");
            answer.put("msg", "This email address is not registered with us.");
            return ok(answer);
        }
        // The reset token goes only into the logged mail and is kept nowhere, so unlike a real
        // reset flow the link cannot be redeemed.
        mail("password_reset", (String) u.get("email"), null, null, "Reset your password",
                "Hello " + u.get("firstname") + ",\n\nFollow this link to choose a new password: https://appbackend.example/reset?token="
                        + UUID.randomUUID().toString().replace("-", "") + "\n");
        answer.put("success", "true");
        answer.put("msg", "A link to reset your password has been sent to " + u.get("email") + ".");
        return ok(answer);
    }

    // ---------------------------------------------------------------- trips

    static List<Map<String, Object>> tripsOf(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : trips) {
            if (((List<Object>) t.get("userids")).contains(userId)) list.add(t);
        }
        return list;
    }

    static Map<String, Object> trip(String userId, String tripId) {
        for (Map<String, Object> t : tripsOf(userId)) {
            if (t.get("tripid").equals(tripId)) return t;
        }
        return null;
    }

    static String date(Map<String, Object> trip, Object day) {
        // A trip with departure 10 puts day 2 twelve days after this server's start day; with no
        // day the result is the departure date itself.
        return today.plusDays(num(trip.get("departure")) + (day == null ? 0 : num(day))).toString();
    }

    static Object[] userTrips(Map<String, String> p) {
        String tab = p.get("tab");
        if (!"all".equals(tab) && !"archive".equals(tab)) return refuse(400, "Unknown tab " + tab);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : tripsOf(p.get("userid"))) {
            if (Boolean.TRUE.equals(t.get("archived")) == "archive".equals(tab)) list.add(tripJson(t));
        }
        return ok(obj("result", list));
    }

    static Object[] singleTrip(Map<String, String> p) {
        Map<String, Object> t = trip(p.get("userid"), p.get("tripid"));
        if (t == null) return refuse(404, "Trip not found");
        return ok(obj("result", tripJson(t)));
    }

    // For tests: a client of company 126 with this email (made on first use, password Travel@123)
    // gets the trip "tripid" added or changed to the given name and dates, as edited just now;
    // with "imagestatus" its picture answers with that HTTP status instead.
    static Object[] putTrip(Map<String, String> p) {
        Map<String, Object> u = user(p.get("email"), null);
        if (u == null) {
            String id = String.valueOf(nextId++);
            u = obj("email", p.get("email"), "password", "Travel@123", "firstname", "Test", "lastname", "Client",
                    "accounts", new ArrayList<>(List.of(obj("userid", id, "companyid", "126", "role", "appuser"))));
            users.add(u);
            messages.put(id, new ArrayList<>());
        }
        String userId = (String) ((List<Map<String, Object>>) u.get("accounts")).get(0).get("userid");
        Map<String, Object> t = trip(userId, p.get("tripid"));
        if (t == null) {
            t = obj("tripid", p.get("tripid"), "userids", List.of(userId), "tripimage", "trip_sydney.jpg", "description", "",
                    "documents", List.of(), "vouchers", List.of(), "guides", List.of(), "diary", new ArrayList<>(), "grouptripchecklist", List.of());
            trips.add(t);
        }
        t.put("tripname", p.get("tripname"));
        if (p.containsKey("imagestatus")) {
            t.put("tripimage", "failing_" + nextId++ + ".jpg");
            failing.put((String) t.get("tripimage"), Integer.valueOf(p.get("imagestatus")));
        }
        t.put("departure", num(p.get("departure")));
        t.put("days", num(p.get("days")));
        t.put("updatedon", stamp(Instant.now().getEpochSecond()));
        return ok(obj("userid", userId));
    }

    // For tests: the office files a document ("table" documents) or guide ("table" guides) named
    // "name" in "category", a PDF of "pages" pages, for the trip "tripid" of the test client
    // "email", last or at "order"; with "status" its file answers with that HTTP status instead.
    // With the "id" of a filed document, the office mends its file: a PDF of "pages" pages.
    static Object[] putDocument(Map<String, String> p) {
        if (p.containsKey("id")) {
            failing.remove("filed_" + p.get("id") + ".pdf");
            know("filed_" + p.get("id") + ".pdf", p.get("name"), p.get("pages"));
            return ok(obj("id", p.get("id")));
        }
        Map<String, Object> u = user(p.get("email"), null);
        Map<String, Object> t = u == null ? null : trip((String) ((List<Map<String, Object>>) u.get("accounts")).get(0).get("userid"), p.get("tripid"));
        if (t == null) return refuse(404, "Trip not found");
        boolean guide = "guides".equals(p.get("table"));
        String id = String.valueOf(nextId++);
        String file = "filed_" + id + ".pdf";
        List<Object> list = new ArrayList<>((List<Object>) t.get(guide ? "guides" : "documents"));
        list.add(obj(guide ? "guideid" : "documentid", id, guide ? "docname" : "documentname", p.get("name"),
                "categoryname", p.get("category"), "filename", file, "order", p.getOrDefault("order", String.valueOf(list.size() + 1))));
        t.put(guide ? "guides" : "documents", list);
        if (p.containsKey("status")) failing.put(file, Integer.valueOf(p.get("status")));
        else know(file, p.get("name"), p.get("pages"));
        return ok(obj("id", id));
    }

    static Map<String, Object> tripJson(Map<String, Object> t) {
        Map<String, Object> o = new LinkedHashMap<>();
        String image = (String) t.get("tripimage");
        o.put("tripid", t.get("tripid"));
        o.put("tripname", t.get("tripname"));
        o.put("tripimage", image);
        o.put("departuredate", date(t, 0));
        o.put("arrivaldate", date(t, t.get("days")));
        o.put("enddate", date(t, t.get("days")));
        o.put("description", t.get("description"));
        o.put("updatedon", t.getOrDefault("updatedon", startStamp));
        o.put("s3url", "https://travel-app.example/api/uploads/tripsimage/" + image);
        o.put("s3thumburl", "https://travel-app.example/api/uploads/tripsimage/" + image);
        List<Object> documents = new ArrayList<>();
        for (Map<String, Object> d : (List<Map<String, Object>>) t.get("documents")) {
            Map<String, Object> doc = new LinkedHashMap<>();
            String name = (String) d.get("filename");
            doc.put("documentid", d.get("documentid"));
            doc.put("documentname", d.get("documentname"));
            doc.put("categoryname", d.get("categoryname"));
            doc.put("docpath", "uploads/documents/" + name);
            doc.put("updatedon", startStamp);
            doc.put("order", d.get("order"));
            doc.put("filename", name);
            doc.put("s3url", "https://travel-docs.example/api/uploads/documents/" + name);
            documents.add(doc);
        }
        o.put("documents", documents);
        List<Object> vouchers = new ArrayList<>();
        for (Map<String, Object> v : (List<Map<String, Object>>) t.get("vouchers")) {
            Map<String, Object> doc = new LinkedHashMap<>();
            String name = (String) v.get("filename");
            for (String key : new String[]{"voucherid", "docname", "categoryname", "flightname", "PNR"}) doc.put(key, v.get(key));
            doc.put("flighturl", v.containsKey("flightpage") ? "https://travelportal.example/checkin/" + v.get("flightpage") + ".html" : "");
            doc.put("dateofevent", date(t, v.get("day")));
            for (String key : new String[]{"starttime", "activity", "order"}) doc.put(key, v.get(key));
            doc.put("filepath", "uploads/vouchers/" + name);
            doc.put("updatedon", startStamp);
            doc.put("filename", name);
            doc.put("s3url", "https://travel-docs.example/api/uploads/vouchers/" + name);
            doc.put("timezone", v.get("timezone"));
            doc.put("notes", v.get("notes"));
            vouchers.add(doc);
        }
        o.put("vouchers", vouchers);
        List<Object> guides = new ArrayList<>();
        for (Map<String, Object> g : (List<Map<String, Object>>) t.get("guides")) {
            Map<String, Object> doc = new LinkedHashMap<>();
            String name = (String) g.get("filename");
            for (String key : new String[]{"guideid", "docname", "categoryname", "order"}) doc.put(key, g.get(key));
            doc.put("filepath", "uploads/guides/" + name);
            doc.put("updatedon", startStamp);
            doc.put("filename", name);
            doc.put("s3url", "https://travelapp.example/api/uploads/guides/" + name);
            guides.add(doc);
        }
        o.put("guides", guides);
        o.put("diary", t.get("diary"));
        o.put("grouptripchecklist", t.get("grouptripchecklist"));
        return o;
    }

    static Map<String, Object> diary(String id, String title, String description, String time) {
        String now = stamp(Instant.now().getEpochSecond());
        return obj("diaryserverid", id, "diarytitle", title, "diarydescription", description, "diarytime", time,
                "createdon", now, "updatedon", now, "files", new ArrayList<>());
    }

    static Map<String, Object> fileEntry(String pathKey, String id, String name, String path, String url) {
        Map<String, Object> f = obj(
                "fileserverid", id,
                "filename", name,
                pathKey, path,
                "createdon", stamp(Instant.now().getEpochSecond()),
                "s3url", url,
                "s3thumburl", url);
        return f;
    }

    // ---------------------------------------------------------------- chat

    static Map<String, Object> message(String id, String tripId, String sender, String clientId, String content, String fileName,
                                       String isFile, String fileType, String url, String thumb, long epoch) {
        Map<String, Object> m = obj(
                "messageid", id,
                "tripid", tripId,
                "content", content,
                "filename", fileName,
                "adminname", "admin".equals(sender) ? str(((Map<String, Object>) seed.get("adminnames")).get(account(clientId)[1].get("companyid"))) : "",
                "messagetime", stamp(epoch),
                "sender", sender,
                "isfile", isFile,
                "filetype", fileType,
                "fileType", fileType,
                "readstatus", "0",
                "deliverystatus", "1",
                "s3url", url,
                "s3thumburl", thumb,
                "_epoch", epoch);
        return m;
    }

    // The consultant's poll sends "timestamp" (the last answer's): it gets what came since and
    // marks the client's messages read. The client's fetch marks the company's messages read.
    static Object[] chatList(Map<String, String> p) {
        List<Map<String, Object>> list = messages.get(p.get("userid"));
        if (list == null) return refuse(404, "Unknown user");
        boolean consultant = p.containsKey("timestamp");
        long since = consultant ? num(p.get("timestamp")) : 0;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if ((Long) m.get("_epoch") >= since) out.add(pub(m));
        }
        for (Map<String, Object> m : list) {
            if (consultant == "client".equals(m.get("sender"))) m.put("readstatus", "1");
        }
        return ok(obj("timestamp", Instant.now().getEpochSecond(), "result", out));
    }

    static Object[] clientMessage(Map<String, String> p, Object[] file) throws IOException {
        String clientId = file == null ? p.get("userid") : p.get("clientid");
        List<Map<String, Object>> list = messages.get(clientId);
        if (list == null || account(clientId) == null) return refuse(404, "Unknown user");
        return ok(result(addMessage(list, clientId, "client", p.get("tripid"), p, file)));
    }

    static Object[] adminMessage(Map<String, String> p, Object[] file) throws IOException {
        Map<String, Object> acc = consultant(null, null, p.get("adminid"), p.get("companyid"));
        String clientId = p.get("clientid");
        if (acc == null || !((List<Object>) acc.get("clients")).contains(clientId)) return refuse(403, "This client is not yours");
        List<Map<String, Object>> list = messages.get(clientId);
        return ok(result(addMessage(list, clientId, "admin", null, p, file)));
    }

    static Map<String, Object> addMessage(List<Map<String, Object>> list, String clientId, String sender, String tripId,
                                          Map<String, String> p, Object[] file) throws IOException {
        if (tripId == null || tripId.isEmpty()) {
            // Without a trip the message joins the chat's latest trip, or the client's first one.
            List<Map<String, Object>> own = tripsOf(clientId);
            tripId = !list.isEmpty() ? (String) list.get(list.size() - 1).get("tripid") : own.isEmpty() ? "0" : (String) own.get(0).get("tripid");
        }
        String id = String.valueOf(nextId++);
        long now = Instant.now().getEpochSecond();
        Map<String, Object> m;
        if (file == null) {
            m = message(id, tripId, sender, clientId, str(p.get("messagecontent")), "", "0", "0", "", "", now);
        } else {
            String original = (String) file[0];
            String stored = id + "_" + original.replaceAll("[^A-Za-z0-9._-]", "_");
            save("chatfile", stored, (byte[]) file[1]);
            String url = "https://chat-service.example/api/uploads/chatfile/" + stored;
            String fileType = p.containsKey("fileType") ? p.get("fileType") : "1";
            String thumb = "1".equals(fileType) ? url : "";
            if ("3".equals(fileType)) {
                know(stored + "_thumb.jpg", original, 1);
                thumb = url + "_thumb.jpg";
            }
            m = message(id, tripId, sender, clientId, stored, original, "1", fileType, url, thumb, now);
        }
        list.add(m);
        return pub(m);
    }

    static Object[] clientList(Map<String, String> p) {
        Map<String, Object> acc = consultant(null, null, p.get("adminid"), p.get("companyid"));
        if (acc == null) return refuse(403, "Not a consultant of this company");
        List<Object> clients = new ArrayList<>((List<Object>) acc.get("clients"));
        // Latest chat first.
        clients.sort(Comparator.comparing((Object id) -> last((String) id) == null ? "" : (String) last((String) id).get("messagetime")).reversed());
        List<Object> out = new ArrayList<>();
        for (Object clientId : clients) {
            Map<String, Object> person = account((String) clientId)[0];
            Map<String, Object> last = last((String) clientId);
            Map<String, Object> row = obj(
                    "clientid", clientId,
                    "username", person.get("firstname") + " " + person.get("lastname"),
                    "firstname", person.get("firstname"),
                    "lastname", person.get("lastname"),
                    "lastmessage", last == null ? "" : last.get("content"),
                    "isfile", last == null ? "0" : last.get("isfile"),
                    "filetype", last == null ? "0" : last.get("filetype"));
            out.add(row);
        }
        return ok(obj("result", out));
    }

    static Map<String, Object> last(String clientId) {
        List<Map<String, Object>> chat = messages.get(clientId);
        return chat.isEmpty() ? null : chat.get(chat.size() - 1);
    }

    // ---------------------------------------------------------------- notifications, documents, links

    static Object[] notificationPage(Map<String, String> p) {
        List<Map<String, Object>> list = notifications.getOrDefault(p.get("userid"), new ArrayList<>());
        int limit = (int) num(p.getOrDefault("limit", "10"));
        int page = (int) Math.max(1, num(p.getOrDefault("page", "1")));
        int from = Math.min(list.size(), (page - 1) * limit);
        return ok(obj(
                "timestamp", String.valueOf(Instant.now().getEpochSecond()),
                "result", new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + limit)))));
    }

    static Object[] readNotification(Map<String, String> p) {
        for (Map<String, Object> n : notifications.getOrDefault(p.get("userid"), new ArrayList<>())) {
            if (n.get("notificationid").equals(p.get("notificationid"))) {
                n.put("readstatus", "1");
                return ok(result(n));
            }
        }
        return refuse(404, "Notification not found");
    }

    static Map<String, Object> myDocs(String userId) {
        return myDocuments.computeIfAbsent(userId, k -> {
            Map<String, Object> state = new HashMap<>();
            state.put("result", new ArrayList<>());
            state.put("mydoclist", new ArrayList<>());
            return state;
        });
    }

    static Map<String, Object> myDocument(String id, String name, String created) {
        Map<String, Object> d = obj(
                "documentserverid", id,
                "documentname", name,
                "createdon", created,
                "updatedon", created,
                "files", new ArrayList<>());
        return d;
    }

    static Object[] myDocumentList(Map<String, String> p) {
        if (account(p.get("userid")) == null) return refuse(404, "Unknown user");
        Map<String, Object> docs = myDocs(p.get("userid"));
        return ok(obj("result", docs.get("result"), "mydoclist", docs.get("mydoclist")));
    }

    static Object[] links(Map<String, String> p, String list, String dir) {
        Map<String, Object> c = (Map<String, Object>) companies.get(p.get("companyid"));
        if (c == null) return refuse(404, "Unknown company");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> link : (List<Map<String, Object>>) c.get(list)) {
            Map<String, Object> row = new LinkedHashMap<>();
            String image = "https://travelapp.example/api/uploads/links/" + link.get("page") + ".png";
            row.put("name", link.get("name"));
            row.put("url", "https://travelportal.example/" + dir + "/" + link.get("page") + ".html");
            row.put("image", image);
            row.put("s3url", image);
            out.add(row);
        }
        return ok(obj("result", out));
    }

    static Object[] currencies() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("currencies")) {
            Map<String, Object> row = new LinkedHashMap<>(c);
            row.put("flag", "https://travelhub.example/api/uploads/currency_images/" + ((String) c.get("currency_code")).toLowerCase() + ".png");
            out.add(row);
        }
        return ok(obj("result", out));
    }

    static Object[] informationText(Map<String, String> p) {
        Map<String, Object> c = (Map<String, Object>) companies.get(p.get("companyid"));
        Object text = c == null ? null : ((Map<String, Object>) c.get("information")).get(p.get("pagetype"));
        if (text == null) return refuse(404, "No text for this page");
        return ok(obj("result", text));
    }

    static Object[] weather(Map<String, String> p) {
        String type = p.get("type");
        Map<String, Object> city = null;
        for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("weather")) {
            if (c.get("cityid").equals(p.get("cityid"))
                    || ("getweatherbycity".equals(type) && ((String) c.get("city")).equalsIgnoreCase(str(p.get("city"))))) {
                city = c;
            }
        }
        if (city == null && "getweatherbycity".equals(type) && str(p.get("city")).isEmpty() && p.get("lat") != null) {
            // No name (the drawer's box sends the device's position): the nearest city within a degree.
            double lat = Double.parseDouble(p.get("lat")), lon = Double.parseDouble(p.get("lon")), best = 1;
            for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("weather")) {
                double d = Math.hypot(((Number) c.get("lat")).doubleValue() - lat, ((Number) c.get("lon")).doubleValue() - lon);
                if (d < best) { best = d; city = c; }
            }
        }
        if (!"getweatherbycity".equals(type) && !"getweatherbycityid".equals(type)) return refuse(400, "Unknown type " + type);
        if (city == null) return refuse(404, "No weather for this city");
        Map<String, Object> current = obj(
                "temperature", city.get("temperature"),
                "icon", "https://openweathermap.org/img/wn/" + city.get("icon") + ".png",
                "description", city.get("description"));
        List<Object> forecasts = new ArrayList<>();
        List<List<Object>> days = (List<List<Object>>) city.get("forecast");
        for (int i = 0; i < days.size(); i++) {
            Map<String, Object> f = obj(
                    "temperature", days.get(i).get(0),
                    "icon", "https://openweathermap.org/img/wn/" + days.get(i).get(1) + ".png",
                    "dt_txt", today.plusDays(i) + " 12:00:00");
            forecasts.add(f);
        }
        return ok(obj(
                "city", city.get("city"),
                "cityid", city.get("cityid"),
                "country", city.get("country"),
                "current_weather", current,
                "forecasts", forecasts));
    }

    // ---------------------------------------------------------------- mails, devices

    static void mail(String kind, String to, String companyId, String userId, String subject, String body) throws IOException {
        Map<String, Object> m = obj(
                "time", stamp(Instant.now().getEpochSecond()),
                "kind", kind,
                "to", to,
                "companyid", companyId,
                "userid", userId,
                "subject", subject,
                "body", body);
        append("mail.log", m);
    }

    static Object[] mailChecklist(Map<String, String> p) throws IOException {
        if (!str(p.get("emailid")).contains("@")) return refuse(400, "Please enter a valid email address");
        Map<String, Object> t = trip(p.get("userid"), p.get("tripid"));
        if (t == null) return refuse(404, "Trip not found");
        StringBuilder b = new StringBuilder("Check list for " + t.get("tripname") + "\n");
        for (Map<String, Object> g : (List<Map<String, Object>>) t.get("grouptripchecklist")) {
            b.append("\n").append(g.get("groupname")).append("\n");
            for (Map<String, Object> i : (List<Map<String, Object>>) g.get("items")) {
                b.append("1".equals(i.get("checkstatus")) ? "[x] " : "[ ] ").append(i.get("itemname")).append("\n");
            }
        }
        mail("tripchecklist", p.get("emailid"), p.get("companyid"), p.get("userid"), "Check list: " + t.get("tripname"), b.toString());
        return ok(message("Check list sent"));
    }

    static Object[] mailDiary(Map<String, String> p) throws IOException {
        if (!str(p.get("emailid")).contains("@")) return refuse(400, "Please enter a valid email address");
        for (Map<String, Object> t : tripsOf(p.get("userid"))) {
            for (Map<String, Object> d : (List<Map<String, Object>>) t.get("diary")) {
                if (d.get("diaryserverid").equals(p.get("diaryid"))) {
                    StringBuilder b = new StringBuilder(d.get("diarytitle") + " (" + t.get("tripname") + ", " + d.get("diarytime") + ")\n\n" + d.get("diarydescription") + "\n");
                    for (Map<String, Object> f : (List<Map<String, Object>>) d.get("files")) b.append("\n").append(f.get("s3url"));
                    mail("diary", p.get("emailid"), p.get("companyid"), p.get("userid"), "Diary: " + d.get("diarytitle"), b.toString());
                    return ok(message("Diary sent"));
                }
            }
        }
        return refuse(404, "Diary not found");
    }

    static Object[] mailMyDocument(Map<String, String> p) throws IOException {
        if (!str(p.get("emailid")).contains("@")) return refuse(400, "Please enter a valid email address");
        Map<String, Object> docs = myDocs(p.get("userid"));
        boolean clientDoc = "1".equals(p.get("isclientdoc"));
        for (Map<String, Object> d : (List<Map<String, Object>>) docs.get(clientDoc ? "mydoclist" : "result")) {
            if (d.get(clientDoc ? "documentid" : "documentserverid").equals(p.get("documentid"))) {
                String name = (String) d.get(clientDoc ? "docname" : "documentname");
                StringBuilder b = new StringBuilder(name + "\n");
                if (clientDoc) b.append("\n").append(d.get("s3url"));
                else for (Map<String, Object> f : (List<Map<String, Object>>) d.get("files")) b.append("\n").append(f.get("s3url"));
                mail("mydocument", p.get("emailid"), p.get("companyid"), p.get("userid"), "Document: " + name, b.toString());
                return ok(message("Document sent"));
            }
        }
        return refuse(404, "Document not found");
    }

    static Object[] registerDevice(Map<String, String> p) throws IOException {
        if (str(p.get("userid")).isEmpty() || str(p.get("devicetoken")).isEmpty()) return refuse(400, "userid and devicetoken are required");
        String key = p.get("deviceuid") + "/" + p.get("userid");
        String id = devices.computeIfAbsent(key, k -> String.valueOf(nextId++));
        Map<String, Object> line = obj("time", stamp(Instant.now().getEpochSecond()), "deviceid", id);
        line.putAll(new java.util.TreeMap<>(p));
        append("devices.log", line);
        Map<String, Object> r = obj("deviceid", id);
        Map<String, Object> answer = result(r);
        answer.put("success", "true");
        answer.put("msg", "Device registered");
        return ok(answer);
    }

    // ---------------------------------------------------------------- background uploads (tools/ENDPOINTS.md)

    static Object[] syncDiary(Map<String, String> p) {
        Map<String, Object> t = trip(p.get("userid"), p.get("tripid"));
        if (t == null) return refuse(404, "Trip not found");
        List<Map<String, Object>> diaries = (List<Map<String, Object>>) t.get("diary");
        String id = str(p.get("diaryserverid"));
        Map<String, Object> d = find(diaries, "diaryserverid", id);
        if ("delete".equals(p.get("ischanged"))) {
            diaries.remove(d);
        } else if (d == null) {
            id = String.valueOf(nextId++);
            diaries.add(diary(id, p.get("diarytitle"), p.get("diarydescription"), p.get("diarytime")));
        } else {
            d.put("diarytitle", p.get("diarytitle"));
            d.put("diarydescription", p.get("diarydescription"));
            d.put("diarytime", p.get("diarytime"));
            d.put("updatedon", stamp(Instant.now().getEpochSecond()));
        }
        Map<String, Object> r = obj("diaryserverid", id);
        return ok(result(r));
    }

    static Object[] syncDiaryFile(Map<String, String> p, Object[] file) throws IOException {
        Map<String, Object> d = null;
        for (Map<String, Object> t : tripsOf(p.get("userid"))) {
            Map<String, Object> found = find((List<Map<String, Object>>) t.get("diary"), "diaryserverid", str(p.get("diaryserverid")));
            if (found != null) d = found;
        }
        if (d == null) return refuse(404, "Diary not found");
        return ok(result(syncFile((List<Map<String, Object>>) d.get("files"), "serverfilepath", "diary", p, file)));
    }

    static Object[] syncMyDocument(Map<String, String> p) {
        if (account(p.get("userid")) == null) return refuse(404, "Unknown user");
        List<Map<String, Object>> docs = (List<Map<String, Object>>) myDocs(p.get("userid")).get("result");
        String id = str(p.get("documentserverid"));
        Map<String, Object> d = find(docs, "documentserverid", id);
        if ("delete".equals(p.get("ischanged"))) {
            docs.remove(d);
        } else if (d == null) {
            id = String.valueOf(nextId++);
            docs.add(myDocument(id, p.get("documentname"), stamp(Instant.now().getEpochSecond())));
        } else {
            d.put("documentname", p.get("documentname"));
            d.put("updatedon", stamp(Instant.now().getEpochSecond()));
        }
        Map<String, Object> r = obj("documentserverid", id);
        return ok(result(r));
    }

    static Object[] syncMyDocumentFile(Map<String, String> p, Object[] file) throws IOException {
        List<Map<String, Object>> docs = (List<Map<String, Object>>) myDocs(p.get("userid")).get("result");
        Map<String, Object> d = find(docs, "documentserverid", str(p.get("documentserverid")));
        if (d == null) return refuse(404, "Document not found");
        return ok(result(syncFile((List<Map<String, Object>>) d.get("files"), "filepath", "mydocs", p, file)));
    }

    static Map<String, Object> syncFile(List<Map<String, Object>> files, String pathKey, String kind, Map<String, String> p, Object[] file) throws IOException {
        String id = str(p.get("fileserverid"));
        Map<String, Object> f = find(files, "fileserverid", id);
        files.remove(f);
        Map<String, Object> r = new LinkedHashMap<>();
        if (!"delete".equals(p.get("ischanged"))) {
            if (file == null) throw new IllegalArgumentException("the file part is missing");
            if (id.isEmpty()) id = String.valueOf(nextId++);
            String original = (String) file[0];
            String stored = id + original.substring(Math.max(0, original.lastIndexOf('.')));
            save(kind, stored, (byte[]) file[1]);
            f = fileEntry(pathKey, id, original, kind + "/" + stored, "https://backend.example/api/uploads/" + kind + "/" + stored);
            files.add(f);
            r.put(pathKey, f.get(pathKey));
        }
        r.put("fileserverid", id);
        return r;
    }

    static Object[] syncChecklistItem(Map<String, String> p) {
        Map<String, Object> t = trip(p.get("userid"), p.get("tripid"));
        if (t == null) return refuse(404, "Trip not found");
        List<Map<String, Object>> groups = (List<Map<String, Object>>) t.get("grouptripchecklist");
        String id = str(p.get("itemserverid"));
        Map<String, Object> item = null;
        for (Map<String, Object> g : groups) {
            Map<String, Object> found = find((List<Map<String, Object>>) g.get("items"), "itemserverid", id);
            if (found != null) {
                item = found;
                ((List<Object>) g.get("items")).remove(found);
            }
        }
        String now = stamp(Instant.now().getEpochSecond());
        if (!"delete".equals(p.get("ischanged"))) {
            if (item == null) {
                id = String.valueOf(nextId++);
                item = new LinkedHashMap<>();
                item.put("itemserverid", id);
                item.put("createdon", now);
            }
            item.put("itemname", p.get("itemname"));
            item.put("checkstatus", p.get("checkstatus"));
            item.put("updatedon", now);
            Map<String, Object> group = find(groups, "groupid", str(p.get("groupid")));
            if (group == null) {
                group = new LinkedHashMap<>();
                group.put("groupid", p.get("groupid"));
                group.put("groupname", p.get("groupname"));
                group.put("items", new ArrayList<>());
                groups.add(group);
            }
            ((List<Object>) group.get("items")).add(item);
        }
        Map<String, Object> r = obj("itemserverid", id, "updatedon", now);
        return ok(result(r));
    }

    // ---------------------------------------------------------------- pages and files

    static Object[] diaryDownload(Map<String, String> p) {
        Map<String, Object>[] acc = account(str(p.get("userid")));
        if (acc == null || !acc[1].get("companyid").equals(p.get("companyid"))) return refuse(404, "Unknown user");
        StringBuilder b = new StringBuilder("<h1>Diaries of " + html(acc[0].get("firstname") + " " + acc[0].get("lastname")) + "</h1>");
        for (Map<String, Object> t : tripsOf((String) acc[1].get("userid"))) {
            for (Map<String, Object> d : (List<Map<String, Object>>) t.get("diary")) {
                b.append("<h2>").append(html(d.get("diarytitle"))).append("</h2><p>").append(html(t.get("tripname"))).append(", ")
                        .append(d.get("diarytime")).append("</p><p>").append(html(d.get("diarydescription"))).append("</p>");
                for (Map<String, Object> f : (List<Map<String, Object>>) d.get("files")) {
                    b.append("<p><a href=\"").append(f.get("s3url")).append("\">").append(html(f.get("filename"))).append("</a></p>");
                }
            }
        }
        return page(b.toString());
    }

    static Object[] file(String path) throws IOException {
        Matcher m = UPLOAD.matcher(path);
        if (m.find()) {
            String kind = m.group(1);
            String name = m.group(2);
            File stored = new File(run, "uploads/" + kind + "/" + name);
            // Downloads are tried in this order: a file uploaded during this run, a forced failure
            // status, then a picture or document drawn from the seed's title and page count. A
            // real backend would serve only stored files. Names starting with a dot are never read
            // from disk.
            if (stored.isFile() && !name.startsWith(".")) {
                return new Object[]{200, Files.readAllBytes(stored.toPath()), contentType(name)};
            }
            if (failing.containsKey(name)) return refuse(failing.get(name), "The file cannot be read");
            Map<String, Object> spec = known.get(name);
            if (spec == null) return refuse(404, "No such file");
            // Each drawn file is kept in made under kind/name, so repeated downloads return the
            // same bytes.
            byte[] bytes = made.computeIfAbsent(kind + "/" + name, k -> make(kind, name, (String) spec.get("title"), (int) num(spec.get("pages"))));
            return new Object[]{200, bytes, contentType(name)};
        }
        m = ICON.matcher(path);
        if (m.find()) {
            String icon = m.group(1);
            // OpenWeatherMap serves @2x icons at 100 by 100 pixels; here both sizes are one 50 by
            // 50 picture that shows the icon code and is cached under the code alone.
            return new Object[]{200, made.computeIfAbsent("icon/" + icon, k -> image(50, 50, icon, "png")), "image/png"};
        }
        m = PAGE.matcher(path);
        if (m.find()) {
            for (Object c : companies.values()) {
                for (Map<String, Object> link : (List<Map<String, Object>>) ((Map<String, Object>) c).get(m.group(1).equals("links") ? "usefullinks" : "webcheckin")) {
                    if (link.get("page").equals(m.group(2))) {
                        return page("<h1>" + html(link.get("name")) + "</h1><p>" + (m.group(1).equals("links") ? "Information page." : "Online check-in: enter your booking reference (PNR) and surname.") + "</p>");
                    }
                }
            }
            return refuse(404, "No such page");
        }
        if (path.endsWith("/Meet-the-team.html")) {
            return page((String) ((Map<String, Object>) ((Map<String, Object>) companies.get("126")).get("information")).get("1"));
        }
        return refuse(404, "No such file");
    }

    static byte[] make(String kind, String name, String title, int pages) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            // Documents, pages and videos are all made from the title: a PDF that repeats it on
            // every page, a page with one heading, or an empty movie, never a real uploaded file.
            case "pdf": return Pdf.make(title, pages);
            case "html": return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                    + html(title) + "</h1><p>Sights, food and getting around: the company's recommendations.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            case "mp4": return mp4();
            default:
                if (kind.equals("currency_images")) return image(64, 42, title, ext);
                if (kind.equals("logo")) return image(256, 256, title, ext);
                if (kind.equals("links")) return image(96, 96, title, ext);
                // Pictures are sized by kind: 64x42 for currency flags, 256x256 for logos, 96x96
                // for link tiles and 640x400 for anything else.
                return image(640, 400, title, ext);
        }
    }

    /** A solid picture in a colour taken from its text, with the text on it. */
    static byte[] image(int w, int h, String text, String ext) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The hue comes from String.hashCode of the text, which Java fixes, so a title gets the
        // same colour in every run.
        g.setColor(Color.getHSBColor((text.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f));
        g.fillRect(0, 0, w, h);
        try {
            g.setColor(Color.WHITE);
            int size = h / 3;
            // The font shrinks one point at a time until the text fits within 4 pixels of each
            // edge, but never below 7 points; longer text then runs over the edges.
            do {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            } while (g.getFontMetrics().stringWidth(text) > w - 8 && --size > 6);
            int tw = g.getFontMetrics().stringWidth(text);
            g.drawString(text, Math.max(2, (w - tw) / 2), h / 2 + g.getFontMetrics().getAscent() / 3);
        } catch (Throwable noFonts) {
            // without fonts the picture stays a plain colour
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, ext.equals("png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /** An MP4 container holding an empty movie (ftyp + moov/mvhd). */
    static byte[] mp4() {
        // The box sizes add up to 140 bytes: a 24-byte ftyp and a 116-byte moov whose only child
        // is a 108-byte mvhd. With no track in it, players find nothing to show, unlike an
        // uploaded video.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 116);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x00010000).putShort((short) 0x0100);
        b.put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) b.putInt(v);
        b.put(new byte[24]).putInt(1);
        return b.array();
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    static Object[] page(String body) {
        return new Object[]{200, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"};
    }

    // ---------------------------------------------------------------- helpers

    static Object[] ok(Object json) {
        return new Object[]{200, json};
    }

    static Object[] refuse(int status, String msg) {
        return new Object[]{status, failure(msg)};
    }

    static Map<String, Object> failure(String msg) {
        Map<String, Object> m = obj("success", "false", "msg", msg);
        return m;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    static Map<String, Object> result(Object r) {
        Map<String, Object> m = obj("result", r);
        return m;
    }

    static Map<String, Object> message(String msg) {
        Map<String, Object> m = obj("success", "true", "msg", msg);
        return m;
    }

    static Map<String, Object> pub(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        out.keySet().removeIf(k -> k.startsWith("_"));
        return out;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (value.equals(str(m.get(key)))) return m;
        }
        return null;
    }

    static void save(String kind, String name, byte[] bytes) throws IOException {
        File dir = new File(run, "uploads/" + kind);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), bytes);
    }

    static void append(String log, Map<String, Object> line) throws IOException {
        Files.write(new File(run, log).toPath(), (Json.write(line) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static String stamp(long epoch) {
        return STAMP.format(Instant.ofEpochSecond(epoch));
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return (long) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String html(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void form(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to params, file parts to files as {file name, bytes}. */
    static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Object[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(start, headersEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name.find()) {
                if (file.find()) files.put(name.group(1), new Object[]{file.group(1), content});
                else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    // ---------------------------------------------------------------- PDF

    static class Pdf {
        /** A real PDF with the given number of A4 pages, each showing the title and its number. */
        static byte[] make(String title, int pages) {
            // Unlike a filed document, every page shows only the title and "Page i of n". Objects
            // are 1 catalog, 2 page tree, 3 font, then page k at 2k+2 with its contents at 2k+3;
            // for 2 pages the kids are "4 0 R 6 0 R".
            StringBuilder b = new StringBuilder("%PDF-1.4\n");
            List<Integer> offsets = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
            String[] objects = new String[3 + 2 * pages];
            objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
            objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
            objects[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
            // Non-ASCII characters become ?, so stream.length() equals the bytes written as
            // /Length and the final US-ASCII encoding loses nothing. Backslashes are escaped
            // before parentheses, so the backslashes added for parentheses are not doubled.
            String safe = title.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            for (int i = 0; i < pages; i++) {
                String stream = "BT /F1 24 Tf 72 760 Td (" + safe + ") Tj 0 -40 Td /F1 14 Tf (Page " + (i + 1) + " of " + pages + ") Tj ET";
                objects[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>";
                objects[4 + 2 * i] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
            }
            for (int i = 0; i < objects.length; i++) {
                offsets.add(b.length());
                b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
            }
            int xref = b.length();
            b.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
            // Each xref row is exactly 20 bytes, and the offsets are StringBuilder positions,
            // which equal byte positions only because all the text is single-byte ASCII.
            for (int off : offsets) b.append(String.format("%010d 00000 n \n", off));
            b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return b.toString().getBytes(StandardCharsets.US_ASCII);
        }
    }

    // ---------------------------------------------------------------- JSON

    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        /** Objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) throw j.error();
            return v;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw error();
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw error();
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            return b.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw error();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<?>) v).get(k), b);
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
