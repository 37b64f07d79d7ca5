// Stand-in for the app's backend server, which is gone (see GUIDE.md "Server" and api.md).
// This file: the server's state, kept in memory, and the answer to every request of api.md
// §1-§8 (paging §0.3, status codes §0.4, step order §11), plus the operator request
// admin_certify and the Ping++ charge path "charge" (§6.2). All values go out as JSON strings.
package stubserver;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.obj;

final class Backend {
    private static final int PAGE = 10;
    private static final String ALL = "全部";
    /** The server's own configuration: categories (the first matches every work). */
    private static final String[] CATEGORIES = {ALL, "跑腿代办", "家政保洁", "维修安装", "设计制作", "家教培训", "其他"};
    /** Time options of the category screen: {name, window in days (0 = any)} by publish time. */
    private static final String[][] TIMES = {{"全部时间", "0"}, {"一天内", "1"}, {"三天内", "3"}, {"一周内", "7"}};
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})(?:\\D+(\\d{1,2})(?:\\D+(\\d{1,2})(?:\\D+(\\d{1,2}))?)?)?");

    private static final class User {
        String uid, mobile, password, uname, headimg, sex = "男", address = "", power = "0", pay = "",
                see = "0", resume = "", realname = "", idNumber = "";
        List<String> idPics = new ArrayList<>();
        List<String> certificate = new ArrayList<>();
    }

    private static final class Work {
        int wid;
        String uid, type, title, content, money, endtime, deadline, cname, phone, address, place;
        String style = "0", adminVerify = "2";
        List<String> pics = new ArrayList<>();
        long created;
        Integer chosen; // id of the paid-for application
    }

    private static final class Application {
        int id, wid;
        String rid, money, text, receiveStyle = "0";
        long created;
    }

    private record Evaluation(int wid, String author, String target, String content, String assess,
                              boolean byPublisher) {
    }

    private record PayRecord(int pid, int wid, String uid, String other, String amount, String orderNo,
                             String channel, String type, long created) {
    }

    private final StubServer server;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byMobile = new HashMap<>();
    private final TreeMap<Integer, Work> works = new TreeMap<>();
    private final TreeMap<Integer, Application> applications = new TreeMap<>();
    private final List<Evaluation> evaluations = new ArrayList<>();
    private final List<PayRecord> payRecords = new ArrayList<>();
    /** "uid/wid" -> collection sequence; kept after un-collecting so an old cursor still pages. */
    private final Map<String, Long> collectionSeq = new HashMap<>();
    private final Set<String> collected = new LinkedHashSet<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> opinions = new ArrayList<>();
    private int userSeq, workSeq, applicationSeq, paySeq;
    private long collectSeqCounter;

    Backend(StubServer server) {
        this.server = server;
    }

    /** An HTTP status and a JSON body. */
    record Reply(int code, String body) {
    }

    /**
     * Answers one request: 200 with the JSON of api.md; 404 for an unknown path; 400 for a
     * refused charge (the billing side counts any 2xx as paid).
     */
    synchronized Reply handle(StubServer.Request r) {
        Object reply = switch (r.path()) {
            case "register" -> byMobile.containsKey(r.get("mobile")) || r.get("mobile").isEmpty() ? fail() : ok();
            case "sendMsg" -> sendMsg(r);
            case "login" -> login(r);
            case "password" -> password(r);
            case "do_pay" -> doPay(r);
            case "end" -> ok();
            case "userupdatefield" -> updateField(r);
            case "userinfo" -> userinfo(r);
            case "see" -> see(r);
            case "updateheadimg" -> updateHeadimg(r);
            case "admin_certify" -> adminCertify(r);
            case "release_work" -> releaseWork(r);
            case "work_timeline" -> workTimeline();
            case "maxId" -> worksPage(openWorks(w -> true), r.get("maxId"), true);
            case "work_timeline_two" -> worksPage(openWorks(categoryAndTime(r)), r.get("maxId"), true);
            case "work_one" -> workOne(r);
            case "check" -> check(r);
            case "checklist" -> checklist(r);
            case "delete_work" -> deleteWork(r);
            case "receivemessage" -> receiveMessage(r);
            case "finish" -> finish(r);
            case "checkwork" -> checkwork(r, true);
            case "get_personwork" -> personWork(r);
            case "receive_work" -> receiveWork(r);
            case "receive_people" -> receivePeople(r);
            case "re_workdetail" -> reWorkDetail(r);
            case "re_finish" -> reFinish(r);
            case "re_checkwork" -> checkwork(r, false);
            case "addcollection" -> collect(r, true);
            case "deletecollection" -> collect(r, false);
            case "get_collection" -> getCollection(r);
            case "bill" -> evaluate(r, true);
            case "receive" -> evaluate(r, false);
            case "get_bill" -> getBill(r);
            case "payrecord" -> payRecord(r);
            case "charge" -> charge(r);
            case "person" -> person(r);
            case "updatecertificate" -> updateCertificate(r);
            case "deletecertificate" -> deleteCertificate(r);
            case "report" -> report(r);
            case "opinion" -> opinion(r);
            default -> null;
        };
        if (reply == null) {
            return new Reply(404, Json.write(fail()));
        }
        boolean refusedCharge = r.path().equals("charge") && !"success".equals(((Map<?, ?>) reply).get("status"));
        return new Reply(refusedCharge ? 400 : 200, Json.write(reply));
    }

    // ---------------------------------------------------------------- replies and helpers

    private static Map<String, Object> ok() {
        return obj("status", "success");
    }

    private static Map<String, Object> ok(Object data) {
        return obj("status", "success", "data", data);
    }

    private static Map<String, Object> fail() {
        return obj("status", "fail");
    }

    private static String str(int n) {
        return Integer.toString(n);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean positive(String s) {
        try {
            return new BigDecimal(s.trim()).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME_FORMAT);
    }

    /** [days, hours] left until the deadline (a date with optional time; no time = end of that day). */
    private static List<String> lastTime(String deadline) {
        Matcher m = DATE.matcher(deadline == null ? "" : deadline);
        long left = 0;
        if (m.find()) {
            try {
                LocalDateTime end = m.group(4) == null
                        ? LocalDateTime.of(num(m.group(1)), num(m.group(2)), num(m.group(3)), 23, 59, 59)
                        : LocalDateTime.of(num(m.group(1)), num(m.group(2)), num(m.group(3)), num(m.group(4)),
                        m.group(5) == null ? 0 : num(m.group(5)), m.group(6) == null ? 0 : num(m.group(6)));
                left = Math.max(0, end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                        - System.currentTimeMillis());
            } catch (java.time.DateTimeException e) {
                left = 0;
            }
        }
        return List.of(Long.toString(left / 86_400_000L), Long.toString(left % 86_400_000L / 3_600_000L));
    }

    private User user(String uid) {
        return users.get(uid);
    }

    private Work work(String wid) {
        return works.get(num(wid));
    }

    private List<Application> applicationsOf(Work w) {
        return applications.values().stream().filter(a -> a.wid == w.wid).toList();
    }

    private Application chosen(Work w) {
        return w.chosen == null ? null : applications.get(w.chosen);
    }

    private static boolean open(Work w) {
        return w.adminVerify.equals("2") && (w.style.equals("0") || w.style.equals("1"));
    }

    private List<Map<String, Object>> pics(List<String> urls) {
        return urls.stream().map(u -> obj("pic", u)).toList();
    }

    /** A work in every shape the client reads (WorkItem + WorkDetail + style/admin_verify). */
    private Map<String, Object> workJson(Work w) {
        User u = user(w.uid);
        List<Application> apps = applicationsOf(w);
        List<String> collectors = new ArrayList<>();
        for (String key : collected) {
            if (key.endsWith("/" + w.wid)) {
                collectors.add(key.substring(0, key.indexOf('/')));
            }
        }
        return obj("wid", str(w.wid), "userid", w.uid, "uname", u.uname, "headimg", u.headimg,
                "mobile", u.mobile, "creattime", time(w.created), "type", w.type, "title", w.title,
                "content", w.content, "money", w.money, "endtime", w.endtime, "deadline", w.deadline,
                "cname", w.cname, "phone", w.phone, "address", w.address, "place", w.place,
                "pics", pics(w.pics), "lasttime", lastTime(w.deadline), "co_peopleid", collectors,
                "re_peopleid", apps.stream().map(a -> a.rid).toList(), "pernum", str(apps.size()),
                "style", w.style, "admin_verify", w.adminVerify);
    }

    /** An application (receive record) with its applicant, in every shape the client reads. */
    private Map<String, Object> applicationJson(Application a) {
        User u = user(a.rid);
        return obj("id", str(a.id), "wid", str(a.wid), "rid", a.rid, "uid", a.rid, "uname", u.uname,
                "headimg", u.headimg, "mobile", u.mobile, "createtime", time(a.created), "money", a.money,
                "text", a.text, "receive_style", a.receiveStyle);
    }

    /** The user's own fields, as the login needs them (api.md §10.1). */
    private Map<String, Object> userJson(User u) {
        return obj("uid", u.uid, "uname", u.uname, "headimg", u.headimg, "sex", u.sex, "address", u.address,
                "place", u.address, "power", u.power, "pay", u.pay, "see", u.see, "mobile", u.mobile,
                "resume", u.resume, "certificate", pics(u.certificate));
    }

    /**
     * One page of a list in its own order: the first page without a cursor, else the items after
     * the cursor (by key, in list order). Null when a further page is empty ("fail" = no more).
     */
    private static <T> List<T> page(List<T> ordered, String cursor, java.util.function.ToLongFunction<T> key,
                                    boolean descending) {
        List<T> out = new ArrayList<>();
        if (cursor.isEmpty()) {
            out.addAll(ordered.subList(0, Math.min(PAGE, ordered.size())));
            return out;
        }
        long c;
        try {
            c = Long.parseLong(cursor);
        } catch (NumberFormatException e) {
            return null;
        }
        for (T t : ordered) {
            long k = key.applyAsLong(t);
            if ((descending ? k < c : k > c) && out.size() < PAGE) {
                out.add(t);
            }
        }
        return out.isEmpty() ? null : out;
    }

    // ---------------------------------------------------------------- §1 users

    private Object sendMsg(StubServer.Request r) {
        String mobile = r.get("mobile");
        if (mobile.isEmpty()) {
            return fail();
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        return ok(obj("verify_num", code));
    }

    /** Log in a known mobile with its password, or create the account for a new mobile. */
    private Object login(StubServer.Request r) {
        String mobile = r.get("mobile");
        String password = r.get("password");
        if (mobile.isEmpty() || password.isEmpty()) {
            return fail();
        }
        User u = byMobile.get(mobile);
        if (u == null) {
            u = new User();
            u.uid = str(++userSeq);
            u.mobile = mobile;
            u.password = password;
            u.uname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
            u.headimg = server.placeholderUrl("avatar");
            users.put(u.uid, u);
            byMobile.put(mobile, u);
        } else if (!u.password.equalsIgnoreCase(password)) {
            return fail();
        }
        return ok(userJson(u));
    }

    private Object password(StubServer.Request r) {
        User u = byMobile.get(r.get("mobile"));
        if (u == null || r.get("password").isEmpty()) {
            return fail();
        }
        u.password = r.get("password");
        return ok();
    }

    private Object doPay(StubServer.Request r) {
        User u = byMobile.get(r.get("mobile"));
        return u != null && u.password.equalsIgnoreCase(r.get("password")) ? ok() : fail();
    }

    private Object updateField(StubServer.Request r) {
        User u = user(r.get("uid"));
        String value = r.params().getOrDefault("value", "");
        if (u == null) {
            return fail();
        }
        switch (r.get("field")) {
            case "sex" -> u.sex = value.trim();
            case "uname" -> {
                if (value.trim().isEmpty()) {
                    return fail();
                }
                u.uname = value.trim();
            }
            case "address" -> u.address = value.trim();
            case "resume" -> u.resume = value;
            case "pay" -> u.pay = value.trim();
            case "mobile" -> {
                byMobile.remove(u.mobile);
                u.mobile = value.trim();
                byMobile.put(u.mobile, u);
            }
            default -> {
                return fail();
            }
        }
        return ok();
    }

    private Object userinfo(StubServer.Request r) {
        User u = user(r.get("uid"));
        if (u == null) {
            return fail();
        }
        return ok(obj("uid", u.uid, "uname", u.uname, "headimg", u.headimg, "place", u.address,
                "address", u.address, "sex", u.sex, "see", u.see, "power", u.power, "mobile", u.mobile));
    }

    private Object see(StubServer.Request r) {
        User u = user(r.get("uid"));
        if (u == null) {
            return fail();
        }
        u.see = u.see.equals("0") ? "1" : "0";
        return ok();
    }

    private Object updateHeadimg(StubServer.Request r) {
        User u = user(r.get("uid"));
        if (u == null || r.files().isEmpty()) {
            return fail();
        }
        u.headimg = server.savePicture(r.files().get(0));
        return ok(obj("headimg", u.headimg));
    }

    /** Operator step (the backend's staff did it by hand): settle a certification, power 2 or 3. */
    private Object adminCertify(StubServer.Request r) {
        User u = user(r.get("uid"));
        String power = r.get("power");
        if (u == null || !(power.equals("2") || power.equals("3"))) {
            return fail();
        }
        u.power = power;
        return ok(obj("uid", u.uid, "power", u.power));
    }

    // ---------------------------------------------------------------- §2 works

    /** Publish (no wid) or edit (wid) a work; a new work passes review at once. */
    private Object releaseWork(StubServer.Request r) {
        User u = user(r.get("uid"));
        if (u == null) {
            return fail();
        }
        Work w;
        if (!r.get("wid").isEmpty()) {
            w = work(r.get("wid"));
            if (w == null || !w.uid.equals(u.uid) || !open(w)) {
                return fail();
            }
        } else {
            w = new Work();
            w.uid = u.uid;
            w.created = System.currentTimeMillis();
        }
        if (!positive(r.get("money", w.money)) || r.get("title", w.title).isEmpty()) {
            return fail(); // an edit may leave out fields, but not blank these
        }
        w.type = r.get("type", w.type);
        w.title = r.get("title", w.title);
        w.content = r.get("content", w.content);
        w.money = r.get("money", w.money);
        w.endtime = r.get("endtime", w.endtime);
        w.deadline = r.get("deadline", w.deadline);
        w.cname = r.get("cname", w.cname);
        w.phone = r.get("phone", w.phone);
        w.address = r.get("address", w.address);
        w.place = r.get("place", w.place);
        for (StubServer.Upload f : r.files()) {
            w.pics.add(server.savePicture(f)); // an edit adds its new pictures to the kept ones
        }
        if (w.wid == 0) {
            w.wid = ++workSeq;
            works.put(w.wid, w);
        }
        return ok(workJson(w));
    }

    /** Open works (approved, style 0/1) matching a filter, newest first. */
    private List<Work> openWorks(Predicate<Work> filter) {
        return works.descendingMap().values().stream().filter(Backend::open).filter(filter).toList();
    }

    private Predicate<Work> categoryAndTime(StubServer.Request r) {
        String type = r.get("type");
        int days = 0;
        for (String[] t : TIMES) {
            if (t[0].equals(r.get("time"))) {
                days = Integer.parseInt(t[1]);
            }
        }
        long since = days == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - days * 86_400_000L;
        return w -> (type.isEmpty() || type.equals(ALL) || type.equals(w.type)) && w.created >= since;
    }

    /** {"data":{"res":[...]}}: a page of works by wid cursor (newest first). */
    private Object worksPage(List<Work> ordered, String maxId, boolean wrapInRes) {
        List<Work> page = page(ordered, maxId, w -> w.wid, true);
        if (page == null) {
            return fail();
        }
        List<Map<String, Object>> items = page.stream().map(this::workJson).toList();
        return ok(wrapInRes ? obj("res", items) : items);
    }

    private Object workTimeline() {
        List<Work> open = openWorks(w -> true);
        List<Map<String, Object>> ads = List.of(
                obj("pic", server.placeholderUrl("banner1"), "url", "cate_0"),
                obj("pic", server.placeholderUrl("banner2"), "url", "cate_1"),
                obj("pic", server.placeholderUrl("banner3"), "url", ""));
        List<Map<String, Object>> types = new ArrayList<>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            String name = CATEGORIES[i];
            long n = open.stream().filter(w -> name.equals(ALL) || name.equals(w.type)).count();
            types.add(obj("tid", str(i + 1), "typename", name, "pic", server.placeholderUrl("cat" + (i + 1)),
                    "number", Long.toString(n)));
        }
        List<Map<String, Object>> times = new ArrayList<>();
        for (int i = 0; i < TIMES.length; i++) {
            times.add(obj("id", str(i + 1), "tname", TIMES[i][0], "tnum", TIMES[i][1]));
        }
        List<Map<String, Object>> res = page(open, "", w -> w.wid, true).stream().map(this::workJson).toList();
        return ok(obj("res", res, "ret", ads, "type", types, "time", times));
    }

    private Object workOne(StubServer.Request r) {
        Work w = work(r.get("wid"));
        return w == null ? fail() : ok(List.of(workJson(w)));
    }

    private Object check(StubServer.Request r) {
        Work w = work(r.get("wid"));
        if (w == null) {
            return fail();
        }
        List<Map<String, Object>> person = page(applicationsOf(w), "", a -> a.id, false).stream()
                .map(this::applicationJson).toList();
        return ok(obj("work", List.of(workJson(w)), "person", person));
    }

    private Object checklist(StubServer.Request r) {
        Work w = work(r.get("wid"));
        List<Application> page = w == null ? null : page(applicationsOf(w), r.get("maxId"), a -> a.id, false);
        return page == null ? fail() : ok(page.stream().map(this::applicationJson).toList());
    }

    /** Cancel: only before a receiver is paid for (style 0/1); again on a cancelled work is fine. */
    private Object deleteWork(StubServer.Request r) {
        Work w = work(r.get("wid"));
        if (w == null || !(w.style.equals("0") || w.style.equals("1") || w.style.equals("5"))) {
            return fail();
        }
        w.style = "5";
        applicationsOf(w).forEach(a -> a.receiveStyle = "6");
        return ok();
    }

    private Object receiveMessage(StubServer.Request r) {
        Work w = work(r.get("wid"));
        if (w == null) {
            return fail();
        }
        Application c = chosen(w);
        return ok(obj("res", List.of(workJson(w)), "data", c == null ? List.of() : List.of(applicationJson(c))));
    }

    /** Publisher confirms completion: only after the receiver's re_finish. */
    private Object finish(StubServer.Request r) {
        Work w = work(r.get("wid"));
        Application c = w == null ? null : chosen(w);
        if (c == null || !w.style.equals("2") || !c.receiveStyle.equals("3")) {
            return fail();
        }
        w.style = "3";
        c.receiveStyle = "4";
        return ok();
    }

    /** checkwork (publisher's view) or re_checkwork (receiver's): ndata = the rating that side got. */
    private Object checkwork(StubServer.Request r, boolean publisherSide) {
        Work w = work(r.get("wid"));
        if (w == null) {
            return fail();
        }
        Map<String, Object> ndata = obj("content", "", "assess", "0");
        for (Evaluation e : evaluations) {
            if (e.wid() == w.wid && e.byPublisher() != publisherSide) {
                ndata = obj("content", e.content(), "assess", e.assess());
            }
        }
        Map<String, Object> data = obj("res", List.of(workJson(w)), "ndata", ndata);
        if (publisherSide) {
            Application c = chosen(w);
            data.put("person", c == null ? List.of() : List.of(applicationJson(c)));
        }
        return ok(data);
    }

    /** All works of a user, any style, newest first; always the wrapped {"status","data"} form. */
    private Object personWork(StubServer.Request r) {
        String uid = r.get("userId");
        List<Work> mine = works.descendingMap().values().stream().filter(w -> w.uid.equals(uid)).toList();
        return worksPage(mine, r.get("maxId"), false);
    }

    // ---------------------------------------------------------------- §3 receiving

    /** Apply with a quote: certified (power 2) non-owners, once per work, while it is open. */
    private Object receiveWork(StubServer.Request r) {
        User u = user(r.get("uid"));
        Work w = work(r.get("wid"));
        if (u == null || w == null || !open(w) || w.uid.equals(u.uid) || !u.power.equals("2")
                || !positive(r.get("money"))
                || applicationsOf(w).stream().anyMatch(a -> a.rid.equals(u.uid))) {
            return fail();
        }
        Application a = new Application();
        a.id = ++applicationSeq;
        a.wid = w.wid;
        a.rid = u.uid;
        a.money = r.get("money");
        a.text = r.get("text");
        a.created = System.currentTimeMillis();
        applications.put(a.id, a);
        w.style = "1";
        return ok();
    }

    /** My applications, newest first; each row is the work (publisher's uid/name/avatar, reward). */
    private Object receivePeople(StubServer.Request r) {
        String uid = r.get("uid");
        List<Application> mine = applications.descendingMap().values().stream()
                .filter(a -> a.rid.equals(uid)).toList();
        List<Application> page = page(mine, r.get("maxId"), a -> a.id, true);
        if (page == null) {
            return fail();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Application a : page) {
            Map<String, Object> row = workJson(works.get(a.wid));
            row.put("id", str(a.id));
            row.put("rid", a.rid);
            row.put("text", a.text);
            row.put("createtime", time(a.created));
            row.put("receive_style", a.receiveStyle);
            rows.add(row);
        }
        return ok(rows);
    }

    private Application applicationOf(Work w, String rid) {
        return w == null ? null : applicationsOf(w).stream().filter(a -> a.rid.equals(rid)).findFirst().orElse(null);
    }

    private Object reWorkDetail(StubServer.Request r) {
        Work w = work(r.get("wid"));
        Application a = applicationOf(w, r.get("rid"));
        return a == null ? fail() : ok(obj("res", List.of(workJson(w)), "data", applicationJson(a)));
    }

    /** Receiver says "done": only the paid-for receiver, from receive_style 1. */
    private Object reFinish(StubServer.Request r) {
        Work w = work(r.get("wid"));
        Application c = w == null ? null : chosen(w);
        if (c == null || !c.rid.equals(r.get("rid")) || !c.receiveStyle.equals("1")) {
            return fail();
        }
        c.receiveStyle = "3";
        return ok();
    }

    // ---------------------------------------------------------------- §4 collections

    private Object collect(StubServer.Request r, boolean add) {
        User u = user(r.get("uid"));
        Work w = work(r.get("wid"));
        if (u == null || w == null) {
            return fail();
        }
        String key = u.uid + "/" + w.wid;
        if (add && !collected.contains(key)) {
            collected.add(key);
            collectionSeq.put(key, ++collectSeqCounter);
        } else if (!add) {
            collected.remove(key);
        }
        return ok();
    }

    /** Collected works, last collected first, as one inner array; cursor = last row's wid. */
    private Object getCollection(StubServer.Request r) {
        String uid = r.get("uid");
        List<String> keys = collected.stream().filter(k -> k.startsWith(uid + "/"))
                .sorted(Comparator.comparingLong(collectionSeq::get).reversed()).toList();
        String cursor = r.get("maxId");
        if (!cursor.isEmpty()) {
            Long seq = collectionSeq.get(uid + "/" + cursor);
            if (seq == null) {
                return fail();
            }
            cursor = Long.toString(seq);
        }
        List<String> page = page(keys, cursor, collectionSeq::get, true);
        if (page == null) {
            return fail();
        }
        List<Map<String, Object>> items = page.stream()
                .map(k -> workJson(works.get(Integer.parseInt(k.substring(k.indexOf('/') + 1))))).toList();
        return ok(List.of(items));
    }

    // ---------------------------------------------------------------- §5 evaluations

    /** bill: publisher rates the receiver (style 3 -> 4); receive: receiver rates the publisher (4 -> 5). */
    private Object evaluate(StubServer.Request r, boolean byPublisher) {
        Work w = work(r.get("wid"));
        Application c = w == null ? null : chosen(w);
        int assess = num(r.get("assess"));
        if (c == null || assess < 0 || assess > 5) {
            return fail();
        }
        String rid = r.get("rid");
        if (byPublisher) {
            if (!w.uid.equals(r.get("uid")) || !w.style.equals("3") || !(rid.isEmpty() || rid.equals(c.rid))) {
                return fail();
            }
            w.style = "4";
        } else {
            if (!c.rid.equals(r.get("uid")) || !c.receiveStyle.equals("4") || !(rid.isEmpty() || rid.equals(w.uid))) {
                return fail();
            }
            c.receiveStyle = "5";
        }
        evaluations.add(new Evaluation(w.wid, r.get("uid"), byPublisher ? c.rid : w.uid,
                r.get("content"), str(assess), byPublisher));
        return ok();
    }

    /** Counts without suffix: ratings received as publisher; with "2": as receiver. */
    private Object getBill(StubServer.Request r) {
        User u = user(r.get("uid"));
        if (u == null) {
            return fail();
        }
        Map<String, Object> data = obj("resume", u.resume);
        String[] names = {"fivenum", "fournum", "threenum", "twonum"};
        for (int pass = 0; pass < 2; pass++) {
            boolean asReceiver = pass == 1;
            for (int i = 0; i < names.length; i++) {
                String stars = str(5 - i);
                long n = evaluations.stream().filter(e -> e.target().equals(u.uid)
                        && e.byPublisher() == asReceiver && e.assess().equals(stars)).count();
                data.put(names[i] + (asReceiver ? "2" : ""), Long.toString(n));
            }
        }
        data.put("certificate", pics(u.certificate));
        return ok(data);
    }

    // ---------------------------------------------------------------- §6 payments

    /** Pay records of a user, newest first; no page = page 0, page=N = the (N+1)th page. */
    private Object payRecord(StubServer.Request r) {
        String uid = r.get("id");
        int page = r.get("page").isEmpty() ? 0 : num(r.get("page"));
        List<PayRecord> mine = new ArrayList<>(payRecords.stream().filter(p -> p.uid().equals(uid)).toList());
        java.util.Collections.reverse(mine);
        if (page < 0 || page > 0 && page * PAGE >= mine.size()) {
            return fail();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (PayRecord p : mine.subList(page * PAGE, Math.min(mine.size(), (page + 1) * PAGE))) {
            User other = user(p.other());
            rows.add(obj("pid", str(p.pid()), "wid", str(p.wid()), "amount", p.amount(), "order_no", p.orderNo(),
                    "channel", p.channel(), "createtime", time(p.created()), "type", p.type(), "uid", p.other(),
                    "person", List.of(obj("uid", other.uid, "uname", other.uname, "headimg", other.headimg))));
        }
        return ok(rows);
    }

    private static String text(Object v) {
        if (v instanceof Double d && d == Math.rint(d) && !d.isInfinite()) {
            return Long.toString(d.longValue());
        }
        return v == null ? "" : v.toString().trim();
    }

    /**
     * The Ping++ charge URL: the bill handed to it (JSON body: order_no, amount in fen, channel,
     * extras {wid, rid, uid}) counts as paid: the receiver rid gets the work of publisher uid.
     */
    private Object charge(StubServer.Request r) {
        if (!(r.json() instanceof Map<?, ?> bill)) {
            return fail();
        }
        Object extras = bill.get("extras");
        if (extras instanceof String s && s.trim().startsWith("{")) {
            extras = Json.parse(s);
        }
        if (!(extras instanceof Map<?, ?> ex)) {
            return fail();
        }
        String orderNo = text(bill.get("order_no"));
        String channel = text(bill.get("channel")).isEmpty() ? "alipay" : text(bill.get("channel"));
        Work w = work(text(ex.get("wid")));
        String rid = text(ex.get("rid"));
        String uid = text(ex.get("uid"));
        Application a = applicationOf(w, rid);
        if (a == null || !w.uid.equals(uid) || !open(w) || !a.receiveStyle.equals("0")) {
            return fail();
        }
        String amount;
        try {
            long fen = Math.round(Double.parseDouble(text(bill.get("amount"))));
            amount = BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            amount = a.money; // no amount in the bill: the applicant's quote
        }
        if (orderNo.isEmpty()) {
            orderNo = uid + System.currentTimeMillis();
        }
        w.style = "2";
        w.chosen = a.id;
        for (Application other : applicationsOf(w)) {
            other.receiveStyle = other == a ? "1" : "2";
        }
        long now = System.currentTimeMillis();
        payRecords.add(new PayRecord(++paySeq, w.wid, uid, rid, amount, orderNo, channel, "-1", now));
        payRecords.add(new PayRecord(++paySeq, w.wid, rid, uid, amount, orderNo, channel, "1", now));
        return ok();
    }

    // ---------------------------------------------------------------- §7 certificates

    /** Apply for receiver certification: name, ID number, three pictures; power -> "1". */
    private Object person(StubServer.Request r) {
        User u = user(r.get("uid"));
        if (u == null || u.power.equals("2") || r.get("realname").isEmpty() || r.get("IDnumber").isEmpty()
                || r.files().size() < 3) {
            return fail();
        }
        u.realname = r.get("realname");
        u.idNumber = r.get("IDnumber");
        u.idPics = new ArrayList<>();
        for (StubServer.Upload f : r.files()) {
            u.idPics.add(server.savePicture(f));
        }
        u.power = "1";
        return ok();
    }

    private Object updateCertificate(StubServer.Request r) {
        User u = user(r.get("uid"));
        if (u == null || r.files().isEmpty()) {
            return fail();
        }
        for (StubServer.Upload f : r.files()) {
            u.certificate.add(server.savePicture(f));
        }
        return ok(obj("pics", pics(u.certificate)));
    }

    private Object deleteCertificate(StubServer.Request r) {
        User u = user(r.get("uid"));
        return u != null && u.certificate.remove(r.get("url")) ? ok() : fail();
    }

    // ---------------------------------------------------------------- §8 reports and opinions

    private Object report(StubServer.Request r) {
        if (user(r.get("rid")) == null || work(r.get("wid")) == null || r.get("content").isEmpty()) {
            return fail();
        }
        reports.add(obj("rid", r.get("rid"), "oid", r.get("oid"), "wid", r.get("wid"),
                "content", r.get("content"), "createtime", time(System.currentTimeMillis())));
        return ok();
    }

    private Object opinion(StubServer.Request r) {
        if (r.get("content").isEmpty()) {
            return fail();
        }
        opinions.add(obj("uid", r.get("uid"), "content", r.get("content"),
                "createtime", time(System.currentTimeMillis())));
        return ok();
    }
}
