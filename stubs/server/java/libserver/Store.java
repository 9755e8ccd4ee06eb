// Stand-in library web API (stubs/server): the service's state and rules. The catalogue (libraries,
// unions, login methods, accounts, categories, books, themes, announcements, version config, terms)
// comes from the plain seed file stubs/server/seed.txt; logins, loans, reservations, favourites,
// lending history, devices, licence keys, sync records and reading statistics are kept here, and
// every reply is computed from them. JDK only.
package libserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the service's state and answers its requests: the constructor reads pipe-separated
 * key=value seed lines into catalogue maps, and the methods keep sessions, loans, reservations,
 * favourites, history and sync records in memory. Sessions carry HMAC-signed tokens that last
 * thirty days, and requests are matched to them through cookies named 2Bum2Tk_ plus the library
 * uid. The loan methods call sweep first, which ends overdue loans and drops holds that have
 * lapsed. promote then holds each freed copy for the oldest waiting reservation for 48 hours. A
 * holding library's free count is its copies minus its non-point loans and held reservations, so
 * point loans do not use up copies and instead spend the account's yearly points and the library's
 * pool.
 */
final class Store {
    static final long HOUR = 3600_000L;

    /** One seed record: its key=value fields. */
    static class Rec {
        final Map<String, String> f = new LinkedHashMap<>();
        String get(String k) { return f.getOrDefault(k, ""); }
        int num(String k) {
            try { return Integer.parseInt(get(k).trim()); } catch (NumberFormatException e) { return 0; }
        }
    }

    static final class Book extends Rec {
        int lendCount;
        int iid() { return num("iid"); }
        /** Copies per library, from "libs=lib:n,lib:n". */
        int copies(String lib) {
            for (String p : get("libs").split(","))
                if (p.startsWith(lib + ":")) return Integer.parseInt(p.substring(lib.length() + 1).trim());
            return 0;
        }
        List<String> formats() { return get("pdfiid").isEmpty() ? List.of("EPUB") : List.of("EPUB", "PDF"); }
    }

    static final class Library extends Rec {
        final List<Rec> auths = new ArrayList<>();
        final List<String> members = new ArrayList<>();
        int poolUsed;
        boolean isUnion() { return "Y".equals(get("unity")); }
    }

    static final class Account extends Rec {
        final Set<String> devices = new HashSet<>();
        final Map<Integer, Integer> pointsUsed = new HashMap<>(); // year -> points
    }

    static final class Session {
        String token, lib, account, uuid;
        long outDate; // seconds
    }

    static final class Loan {
        int lid, costpoint, renew;
        String lib, holdLib, account, sort, isp;
        Book book;
        long created, notBefore, notAfter;
        final Map<String, String> keys = new HashMap<>(); // uuid|format iid -> content key
    }

    static final class Reservation {
        String lib, holdLib, account, sort;
        Book book;
        long bookingTime, heldUntil; // heldUntil 0 = still waiting for a copy
    }

    static final class Favourite {
        String lib, account;
        Book book;
        long added;
    }

    static final class History {
        String lib, holdLib, account, sort;
        Book book;
        long lendDate;
        int point;
    }

    static final class SyncRec {
        String sId, owner, itemsId, type, start, end, bookCont, userCont, appTs;
        long lastUpdate; // seconds
        boolean disabled;
    }

    /** A business reply: status (200 = success), message, data. */
    static final class Reply {
        final int status;
        final String msg;
        final Object data;
        Reply(int status, String msg, Object data) { this.status = status; this.msg = msg; this.data = data; }
        static Reply ok(Object data) { return new Reply(200, "OK", data); }
        static Reply err(int status, String msg) { return new Reply(status, msg, null); }
    }

    final Rec config = new Rec(), terms = new Rec();
    final Map<String, Library> libraries = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>(); // lib|account
    final Map<Integer, Rec> categories = new LinkedHashMap<>(); // cid (B, M)
    final Map<Integer, Rec> subcategories = new LinkedHashMap<>();
    final Map<Integer, Rec> magazines = new LinkedHashMap<>(), newspapers = new LinkedHashMap<>();
    final Map<Integer, Book> books = new LinkedHashMap<>(); // by EPUB item id
    final Map<Integer, Rec> themes = new LinkedHashMap<>(), tags = new LinkedHashMap<>();
    final List<Rec> announcements = new ArrayList<>();

    final Map<String, Session> sessions = new HashMap<>();
    final List<Loan> loans = new ArrayList<>();
    final List<Reservation> reservations = new ArrayList<>();
    final List<Favourite> favourites = new ArrayList<>();
    final List<History> history = new ArrayList<>();
    final Map<String, SyncRec> syncRecs = new LinkedHashMap<>();
    final List<Map<String, String>> readStats = new ArrayList<>();
    final List<String> outbox = new ArrayList<>(); // mails the service sent (password reset)
    private final byte[] tokenSecret = Drm.newContentKey().getBytes(StandardCharsets.UTF_8);
    private int nextLid = 1001, nextSid = 1;

    Store(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            String kind = parts[0].trim();
            Rec r = kind.equals("book") ? new Book() : kind.equals("library") ? new Library()
                    : kind.equals("account") ? new Account() : new Rec();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) r.f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            switch (kind) {
                case "config": config.f.putAll(r.f); break;
                case "terms": terms.f.putAll(r.f); break;
                case "library": libraries.put(r.get("uid"), (Library) r); break;
                case "union": libraries.get(r.get("uid")).members.addAll(List.of(r.get("members").split(","))); break;
                case "auth": libraries.get(r.get("lib")).auths.add(r); break;
                case "account": accounts.put(r.get("lib") + "|" + r.get("account"), (Account) r); break;
                case "category": categories.put(r.num("cid"), r); break;
                case "subcategory": subcategories.put(r.num("subcid"), r); break;
                case "magazine": magazines.put(r.num("fid"), r); break;
                case "newspaper": newspapers.put(r.num("fid"), r); break;
                case "book": books.put(r.num("iid"), (Book) r); break;
                case "theme": themes.put(r.num("themeid"), r); break;
                case "tag": tags.put(r.num("tagid"), r); break;
                case "announcement": announcements.add(r); break;
                default: throw new IOException("seed: unknown kind " + kind);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    private static long now() { return System.currentTimeMillis(); }

    private static int year(long ms) {
        return Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(new Date(ms)));
    }

    /** The libraries whose copies a library uid lends: a union's members, else itself. */
    List<String> holding(String uid) {
        Library l = libraries.get(uid);
        if (l == null) return List.of();
        return l.isUnion() ? l.members : List.of(uid);
    }

    boolean visible(Book b, String uid) {
        for (String h : holding(uid)) if (b.copies(h) > 0) return true;
        return false;
    }

    List<Book> catalogue(String uid, Predicate<Book> p) {
        List<Book> l = new ArrayList<>();
        for (Book b : books.values()) if (visible(b, uid) && p.test(b)) l.add(b);
        return l;
    }

    Book bookByFormatIid(int iid) {
        for (Book b : books.values()) if (b.iid() == iid || (!b.get("pdfiid").isEmpty() && b.num("pdfiid") == iid)) return b;
        return null;
    }

    static <T> List<T> page(List<T> all, int amount, int page) {
        if (amount <= 0) return all;
        int from = Math.max(0, (Math.max(page, 1) - 1) * amount);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + amount)));
    }

    String cover(Book b) { return "https://books.example/img/cover/" + b.iid() + ".png"; }

    String categoryName(Book b) {
        Rec c = categories.get(b.num("cid"));
        if (c != null) return c.get("name");
        Rec n = newspapers.get(b.num("fid"));
        return n != null ? n.get("name") : "";
    }

    String subcategoryName(Book b) {
        if (b.get("sort").equals("M")) {
            Rec m = magazines.get(b.num("fid"));
            return m != null ? m.get("name") : "";
        }
        Rec s = subcategories.get(b.num("subcid"));
        return s != null ? s.get("name") : "";
    }

    Map<String, Object> bookJson(Book b) {
        return Json.obj("bookname", b.get("name"), "cover", cover(b), "bookid", b.num("bookid"), "itemsid", b.iid(),
                "auth", b.get("auth"), "translator", b.get("translator"), "publisher", b.get("publisher"),
                "sort", b.get("sort"), "format", b.formats(), "issueNo", b.get("issue"));
    }

    List<Object> bookList(List<Book> l) {
        List<Object> out = Json.list();
        for (Book b : l) out.add(bookJson(b));
        return out;
    }

    int hours(Library l, String sort, boolean point) {
        switch (sort) {
            case "M": return l.num(point ? "pmagtime" : "magtime");
            case "N": return l.num(point ? "ppapertime" : "papertime");
            case "F": return 24;
            default: return l.num(point ? "pbooktime" : "booktime");
        }
    }

    // ------------------------------------------------------------------ sessions

    private String newToken(String lib, String account, long outDate) {
        Base64.Encoder enc = Base64.getEncoder().withoutPadding();
        String head = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = enc.encodeToString(Json.write(Json.obj("uid", lib, "id", account, "outDate", outDate, "n", nextSid++))
                .getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenSecret, "HmacSHA256"));
            byte[] sig = mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8));
            return head + "." + body + "." + enc.encodeToString(sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Session openSession(String lib, String account, String uuid) {
        Session s = new Session();
        s.lib = lib;
        s.account = account;
        s.uuid = uuid;
        s.outDate = now() / 1000 + 30L * 24 * 3600;
        s.token = newToken(lib, account, s.outDate);
        sessions.put(s.token, s);
        accounts.get(lib + "|" + account).devices.add(uuid);
        return s;
    }

    synchronized Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.outDate * 1000 <= now()) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /** The session a request holds for library uid (and account, when given), from its cookies. */
    synchronized Session sessionFor(Map<String, String> cookies, String uid, String account) {
        Session best = null;
        for (Map.Entry<String, String> c : cookies.entrySet()) {
            Session s = session(c.getValue());
            if (s == null || (account != null && !s.account.equals(account))) continue;
            if (s.lib.equals(uid) && c.getKey().equals("2Bum2Tk_" + uid)) return s;
            if (s.lib.equals(uid) || best == null) best = s;
        }
        return best != null && (uid == null || best.lib.equals(uid)) ? best : null;
    }

    /** The live session of each library cookie "2Bum2Tk_<uid>" of a request; the dead ones' uids go to logout. */
    synchronized Map<String, Session> librarySessions(Map<String, String> cookies, List<Object> logout) {
        Map<String, Session> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> c : cookies.entrySet()) {
            if (!c.getKey().startsWith("2Bum2Tk_")) continue;
            String uid = c.getKey().substring(8);
            Session s = session(c.getValue());
            if (s != null && s.lib.equals(uid)) m.put(uid, s);
            else logout.add(uid);
        }
        return m;
    }

    // ------------------------------------------------------------------ accounts

    synchronized Object[] login(String uid, int authId, String account, String pw, String uuid) {
        Library l = libraries.get(uid);
        if (l == null) return new Object[]{Reply.err(404, "查無此圖書館"), null};
        Rec auth = null;
        for (Rec a : l.auths) if (a.num("authId") == authId) auth = a;
        if (auth == null || !auth.get("type").equals("D")) return new Object[]{Reply.err(400, "不支援的登入方式"), null};
        Account a = accounts.get(uid + "|" + account);
        if (a == null || !a.get("pw").equals(pw)) return new Object[]{Reply.err(401, "帳號或密碼錯誤"), null};
        if (uuid == null || uuid.isEmpty()) return new Object[]{Reply.err(400, "缺少裝置識別碼"), null};
        Session s = openSession(uid, account, uuid);
        return new Object[]{Reply.ok(Json.obj("token", s.token, "displayID", a.get("name"))), s};
    }

    /** OAuth: the library and account that a login form names, or null. */
    synchronized Account oauthAccount(String uid, int authId, String account, String pw) {
        Library l = libraries.get(uid);
        if (l == null) return null;
        boolean oauth = false;
        for (Rec a : l.auths) if (a.num("authId") == authId && a.get("type").equals("O")) oauth = true;
        Account a = accounts.get(uid + "|" + account);
        return oauth && a != null && a.get("pw").equals(pw) ? a : null;
    }

    synchronized Reply findPassword(String uid, String account) {
        Account a = accounts.get(uid + "|" + account);
        if (a == null) return Reply.err(404, "查無此帳號");
        String mail = a.get("email");
        if (mail.isEmpty()) return Reply.err(403, "此帳號未設定電子郵件，請洽圖書館");
        outbox.add(mail + ": 密碼重設通知 (" + libraries.get(uid).get("name") + ")");
        return new Reply(200, "密碼重設信已寄至 " + mail.charAt(0) + "***" + mail.substring(mail.indexOf('@')), null);
    }

    synchronized Reply updateUser(Session s, String uid, String account, String pw, String newpw, String mail) {
        if (s == null || !s.lib.equals(uid) || !s.account.equals(account)) return Reply.err(500, "登入逾時，請重新登入");
        Account a = accounts.get(uid + "|" + account);
        // The logged-in session is enough for the e-mail; a new password needs the old one.
        if (!newpw.isEmpty() && !a.get("pw").equals(pw)) return Reply.err(401, "密碼錯誤");
        if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.err(400, "電子郵件格式錯誤");
        if (!newpw.isEmpty()) a.f.put("pw", newpw);
        if (!mail.isEmpty()) a.f.put("email", mail);
        return new Reply(200, "資料已更新", null);
    }

    synchronized Reply devices(String action, Map<String, String> cookies, Map<String, String> form) {
        String uuid = form.getOrDefault("uuid", "");
        List<Object> checks = Json.list(), logout = Json.list();
        if (action.equals("check")) {
            librarySessions(cookies, logout).forEach((uid, s) -> checks.add(Json.obj("uid", uid,
                    "registered", accounts.get(s.lib + "|" + s.account).devices.contains(uuid) ? "Y" : "N")));
            return Reply.ok(Json.obj("checkData", checks, "logoutList", logout));
        }
        String[] uids = form.getOrDefault("uid", "").split(","), accts = form.getOrDefault("account", "").split(",");
        if (action.equals("register")) {
            // adds the device to each listed account that the request holds a live session of
            Map<String, Session> live = librarySessions(cookies, logout);
            for (int i = 0; i < uids.length && i < accts.length; i++) {
                Session s = live.get(uids[i]);
                if (s == null || !s.account.equals(accts[i])) continue;
                accounts.get(uids[i] + "|" + accts[i]).devices.add(uuid);
                checks.add(Json.obj("uid", uids[i], "registered", "Y"));
            }
            return Reply.ok(Json.obj("checkData", checks, "logoutList", logout));
        }
        // any other action takes the device off the listed accounts and ends their sessions there
        for (int i = 0; i < uids.length && i < accts.length; i++) {
            Account a = accounts.get(uids[i] + "|" + accts[i]);
            if (a == null) continue;
            a.devices.remove(uuid);
            String uid = uids[i], acct = accts[i];
            sessions.values().removeIf(s -> s.lib.equals(uid) && s.account.equals(acct) && s.uuid.equals(uuid));
            logout.add(uid);
        }
        return Reply.ok(Json.obj("logoutList", logout));
    }

    // ------------------------------------------------------------------ loans

    /** Returns loans past their end and passes held copies on; run before every loan rule. */
    synchronized void sweep() {
        long t = now();
        for (Loan l : new ArrayList<>(loans)) if (l.notAfter <= t) endLoan(l);
        for (Reservation r : new ArrayList<>(reservations))
            if (r.heldUntil > 0 && r.heldUntil <= t) {
                reservations.remove(r);
                promote(r.holdLib, r.book);
            }
    }

    private void endLoan(Loan l) {
        loans.remove(l);
        if (!"Y".equals(l.isp)) promote(l.holdLib, l.book);
    }

    /** Free copies go to the earliest waiting reservations, held for two days. */
    private void promote(String holdLib, Book b) {
        while (quota(holdLib, b) > 0) {
            Reservation next = null;
            for (Reservation r : reservations)
                if (r.heldUntil == 0 && r.holdLib.equals(holdLib) && r.book == b && (next == null || r.bookingTime < next.bookingTime))
                    next = r;
            if (next == null) return;
            next.heldUntil = now() + 48 * HOUR;
        }
    }

    int quota(String holdLib, Book b) {
        int q = b.copies(holdLib);
        for (Loan l : loans) if (l.book == b && l.holdLib.equals(holdLib) && !"Y".equals(l.isp)) q--;
        for (Reservation r : reservations) if (r.book == b && r.holdLib.equals(holdLib) && r.heldUntil > 0) q--;
        return q;
    }

    int pointsLeft(Library lib, Account a) {
        return lib.num("point") - a.pointsUsed.getOrDefault(year(now()), 0);
    }

    synchronized Reply quotaData(String uid, String sort, int iid) {
        sweep();
        Book b = books.get(iid);
        if (b == null) return Reply.err(404, "查無此書");
        List<Object> rows = Json.list();
        for (String h : holding(uid)) {
            Library hl = libraries.get(h);
            if (b.copies(h) <= 0) continue;
            int res = 0;
            for (Reservation r : reservations) if (r.book == b && r.holdLib.equals(h)) res++;
            boolean pts = "Y".equals(hl.get("pointright"));
            rows.add(Json.obj("uid", h, "libname", hl.get("name"), "quota", quota(h, b), "lendnum", hl.num("lendnum"),
                    "lendtime", hours(hl, sort, false), "reservation", hl.num("bookres") - res,
                    "costpoint", pts ? b.num("costpoint") : 0, "plendtime", pts ? hours(hl, sort, true) : 0,
                    "libpoint", pts ? hl.num("pool") - hl.poolUsed : 0, "expiredate", hl.get("expiredate")));
        }
        return Reply.ok(Json.obj("detailData", rows));
    }

    synchronized Reply policy(String uid, String account, Session s) {
        Library l = libraries.get(uid);
        if (l == null) return Reply.err(404, "查無此圖書館");
        List<Object> rows = Json.list();
        for (String h : l.isUnion() ? l.members : List.of(uid)) {
            Library p = libraries.get(h);
            rows.add(Json.obj("uid", h, "libname", p.get("name"), "collectionright", "Y", "lendnum", p.num("lendnum"),
                    "booklimittime", p.num("booktime"), "maglimittime", p.num("magtime"), "paperlimittime", p.num("papertime"),
                    "reservation", p.num("reservation"), "pointright", p.get("pointright"), "point", p.num("point"),
                    "bookpointlimittime", p.num("pbooktime"), "magpointlimittime", p.num("pmagtime"),
                    "paperpointlimittime", p.num("ppapertime")));
        }
        int used = 0, res = 0, pts = 0;
        if (account != null && s != null && s.lib.equals(uid) && s.account.equals(account)) {
            sweep();
            for (Loan n : loans) if (n.lib.equals(uid) && n.account.equals(account)) used++;
            for (Reservation r : reservations) if (r.lib.equals(uid) && r.account.equals(account)) res++;
            pts = accounts.get(uid + "|" + account).pointsUsed.getOrDefault(year(now()), 0);
        }
        return Reply.ok(Json.obj("policydata", rows, "userpolicydata", Json.obj("usedcount", used, "usedpoint", pts, "reservationnow", res)));
    }

    private static boolean owns(Session s, String uid, String account) {
        return s != null && s.lib.equals(uid) && s.account.equals(account);
    }

    synchronized Reply lendOut(Session s, String uid, String account, String holdLib, int iid, boolean point, String sort) {
        if (!owns(s, uid, account)) return Reply.err(500, "登入逾時，請重新登入");
        sweep();
        Book b = books.get(iid);
        Library hl = libraries.get(holdLib);
        if (b == null || hl == null || !holding(uid).contains(holdLib) || b.copies(holdLib) <= 0)
            return Reply.err(404, "本館無此館藏");
        Library lib = libraries.get(uid);
        Account a = accounts.get(uid + "|" + account);
        int mine = 0;
        for (Loan l : loans) {
            if (l.lib.equals(uid) && l.account.equals(account)) mine++;
            if (l.book == b && l.account.equals(account) && l.lib.equals(uid)) return Reply.err(409, "您已借閱此書");
        }
        if (mine >= lib.num("lendnum")) return Reply.err(410, "已達借閱上限");
        Reservation held = null;
        for (Reservation r : reservations)
            if (r.book == b && r.account.equals(account) && r.lib.equals(uid) && r.holdLib.equals(holdLib) && r.heldUntil > 0) held = r;
        int cost = 0;
        if (point) {
            if (!"Y".equals(hl.get("pointright"))) return Reply.err(403, "本館未提供點數借閱");
            cost = b.num("costpoint");
            if (cost > pointsLeft(hl, a) || cost > hl.num("pool") - hl.poolUsed) return Reply.err(411, "點數不足");
        } else if (held == null && quota(holdLib, b) <= 0) {
            return Reply.err(409, "館藏已全部借出");
        }
        if (held != null) reservations.remove(held);
        Loan l = new Loan();
        l.lid = nextLid++;
        l.lib = uid;
        l.holdLib = holdLib;
        l.account = account;
        l.sort = sort.isEmpty() ? b.get("sort") : sort;
        l.isp = point ? "Y" : "N";
        l.book = b;
        l.costpoint = cost;
        l.created = l.notBefore = now();
        l.notAfter = l.notBefore + hours(hl, l.sort, point) * HOUR;
        loans.add(l);
        if (point) {
            a.pointsUsed.merge(year(now()), cost, Integer::sum);
            hl.poolUsed += cost;
        }
        b.lendCount++;
        History h = new History();
        h.lib = uid;
        h.holdLib = holdLib;
        h.account = account;
        h.sort = l.sort;
        h.book = b;
        h.lendDate = l.created;
        h.point = cost;
        history.add(h);
        return new Reply(200, "借閱成功，到期日 " + date(l.notAfter), null);
    }

    private Loan findLoan(String uid, String account, int iid) {
        for (Loan l : loans) if (l.lib.equals(uid) && l.account.equals(account) && l.book.iid() == iid) return l;
        return null;
    }

    synchronized Reply returnBook(Session s, String uid, String account, int iid) {
        if (!owns(s, uid, account)) return Reply.err(500, "登入逾時，請重新登入");
        sweep();
        Loan l = findLoan(uid, account, iid);
        if (l == null) return Reply.err(404, "查無此借閱紀錄");
        endLoan(l);
        return new Reply(200, "已歸還", null);
    }

    synchronized Reply renew(Session s, String uid, String account, int lid, int iid) {
        if (!owns(s, uid, account)) return Reply.err(500, "登入逾時，請重新登入");
        sweep();
        Loan l = null;
        for (Loan n : loans) if (n.lid == lid && n.lib.equals(uid) && n.account.equals(account) && n.book.iid() == iid) l = n;
        if (l == null) return Reply.err(404, "查無此借閱紀錄");
        Library hl = libraries.get(l.holdLib);
        if (l.renew >= hl.num("renewlimit")) return Reply.err(403, "已達續借次數上限");
        for (Reservation r : reservations)
            if (r.book == l.book && r.holdLib.equals(l.holdLib)) return Reply.err(403, "此書已有讀者預約，無法續借");
        boolean point = "Y".equals(l.isp);
        if (point) {
            Account a = accounts.get(uid + "|" + account);
            int cost = l.book.num("costpoint");
            if (cost > pointsLeft(hl, a) || cost > hl.num("pool") - hl.poolUsed) return Reply.err(411, "點數不足");
            a.pointsUsed.merge(year(now()), cost, Integer::sum);
            hl.poolUsed += cost;
            l.costpoint += cost;
        }
        l.notAfter = Math.max(l.notAfter, now()) + hours(hl, l.sort, point) * HOUR;
        l.renew++;
        return new Reply(200, "續借成功", Json.obj("notafter", date(l.notAfter), "notafter_ts", l.notAfter));
    }

    synchronized Reply reserve(Session s, String uid, String account, String holdLib, int iid, String sort) {
        if (!owns(s, uid, account)) return Reply.err(500, "登入逾時，請重新登入");
        sweep();
        Book b = books.get(iid);
        if (b == null || !holding(uid).contains(holdLib) || b.copies(holdLib) <= 0) return Reply.err(404, "本館無此館藏");
        if (accounts.get(uid + "|" + account).get("email").isEmpty()) return Reply.err(410, "請先設定電子郵件");
        int mine = 0, forBook = 0;
        for (Reservation r : reservations) {
            if (r.lib.equals(uid) && r.account.equals(account)) {
                mine++;
                if (r.book == b) return Reply.err(201, "您已預約此書");
            }
            if (r.book == b && r.holdLib.equals(holdLib)) forBook++;
        }
        if (findLoan(uid, account, iid) != null) return Reply.err(412, "您已借閱此書");
        if (quota(holdLib, b) > 0) return Reply.err(412, "尚有館藏可借閱，請直接借閱");
        if (mine >= libraries.get(uid).num("reservation")) return Reply.err(408, "已達預約上限");
        if (forBook >= libraries.get(holdLib).num("bookres")) return Reply.err(409, "此書預約人數已滿");
        Reservation r = new Reservation();
        r.lib = uid;
        r.holdLib = holdLib;
        r.account = account;
        r.sort = sort.isEmpty() ? b.get("sort") : sort;
        r.book = b;
        r.bookingTime = now();
        reservations.add(r);
        return new Reply(200, "預約成功，順位 " + (forBook + 1), null);
    }

    synchronized Reply cancelReservation(Session s, String uid, String account, int iid) {
        if (!owns(s, uid, account)) return Reply.err(500, "登入逾時，請重新登入");
        sweep();
        for (Reservation r : reservations)
            if (r.lib.equals(uid) && r.account.equals(account) && r.book.iid() == iid) {
                reservations.remove(r);
                if (r.heldUntil > 0) promote(r.holdLib, r.book);
                return new Reply(200, "已取消預約", null);
            }
        return Reply.err(404, "查無此預約");
    }

    // ------------------------------------------------------------------ favourites, user data, history

    synchronized Reply addFavourite(Session s, String uid, String account, int iid) {
        if (!owns(s, uid, account)) return Reply.err(500, "登入逾時，請重新登入");
        Book b = books.get(iid);
        if (b == null) return Reply.err(404, "查無此書");
        int n = 0;
        for (Favourite f : favourites)
            if (f.lib.equals(uid) && f.account.equals(account)) {
                if (f.book == b) return Reply.err(202, "已在收藏清單中");
                n++;
            }
        if (n >= libraries.get(uid).num("favlimit")) return Reply.err(407, "已達收藏上限");
        Favourite f = new Favourite();
        f.lib = uid;
        f.account = account;
        f.book = b;
        f.added = now();
        favourites.add(f);
        return new Reply(200, "已加入收藏", null);
    }

    synchronized Reply removeFavourite(Session s, String uid, String account, int iid) {
        if (!owns(s, uid, account)) return Reply.err(500, "登入逾時，請重新登入");
        boolean removed = favourites.removeIf(f -> f.lib.equals(uid) && f.account.equals(account) && f.book.iid() == iid);
        return removed ? new Reply(200, "已移除收藏", null) : Reply.err(404, "收藏中無此書");
    }

    private List<Object> favouriteBooks(String uid, String account) {
        List<Favourite> l = new ArrayList<>();
        for (Favourite f : favourites) if (f.lib.equals(uid) && f.account.equals(account)) l.add(f);
        l.sort(Comparator.comparingLong((Favourite f) -> f.added).reversed());
        List<Object> out = Json.list();
        for (Favourite f : l)
            out.add(Json.obj("bookName", f.book.get("name"), "itemsId", f.book.iid(), "fid", f.book.num("bookid"),
                    "sort", f.book.get("sort"), "coverUrl", cover(f.book), "addDate", date(f.added)));
        return out;
    }

    synchronized Reply favourites(Session s, String uid, String account, int amount, int page) {
        if (!owns(s, uid, account)) return Reply.err(500, "登入逾時，請重新登入");
        List<Object> all = favouriteBooks(uid, account);
        return Reply.ok(Json.obj("count", all.size(), "favoritedata", page(all, amount, page)));
    }

    Map<String, Object> formatJson(Loan l, String type, int iid) {
        String right = "R" + l.lid + (type.equals("UDF") ? "P" : "E");
        String url = "https://reading.example/reading/downloadMepub.do?iid=" + iid + "&media=N";
        int size = type.equals("UDF") ? Drm.pdf(l.book).length : Drm.epub(l.book, "k").length;
        return Json.obj("type", type, "iid", iid, "right_id", right, "downloadfile", url,
                "filesize", Math.round(size / 10.24) / 100.0);
    }

    /** The user data of every library the request holds a session for; dead sessions go to logoutList. */
    synchronized Reply userData(Map<String, String> cookies) {
        sweep();
        List<Object> lend = Json.list(), booking = Json.list(), fav = Json.list(), logout = Json.list();
        for (Map.Entry<String, Session> e : librarySessions(cookies, logout).entrySet()) {
            String uid = e.getKey();
            Session s = e.getValue();
            List<Object> lb = Json.list(), bb = Json.list();
            for (Loan l : loans) {
                if (!l.lib.equals(uid) || !l.account.equals(s.account)) continue;
                Book b = l.book;
                List<Object> fmts = Json.list();
                fmts.add(formatJson(l, "EPUB_MOBILE", b.iid()));
                if (!b.get("pdfiid").isEmpty()) fmts.add(formatJson(l, "UDF", b.num("pdfiid")));
                lb.add(Json.obj("fid", b.num("bookid"), "sort", l.sort, "extra_media", b.get("media"), "createdate", date(l.created),
                        "renew", l.renew, "costpoint", l.costpoint, "format", fmts, "publisher", b.get("publisher"),
                        "cover", cover(b), "title", b.get("name"), "notafter", date(l.notAfter), "notafter_ts", l.notAfter,
                        "bookUid", l.holdLib, "simple_book", "N", "subCategory", subcategoryName(b), "notbefore", date(l.notBefore),
                        "isp", l.isp, "mainCategory", categoryName(b), "print", 0, "audio_book", "N", "lid", l.lid,
                        "notbefore_ts", l.notBefore, "auth", b.get("auth")));
            }
            for (Reservation r : reservations) {
                if (!r.lib.equals(uid) || !r.account.equals(s.account)) continue;
                bb.add(Json.obj("fid", r.book.num("bookid"), "cover", cover(r.book), "title", r.book.get("name"), "sort", r.sort,
                        "iid", r.book.iid(), "right_time", r.heldUntil > 0 ? date(r.heldUntil) : "", "booking_time", date(r.bookingTime)));
            }
            lend.add(Json.obj("uid", uid, "book", lb));
            booking.add(Json.obj("uid", uid, "book", bb));
            fav.add(Json.obj("uid", uid, "account", s.account, "book", favouriteBooks(uid, s.account)));
        }
        return Reply.ok(Json.obj("logoutList", logout, "booking", booking, "lend", lend, "favorite", fav));
    }

    /** Lending history of the request's sessions; period = months back (0 or less: all). */
    synchronized Reply lendHistory(Map<String, String> cookies, int amount, int page, int period) {
        List<History> l = new ArrayList<>();
        long from = period > 0 ? now() - period * 30L * 24 * HOUR : Long.MIN_VALUE;
        Map<String, Session> live = librarySessions(cookies, Json.list());
        for (Session s : live.values())
            for (History h : history) if (h.lib.equals(s.lib) && h.account.equals(s.account) && h.lendDate >= from) l.add(h);
        if (live.isEmpty()) return Reply.err(500, "登入逾時，請重新登入");
        l.sort(Comparator.comparingLong((History h) -> h.lendDate).reversed());
        List<Object> out = Json.list();
        for (History h : page(l, amount, page))
            out.add(Json.obj("uid", h.holdLib, "libname", libraries.get(h.holdLib).get("name"), "sort", h.sort,
                    "bookname", h.book.get("name"), "cover", cover(h.book), "bookid", h.book.num("bookid"), "iid", h.book.iid(),
                    "lenddate", date(h.lendDate), "point", h.point));
        return Reply.ok(Json.obj("count", l.size(), "booklist", out));
    }

    // ------------------------------------------------------------------ book files and licences

    /** The loan of the session's account that has a format with this item id. */
    synchronized Loan loanOfFormat(Session s, int formatIid) {
        sweep();
        for (Loan l : loans)
            if (l.lib.equals(s.lib) && l.account.equals(s.account)
                    && (l.book.iid() == formatIid || (!l.book.get("pdfiid").isEmpty() && l.book.num("pdfiid") == formatIid)))
                return l;
        return null;
    }

    synchronized String contentKey(Loan l, String uuid, int formatIid) {
        return l.keys.computeIfAbsent(uuid + "|" + formatIid, k -> Drm.newContentKey());
    }

    /** The Wait_phone reply for a right id: the sealed licence, or a sealed refusal. */
    synchronized String licence(Session s, String accountKey, String uuid, String rightId) {
        sweep();
        Loan loan = null;
        boolean pdf = rightId.endsWith("P");
        for (Loan l : loans) if (rightId.equals("R" + l.lid + (pdf ? "P" : "E"))) loan = l;
        if (loan == null) return Drm.sealLicence(Drm.refusalXml(404, "借閱已到期或不存在"), Drm.licenceKeyText(uuid, accountKey, "0000"));
        int iid = pdf ? loan.book.num("pdfiid") : loan.book.iid();
        String keyText = Drm.licenceKeyText(uuid, accountKey, String.valueOf(iid));
        boolean accountOk = accountKey.equals(loan.account) || accountKey.equals(loan.lib + "_" + loan.account);
        if (!accountOk || s == null || !s.lib.equals(loan.lib) || !s.account.equals(loan.account))
            return Drm.sealLicence(Drm.refusalXml(401, "帳號驗證失敗"), keyText);
        String xml = Drm.licenceXml(accountKey, String.valueOf(iid), false, date(loan.notBefore), date(loan.notAfter),
                loan.notBefore / 1000, loan.notAfter / 1000, contentKey(loan, uuid, iid));
        return Drm.sealLicence(xml, keyText);
    }

    // ------------------------------------------------------------------ sync and statistics

    synchronized Map<String, Object> sync(Session s, Map<String, String> q) {
        String action = q.getOrDefault("action", ""), items = q.getOrDefault("items_id", ""), type = q.getOrDefault("type", "");
        if (s == null) return Json.obj("status", 401, "msg", "未登入或登入逾時");
        if (items.isEmpty() || !List.of("s", "b", "n", "l", "p").contains(type)) return Json.obj("status", 400, "msg", "參數錯誤");
        String owner = s.lib + "|" + s.account;
        long t = now() / 1000;
        switch (action) {
            case "select": {
                long since;
                try { since = Long.parseLong(q.getOrDefault("lastupdate_time", "0")); } catch (NumberFormatException e) { since = 0; }
                List<Object> list = Json.list();
                for (SyncRec r : syncRecs.values())
                    if (r.owner.equals(owner) && r.itemsId.equals(items) && r.type.equals(type) && r.lastUpdate > since)
                        list.add(Json.obj("s_id", r.sId, "app_timestamp", r.appTs, "lastupdate_time", String.valueOf(r.lastUpdate),
                                "disable", r.disabled ? "Y" : "N", "start_location", r.start, "end_location", r.end,
                                "book_content", r.bookCont, "user_content", r.userCont));
                return Json.obj("status", 200, "msg", "OK", "account", s.account, "items_id", items, "datalist", list);
            }
            case "sync": {
                String sId = q.getOrDefault("s_id", "");
                SyncRec r = sId.isEmpty() ? null : syncRecs.get(sId);
                if (r != null && !r.owner.equals(owner)) return Json.obj("status", 403, "msg", "無權限");
                if (r == null) {
                    r = new SyncRec();
                    r.sId = sId.isEmpty() ? String.valueOf(nextSid++) : sId;
                    r.owner = owner;
                    r.itemsId = items;
                    r.type = type;
                    syncRecs.put(r.sId, r);
                }
                r.start = q.getOrDefault("start_location", "");
                r.end = q.getOrDefault("end_location", "");
                r.bookCont = q.getOrDefault("book_content", "");
                r.userCont = q.getOrDefault("user_content", "");
                r.appTs = q.getOrDefault("timestamp", String.valueOf(t));
                r.disabled = false;
                r.lastUpdate = t;
                return Json.obj("status", 200, "msg", "OK", "s_id", r.sId);
            }
            case "delete": {
                SyncRec r = syncRecs.get(q.getOrDefault("s_id", ""));
                if (r == null || !r.owner.equals(owner)) return Json.obj("status", 404, "msg", "查無此紀錄", "s_id", q.getOrDefault("s_id", ""));
                r.disabled = true;
                r.appTs = q.getOrDefault("timestamp", String.valueOf(t));
                r.lastUpdate = t;
                return Json.obj("status", 200, "msg", "OK", "s_id", r.sId);
            }
            default:
                return Json.obj("status", 400, "msg", "未知的動作");
        }
    }

    synchronized Map<String, Object> readStat(String body) {
        Map<String, String> m = Json.readFlat(body);
        if (m == null) return Json.obj("httpStatus", 400, "message", "格式錯誤");
        for (String k : List.of("itemsId", "userId", "readingPage", "startTime", "endTime"))
            if (!m.containsKey(k)) return Json.obj("httpStatus", 400, "message", "缺少欄位 " + k);
        readStats.add(m);
        return Json.obj("httpStatus", 200, "message", "OK");
    }
}
