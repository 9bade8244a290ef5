/*
 * Replacement for the app's back-end servers: the SSO host (/sso/...), the portal API, the platform API
 * (/platformOperationApi/...), the annotation API (/readMove/...) and the static file host (/591/ebooks/...), all on
 * one loopback HTTP server (the JDK's com.sun.net.httpserver), since their paths don't collide. It follows the
 * back-end contract (../shared/server-api.md): state lives in memory, seeded from stubs/data/seed.json (system property
 * sheguan.seed overrides the path), and every answer is computed from that state and the request. App-level
 * failures are HTTP 200 with status "0" and every key the parser needs. The app reaches it through the system
 * property sheguan.server = baseUrl(). Run: java backend.BackendServer [port], default 8080.
 */
package backend;

import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.*;

public class BackendServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final String P = "/platformOperationApi";
    private static final long DAY = 24L * 3600 * 1000;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<Route>();
    private int seq = 1000;

    // Seeded catalogue and accounts.
    private final JSONObject org, version;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> categories, columns, hotWords, banners, notices, messages;
    // Per-user state: userId -> book ids.
    private final Map<String, Set<String>> shelf = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> collect = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> buyRec = new HashMap<String, Set<String>>();   // 荐购
    private final Map<String, Set<String>> readRec = new HashMap<String, Set<String>>();  // 荐读
    private final Map<String, Map<String, Integer>> stars = new HashMap<String, Map<String, Integer>>();
    private final List<JSONObject> loans = new ArrayList<JSONObject>();
    private final List<JSONObject> reads = new ArrayList<JSONObject>();
    private final List<JSONObject> marks = new ArrayList<JSONObject>();
    private final List<JSONObject> notes = new ArrayList<JSONObject>();
    // Sessions, SMS codes, search counts and the files under /591/ebooks/ (generated or uploaded).
    private final Map<String, String> tickets = new HashMap<String, String>();
    private final Map<String, String> tgts = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Integer> searches = new HashMap<String, Integer>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/", -1);
            this.handler = handler;
        }
    }

    /** A file answer. */
    private static final class Blob {
        final byte[] data;
        final String type;

        Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    /** One request: decoded path variables, query/form values, cookies and the body. */
    private static final class Req {
        final String method, type;
        final String[] path;
        final List<String> vars = new ArrayList<String>();
        final Map<String, String> q = new HashMap<String, String>();
        final Map<String, String> cookies = new HashMap<String, String>();
        final byte[] body;
        String setCookie;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            type = ct == null ? "" : ct;
            String[] raw = ex.getRequestURI().getRawPath().split("/", -1);
            path = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                path[i] = decode(raw[i]);
            }
            form(ex.getRequestURI().getRawQuery());
            List<String> cs = ex.getRequestHeaders().get("Cookie");
            for (String c : cs == null ? Collections.<String>emptyList() : cs) {
                for (String kv : c.split(";")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        cookies.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim().replace("\"", ""));
                    }
                }
            }
            body = readAll(ex.getRequestBody());
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, LATIN1));
            }
        }

        private void form(String s) {
            if (s == null) {
                return;
            }
            for (String kv : s.replace('+', ' ').split("&")) {
                int eq = kv.indexOf('=');
                String k = decode(eq < 0 ? kv : kv.substring(0, eq));
                if (!q.containsKey(k)) {
                    q.put(k, eq < 0 ? "" : decode(kv.substring(eq + 1)));
                }
            }
        }

        String q(String key) {
            String v = q.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            return toInt(q(key), def);
        }

        String v(int i) {
            return vars.get(i);
        }

        JSONObject json() throws JSONException {
            String s = new String(body, UTF8).trim();
            return s.isEmpty() ? new JSONObject() : new JSONObject(s);
        }
    }

    // ---------------------------------------------------------------- life cycle

    private BackendServer(int port, JSONObject seed) throws IOException, JSONException {
        org = seed.getJSONObject("org");
        version = seed.getJSONObject("version");
        for (JSONObject u : objects(seed.getJSONArray("users"))) {
            String id = u.getString("id");
            users.put(id, u);
            set(shelf, id).addAll(strings(u.optJSONArray("shelf")));
            set(collect, id).addAll(strings(u.optJSONArray("collect")));
            set(buyRec, id).addAll(strings(u.optJSONArray("recommendBuy")));
            set(readRec, id).addAll(strings(u.optJSONArray("recommendRead")));
        }
        for (JSONObject b : objects(seed.getJSONArray("books"))) {
            books.put(b.getString("id"), b);
            Map<String, Integer> votes = new HashMap<String, Integer>();
            votes.put("", b.getInt("starLevel"));   // the catalogue's own rating counts as one vote
            stars.put(b.getString("id"), votes);
        }
        categories = objects(seed.getJSONArray("categories"));
        columns = objects(seed.getJSONArray("columns"));
        hotWords = objects(seed.getJSONArray("hotWords"));
        banners = objects(seed.getJSONArray("banners"));
        notices = objects(seed.getJSONArray("notices"));
        messages = objects(seed.getJSONArray("messages"));
        for (JSONObject m : objects(seed.getJSONArray("marks"))) {
            for (JSONObject n : objects(m.optJSONArray("notes"))) {
                notes.add(n.put("markId", m.getString("id")).put("userId", m.getString("userId")));
            }
            m.remove("notes");
            marks.add(m.put("bookName", books.get(m.getString("bookId")).getString("bookName")));
        }
        long now = System.currentTimeMillis();
        for (JSONObject l : objects(seed.getJSONArray("loans"))) {
            long start = now - l.getInt("daysAgo") * DAY;
            l.put("id", "l" + (++seq)).put("lendStartDate", start);
            if ("2".equals(l.getString("lendStatus"))) {
                l.put("returnDate", start + l.getInt("lendDay") * DAY);
            }
            loans.add(l);
        }
        for (JSONObject r : objects(seed.getJSONArray("reads"))) {
            reads.add(r.put("time", now));
        }
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port), seeded from stubs/data/seed.json or -Dsheguan.seed. */
    public static BackendServer start(int port) throws IOException {
        String path = System.getProperty("sheguan.seed", "stubs/data/seed.json");
        try {
            return new BackendServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(path)), UTF8)));
        } catch (JSONException e) {
            throw new IOException("bad seed " + path + ": " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The SMS code last sent for this account: there is no SMS gateway here, so codes stay in this outbox. */
    public String smsCode(String account) {
        return smsCodes.get(account);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back-end replacement listening at " + s.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = JSON_TYPE;
        byte[] out;
        try {
            Req r = new Req(ex);
            Object res;
            synchronized (this) {
                res = dispatch(r);
            }
            if (r.setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            }
            if (res instanceof Blob) {
                out = ((Blob) res).data;
                type = ((Blob) res).type;
            } else if (res == null) {
                code = 404;
                out = env("0", "404", "没有此接口或文件").toString().getBytes(UTF8);
            } else {
                out = res.toString().getBytes(UTF8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = ("{\"status\":\"0\",\"code\":\"500\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object dispatch(Req r) throws Exception {
        if (r.method.equals("GET") && r.path.length > 3 && r.path[1].equals("591") && r.path[2].equals("ebooks")) {
            return file(String.join("/", Arrays.copyOfRange(r.path, 3, r.path.length)));
        }
        for (Route route : routes) {
            if (route.method.equals(r.method) && route.parts.length == r.path.length) {
                r.vars.clear();
                boolean match = true;
                for (int i = 0; i < r.path.length && match; i++) {
                    if (route.parts[i].equals("*")) {
                        r.vars.add(r.path[i]);
                    } else {
                        match = route.parts[i].equals(r.path[i]);
                    }
                }
                if (match) {
                    return route.handler.handle(r);
                }
            }
        }
        return null;
    }

    private void on(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // SSO
        on("POST", "/sso/login", this::login);
        on("GET", "/sso/login", this::login);
        on("GET", "/sso/checkLogin", r -> {
            String uid = tgts.get(r.cookies.get("TGTToken"));
            return uid == null ? new JSONObject().put("result", "0").put("message", "登录已失效").put("data", "")
                    : new JSONObject().put("result", "1").put("message", "已登录").put("data", newTicket(uid));
        });

        // Catalogue lists, searches and rankings (portal)
        on("GET", "/hotWord/getHotKey", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject h : byScore(hotWords, w -> searches.getOrDefault(w.optString("name"), 0))) {
                l.add(new JSONObject().put("operationId", h.getString("id")).put("hotWordName", h.getString("name")));
            }
            return ok("ok").put("data", page(l, r.num("pageNum", 1), r.num("pageSize", 20)));
        });
        on("GET", "/bookTypeAndSearch/queryBookList", r -> {
            List<JSONObject> l = find(r.q("keyword"));
            String cid = r.q("classificationId"), cno = r.q("classificationNumber");
            if (!blank(cid) || !blank(cno)) {
                l.retainAll(booksOf(c -> blank(cid) ? c.optString("classificationType").equals(r.q("classificationType"))
                        && c.optString("classificationNumber").equals(cno) : c.optString("id").equals(cid)));
            }
            return bookListPage(r.q("pageType").equals("3") ? newest(l) : l, r, "pageNum", "pageSize");
        });
        on("GET", "/bookPurchuseSearch/queryBookList", r -> me(r) == null ? needLogin() : bookListPage(r.q("pageType").equals("6")
                ? purchased(r) : new ArrayList<JSONObject>(), r, "pageNum", "pageSize"));
        on("GET", "/saleRank/getListForMobile", r -> bookListPage(byScore(find(r.q("keyword")), b -> b.getLong("sales")), r, "pageNum", "pageSize"));
        on("GET", "/recommendRank/getList", r -> bookListPage(byScore(find(r.q("keyword")), b -> count(buyRec, b)), r, "pageNum", "pageSize"));
        on("GET", "/popularityRank/getList", r -> bookListPage(byScore(find(r.q("keyword")), this::popularity), r, "pageNum", "pageSize"));
        on("GET", "/libraryRecommend/getListForMobile", r -> bookListPage(picks("libraryPicks", r.q("keyword")), r, "pageNum", "pageSize"));
        on("GET", "/publishRecommend/getListForMobile", r -> bookListPage(picks("publisherPicks", r.q("keyword")), r, "pageNum", "pageSize"));
        on("GET", "/monthNewBook/getList", r -> bookListPage(newest(find(r.q("keyword"))), r, "pageNum", "pageSize"));
        on("POST", "/bookTag/getClassify", r -> {
            JSONObject in = r.json();
            JSONArray l = new JSONArray();
            for (JSONObject c : categories) {
                if (c.getString("classificationType").equals(in.optString("classificationType"))
                        && c.getString("classificationLevel").equals(in.optString("classificationLevel", "1"))) {
                    l.put(new JSONObject().put("id", c.getString("id")).put("classificationLevel", c.getString("classificationLevel"))
                            .put("classificationName", c.getString("classificationName"))
                            .put("classificationNumber", c.getString("classificationNumber"))
                            .put("classificationType", c.getString("classificationType")));
                }
            }
            return new JSONObject().put("result", "1").put("message", new JSONObject().put("list", l));
        });
        on("POST", "/mobile/queryAllColumn", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : columns) {
                if ((blank(r.q("columnId")) || c.getString("id").equals(r.q("columnId"))) && c.getString("columnName").contains(r.q("searchWord"))) {
                    JSONArray bl = new JSONArray();
                    for (String id : strings(c.getJSONArray("books"))) {
                        bl.put(brief(books.get(id)));
                    }
                    l.add(new JSONObject().put("id", c.getString("id")).put("columnName", c.getString("columnName"))
                            .put("status", c.getString("status")).put("description", c.getString("description"))
                            .put("createDate", c.getString("createDate")).put("bookList", bl));
                }
            }
            return ok("ok").put("data", page(l, r.num("pageNum", 1), r.num("pageSize", 5)));
        });
        on("GET", "/mobile/queryByColumnId/*/*", this::column);
        on("GET", "/imageManage/getImagePathForMobile/*", r -> {
            JSONArray l = new JSONArray();
            for (JSONObject b : banners) {
                if (r.v(0).equals("sheguan") || b.getString("org").equals(r.v(0))) {
                    l.put(new JSONObject().put("fileUrl", "http://203.0.113.10/591/ebooks/" + b.getString("file"))
                            .put("location", b.getString("location")));
                }
            }
            return new JSONObject().put("status", "1").put("msg", "ok").put("data", l);
        });
        on("GET", "/freeBooks/queryFreeBooks/*/*/*", r -> flaggedList(free(""), toInt(r.v(1), 1), toInt(r.v(2), 3)));
        on("GET", "/getVersion", r -> new JSONObject().put("data", version));

        // Book detail and the reader's own actions (portal, ticket)
        on("GET", "/mobile/bookDetailById", this::detail);
        on("GET", "/mobile/recommendBuy", r -> mark(me(r), buyRec, r.q("bookId"), "荐购成功", "已荐购此书"));
        on("GET", "/bookChoose/addChoose/*", r -> mark(me(r), readRec, r.v(0), "荐读成功", "已荐读此书"));
        on("GET", "/mobile/collection", r -> {
            JSONObject u = me(r);
            if (u == null || books.get(r.q("bookId")) == null) {
                return u == null ? needLogin() : fail("图书不存在");
            }
            Set<String> s = set(collect, id(u));
            if (s.remove(r.q("bookId"))) {
                return ok("取消成功");   // code 200 = removed
            }
            s.add(r.q("bookId"));
            return env("1", "201", "收藏成功");
        });
        on("GET", "/bookLend/save", r -> {
            String err = me(r) == null ? "请先登录" : borrow(me(r), books.get(r.q("bookId")));
            return err == null ? ok("借阅成功") : fail(err);
        });
        on("GET", "/bookLend/return", r -> {
            JSONObject l = me(r) == null ? null : loan(id(me(r)), r.q("bookId"));
            if (l == null) {
                return me(r) == null ? needLogin() : fail("未借阅此书");
            }
            l.put("lendStatus", "2").put("returnDate", System.currentTimeMillis());
            return ok("还书成功");
        });
        on("GET", "/mobile/addShelfBook", r -> shelfAdd(me(r), r.q("bookId")));
        on("GET", "/mobile/delShelfBook", r -> {
            if (me(r) == null) {
                return needLogin();
            }
            set(shelf, id(me(r))).removeAll(Arrays.asList(r.q("bookId").split(",")));
            return ok("操作成功");
        });
        on("GET", "/mobile/searchShelfBook", r -> me(r) == null ? needLogin()
                : flaggedList(filter(shelfBooks(id(me(r))), r.q("keyword")), r.num("pageNum", 1), r.num("pageSize", 9)));
        on("GET", "/mobile/addMyRead", r -> {
            if (me(r) == null || blank(r.q("bookId"))) {
                return me(r) == null ? needLogin() : fail("缺少图书");
            }
            JSONObject rec = new JSONObject().put("userId", id(me(r))).put("time", System.currentTimeMillis());
            for (String k : new String[] {"bookId", "readtype", "readTime", "shareNum", "recommendation", "bookReview"}) {
                rec.put(k, r.q(k));
            }
            reads.add(rec);
            return ok("记录成功");
        });
        on("GET", "/mobile/queryMyRead", this::readStats);

        // Personal centre (portal, ticket)
        on("GET", "/personCenter/AppcollectionList", r -> me(r) == null ? needLogin()
                : bookListPage(list(set(r.q("bookStatus").equals("1") ? buyRec : collect, id(me(r)))), r, "pageNum", "pageSize"));
        on("GET", "/personCenter/MyRecommendRead", r -> me(r) == null ? needLogin()
                : bookListPage(list(set(readRec, id(me(r)))), r, "num", "size"));
        on("GET", "/personCenter/borrow", r -> {
            if (me(r) == null) {
                return needLogin();
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject loan : loansOf(id(me(r)), r.q("lendstatus"))) {
                l.add(new JSONObject().put("id", loan.getString("id")).put("lendStatus", loan.getString("lendStatus"))
                        .put("lendStartDate", loan.getLong("lendStartDate")).put("lendDay", loan.get("lendDay"))
                        .put("bookpurchase", new JSONArray().put(brief(books.get(loan.getString("bookId"))))));
            }
            return ok("ok").put("data", page(l, r.num("pageNum", 1), r.num("pageSize", 12)));
        });
        on("POST", "/personCenter/uploadImage", this::upload);
        on("GET", "/personCenter/updateReader", r -> {
            JSONObject u = me(r);
            if (u == null) {
                return needLogin();
            }
            if (!blank(r.q("name"))) {
                u.put("name", r.q("name"));
            }
            u.put("gender", r.q("gender")).put("phone", r.q("mobile"));
            if (!blank(r.q("photo"))) {
                u.put("photo", r.q("photo"));
            }
            return ok("修改成功");
        });
        on("POST", "/personCenter/updatepwd", r -> {
            JSONObject u = byAccount(r.q("account"));
            if (u == null || !u.getString("password").equals(r.q("oldPasswordInput"))) {
                return fail(u == null ? "账号不存在" : "原密码错误");
            }
            if (blank(r.q("newPassword"))) {
                return fail("新密码不能为空");
            }
            u.put("password", r.q("newPassword"));
            return ok("密码修改成功");
        });
        on("GET", "/personCenter/smsApi", r -> {
            JSONObject u = byAccount(r.q("account"));
            if (u == null || !u.getString("phone").equals(r.q("mobile"))) {
                return fail("手机号与账号不匹配");
            }
            String code = String.valueOf(100000 + new Random().nextInt(900000));
            smsCodes.put(u.getString("username"), code);
            System.out.println("SMS to " + r.q("mobile") + ": 验证码 " + code);
            return ok("验证码已发送");
        });
        on("POST", "/personCenter/forgetPassword", r -> {
            JSONObject u = byAccount(r.q("account"));
            String code = u == null ? null : smsCodes.get(u.getString("username"));
            if (u == null || !u.getString("phone").equals(r.q("telPhone"))) {
                return fail("手机号与账号不匹配");
            }
            if (code == null || !code.equals(r.q("checkCode"))) {
                return fail("验证码错误");
            }
            if (blank(r.q("password")) || !r.q("password").equals(r.q("epassword"))) {
                return fail("两次输入的密码不一致");
            }
            u.put("password", r.q("password"));
            smsCodes.remove(u.getString("username"));
            return ok("密码重置成功");
        });
        on("GET", "/personCenter/query/Infor", r -> {
            JSONObject u = users.get(r.q("userId"));
            return u == null ? fail("用户不存在") : ok("ok").put("data", mobileUser(u));
        });
        on("GET", "/personCenter/AppqueryMsgList", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject m : messages) {
                if (m.getString("libraryId").equals(r.q("libraryId"))
                        && (m.getString("sendType").isEmpty() || m.getString("sendType").equals(r.q("sendType")))) {
                    l.add(new JSONObject().put("title", m.getString("title")).put("content", m.getString("content"))
                            .put("createDate", m.getString("createDate")));
                }
            }
            int size = Math.max(1, r.num("pageSize", 10)), pages = Math.max(1, (l.size() + size - 1) / size);
            JSONObject p = page(l, r.num("pageNum", 1), size);   // past the end: no rows, and pageNum = totalPageNum ends paging
            return new JSONObject().put("status", "1").put("msg", "ok").put("pageNum", String.valueOf(Math.min(p.getInt("pageNum"), pages)))
                    .put("totalPageNum", String.valueOf(pages)).put("list", p.getJSONArray("list"));
        });
        on("POST", "/notices/getNoticeList/*/*", r -> {
            String status = r.json().optString("status", "1");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject n : notices) {
                if (n.getString("status").equals(status)) {
                    l.add(new JSONObject().put("title", n.getString("title")).put("content", n.getString("content"))
                            .put("uploadTime", n.getString("uploadTime")));
                }
            }
            return ok("ok").put("data", page(l, toInt(r.v(0), 1), toInt(r.v(1), 10)));
        });

        // Notes on marks (portal, ticket) and the annotation host
        on("POST", "/myNoteMobile/queryComment/*/*", r -> {
            JSONObject u = me(r), sign = r.json().optJSONObject("readSign");
            String bookId = sign == null ? "" : sign.optString("bookId");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject n : u == null ? Collections.<JSONObject>emptyList() : notes) {
                JSONObject m = byId(marks, n.getString("markId"));
                if (n.getString("userId").equals(id(u)) && (blank(bookId) || m.getString("bookId").equals(bookId))) {
                    l.add(new JSONObject().put("id", n.getString("id")).put("comment", n.getString("comment"))
                            .put("createDate", n.getString("createDate")).put("readSign", new JSONObject().put("id", m.getString("id"))
                                    .put("comment", m.getString("comment")).put("bookSection", m.optString("bookSection"))));
                }
            }
            return resultPage(u, l, r);
        });
        on("POST", "/myNoteMobile/queryCount/*/*", r -> {
            JSONObject u = me(r);
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (JSONObject n : u == null ? Collections.<JSONObject>emptyList() : notes) {
                if (n.getString("userId").equals(id(u))) {
                    String bookId = byId(marks, n.getString("markId")).getString("bookId");
                    counts.merge(bookId, 1, Integer::sum);
                }
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                JSONObject b = books.get(e.getKey());
                JSONObject m = byKey(marks, "bookId", e.getKey());
                l.add(new JSONObject().put("bookId", e.getKey()).put("bookName", b == null ? m.getString("bookName") : b.getString("bookName"))
                        .put("bookAuthor", b == null ? "" : b.getString("bookAuthor")).put("countNum", String.valueOf(e.getValue()))
                        .put("bookPicture", new JSONArray().put(b == null ? m.optString("bookCoverPic") : cover(b)))
                        .put("aboutAuthor", b == null ? "" : b.getString("aboutAuthor")));
            }
            return resultPage(u, l, r);
        });
        on("GET", "/personCenter/delReadSignPostilText/*", r -> {
            JSONObject n = myNote(me(r), r.v(0));
            if (n == null) {
                return me(r) == null ? needLogin() : fail("笔记不存在");
            }
            notes.remove(n);
            return ok("删除成功");
        });
        on("POST", "/personCenter/editReadSignPostilText", r -> {
            JSONObject in = r.json(), n = myNote(me(r), in.optString("id"));
            if (n == null) {
                return me(r) == null ? needLogin() : fail("笔记不存在");
            }
            n.put("comment", in.optString("comment"));
            return ok("修改成功");
        });
        on("POST", "/readMove/addReadSignPostilText", r -> {
            JSONObject in = r.json();
            JSONObject m = in.optJSONObject("readSign") == null ? null : byId(marks, in.getJSONObject("readSign").optString("id"));
            if (m == null || users.get(in.optString("userId")) == null) {
                return fail(m == null ? "标注不存在" : "用户不存在");
            }
            notes.add(new JSONObject().put("id", "n" + (++seq)).put("markId", m.getString("id")).put("userId", in.getString("userId"))
                    .put("userName", in.optString("userName")).put("comment", in.optString("comment")).put("createDate", now()));
            return ok("操作成功");
        });
        on("POST", "/readMove/updateOrAddReadSign", r -> {
            JSONObject in = r.json();
            if (users.get(in.optString("userId")) == null) {
                return fail("用户不存在");
            }
            JSONObject m = new JSONObject().put("id", "m" + (++seq)).put("createDate", now());
            for (String k : new String[] {"userId", "userName", "bookId", "bookName", "bookFileId", "bookCoverPic", "bookSection",
                    "pageNumber", "type", "comment", "fspanIndex", "fdivIndex", "ldivIndex"}) {
                m.put(k, in.optString(k));
            }
            marks.add(m);
            return ok("操作成功").put("data", m.getString("id"));
        });

        // Platform API: the user is named in the path or body
        on("POST", P + "/personalCollection/collection/*", r -> relation(r.json().optString("id"), collect, r.v(0), true, "收藏成功"));
        on("PUT", P + "/personalCollection/collection/*", r -> relation(r.json().optString("id"), collect, r.v(0), false, "取消成功"));
        on("POST", P + "/bookChoose/addChoose/*", r -> mark(users.get(r.json().optString("id")), readRec, r.v(0), "荐读成功", "已荐读此书"));
        on("POST", P + "/bookShelies/user/*/book/*", r -> shelfAdd(users.get(r.v(0)), r.v(1)));
        on("DELETE", P + "/bookShelies/user/*/book/*", r -> relation(r.v(0), shelf, r.v(1), false, "操作成功"));
        on("GET", P + "/bookShelies/user/*/load", r -> users.get(r.v(0)) == null ? fail("用户不存在")
                : flaggedList(shelfBooks(r.v(0)), r.num("pageNum", 1), r.num("pageSize", 10)));
        on("POST", P + "/bookLend/lendList/*/*/*/*", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject loan : loansOf(r.v(3), r.v(0))) {
                l.add(books.get(loan.getString("bookId")));
            }
            return bookListPage(l, toInt(r.v(2), 1), toInt(r.v(1), 10));
        });
        on("POST", P + "/bookLend/lend/*/*", this::lend);
        on("POST", P + "/bookStar/appraise/*", r -> {
            JSONObject in = r.json();
            String bookId = in.optJSONObject("book") == null ? "" : in.getJSONObject("book").optString("id");
            String uid = in.optJSONObject("user") == null ? "" : in.getJSONObject("user").optString("id");
            int level = toInt(in.optString("starLevel"), 0);
            if (users.get(uid) == null || books.get(bookId) == null || level < 1 || level > 5) {
                return fail("评分失败");
            }
            stars.get(bookId).put(uid, level);
            return ok("评分成功").put("data", new JSONObject().put("starLevel", stars(bookId)));
        });
        on("GET", P + "/bookStar/bookList/*/*", r -> flaggedList(byScore(find(""), b -> stars(b.getString("id"))), toInt(r.v(1), 1), toInt(r.v(0), 10)));
        on("GET", P + "/bookTypes/levelList/*/*/*/*", r -> bookListPage(booksOf(c -> c.getString("classificationType").equals(r.v(0))
                && c.getString("classificationNumber").startsWith(r.v(1))), toInt(r.v(2), 1), toInt(r.v(3), 10)));
        on("GET", P + "/bookRank/front/*/*/*", r -> bookListPage(byScore(find(""), r.v(0).equals("A10001") ? b -> count(readRec, b)
                : r.v(0).equals("A10002") ? b -> count(buyRec, b) : b -> b.getLong("sales")), toInt(r.v(2), 1), toInt(r.v(1), 10)));
        on("GET", P + "/mobile/rank/page/query/*/*/*", r -> {
            String x = r.v(2);
            List<JSONObject> l = x.equals("1") ? free("") : x.equals("2") ? trial() : x.equals("3") ? byScore(find(""), this::popularity)
                    : x.equals("5") ? byScore(find(""), b -> count(buyRec, b)) : find("");
            return flaggedList(l, toInt(r.v(1), 1), toInt(r.v(0), 10));   // no bookPictures: one shape for both parsers
        });
        on("POST", P + "/bookChannels/bookList/*/*", r -> bookListPage(channel(r.json().optString("bookTypeName"), ""), toInt(r.v(1), 1), toInt(r.v(0), 10)));
        on("GET", P + "/bookChannels/search/*/*/*", r -> bookListPage(channel(r.v(0), r.q("searchWord")), toInt(r.v(1), 1), toInt(r.v(2), 10)));
        on("GET", P + "/frontBookSearch/search", r -> {
            String kw = r.q("keyword").trim();
            if (!kw.isEmpty()) {
                searches.merge(kw, 1, Integer::sum);
            }
            return bookListPage(find(kw), r, "pageNum", "pageSize");
        });
        on("GET", P + "/mobile/queryByColumnId/*/*", this::column);
        on("GET", P + "/bookTypeAndSearch/bookList", r -> bookListPage(r.q("pageType").equals("6")
                ? purchased(r)
                : find(r.q("keyword")), r, "pageNum", "pageSize"));
    }

    // ---------------------------------------------------------------- handlers with more steps

    private Object login(Req r) throws Exception {
        JSONObject u = byAccount(r.q("username"));
        if (u == null || !u.getString("password").equals(r.q("password"))) {
            return new JSONObject().put("result", "0").put("message", "用户名或密码错误");
        }
        String tgt = "TGT" + token();
        tgts.put(tgt, id(u));
        r.setCookie = "TGTToken=" + tgt + "; Path=/";
        return new JSONObject().put("result", "1").put("message", "登录成功").put("data", newTicket(id(u))).put("mobileUser", mobileUser(u));
    }

    private Object detail(Req r) throws Exception {
        JSONObject b = books.get(r.q("bookId"));
        String uid = me(r) == null ? "" : id(me(r)), bookId = r.q("bookId");
        JSONObject d4 = new JSONObject().put("status", "0").put("msg", "图书不存在");
        if (b != null) {
            String path = b.getString("filePath");
            d4 = ok("ok").put("data", new JSONObject().put("id", bookId).put("bookName", b.getString("bookName"))
                    .put("bookAuthor", b.getString("bookAuthor")).put("publishDate", String.valueOf(b.getLong("publishDate")))
                    .put("bookPrice", b.getString("bookPrice")).put("isbn", b.getString("isbn"))
                    .put("bookStarLevel", String.valueOf(stars(bookId))).put("aboutAuthor", b.getString("aboutAuthor"))
                    .put("description", b.getString("description")).put("press", b.getString("press")).put("airPy", airPy(b))
                    .put("bookFiles", new JSONArray().put(new JSONObject().put("filePath", path)
                            .put("fileSize", String.valueOf(file(path).data.length)).put("tableContent", String.join("\n", strings(b.getJSONArray("chapters"))))))
                    .put("bookPictures", new JSONArray().put(new JSONObject().put("filePath", cover(b))))
                    .put("bookTarget", new JSONObject().put("bookId", bookId)));
        }
        JSONArray coll = new JSONArray();
        if (set(collect, uid).contains(bookId)) {
            coll.put(new JSONObject().put("bookId", bookId));
        }
        return new JSONObject().put("data2", new JSONObject().put("data", set(readRec, uid).contains(bookId) ? "1" : "0"))
                .put("data3", new JSONObject().put("data", set(buyRec, uid).contains(bookId) ? "1" : "0"))
                .put("data4", d4)
                .put("data5", new JSONObject().put("data", new JSONObject().put("list", coll)))
                .put("data6", new JSONObject().put("data", lendState(uid, b)));
    }

    private JSONObject lendState(String uid, JSONObject b) throws JSONException {
        JSONObject l = b == null ? null : loan(uid, b.getString("id"));
        boolean returned = b != null && byKey(loansOf(uid, "2"), "bookId", b.getString("id")) != null;
        String status = l != null ? "1" : b == null || !airPy(b).equals("1") ? "0" : returned ? "2" : "3";
        return new JSONObject().put("lendStatus", status).put("lendStartDate", l == null ? 0 : l.getLong("lendStartDate"))
                .put("lendDay", String.valueOf(l == null ? org.getInt("lendDay") : l.getInt("lendDay")))
                .put("isFree", b != null && free(b) ? 1 : 0).put("freeTime", b == null ? "" : b.optString("freeTime"));
    }

    /** requestBookJY: borrow, then answer the book with this user's states (BookJYJsonParser). */
    private Object lend(Req r) throws Exception {
        JSONObject u = users.get(r.v(0)), b = books.get(r.v(1));
        String err = u == null ? "用户不存在" : borrow(u, b);
        if (err != null) {
            return fail(err);
        }
        String bookId = b.getString("id");
        JSONObject st = lendState(id(u), b);
        long pub = b.getLong("publishDate");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pub);
        JSONObject book = new JSONObject().put("id", bookId).put("fileServerIndex", b.getString("filePath"))
                .put("bookName", b.getString("bookName")).put("bookAuthor", b.getString("bookAuthor")).put("press", b.getString("press"))
                .put("bookPicture", cover(b)).put("publishDate", String.valueOf(pub)).put("bookPrice", b.getString("bookPrice"))
                .put("aboutAuthor", b.getString("aboutAuthor")).put("isbn", b.getString("isbn"))
                .put("classificationNumber", classNo(bookId, "1")).put("subjectTerm", b.getString("bookName"))
                .put("pageNo", String.valueOf(b.getJSONArray("chapters").length())).put("bookLanguage", "chi")
                .put("subjectClassificationNumbers", classNo(bookId, "3")).put("winningNumberClassification", classNo(bookId, "2"))
                .put("publishYear", String.valueOf(cal.get(Calendar.YEAR))).put("freeState", free(b) ? "1" : "0")
                .put("uploadDate", String.valueOf(b.getLong("uploadDate"))).put("status", "1").put("bookType", "L15_1")
                .put("description", b.getString("description"));
        return ok("借阅成功").put("data", new JSONObject().put("book", book).put("lendStatus", st.getString("lendStatus"))
                .put("coolStatus", "0").put("lendStartDate", String.valueOf(st.getLong("lendStartDate"))).put("lendDay", st.getString("lendDay"))
                .put("bookAppraise", new JSONObject().put("starLevel", stars(bookId)))
                .put("bookCollection", new JSONObject().put("collectionStatus", set(collect, id(u)).contains(bookId) ? "1" : "0"))
                .put("bookChoose", new JSONObject().put("chooseStatus", set(readRec, id(u)).contains(bookId) ? "1" : "0"))
                .put("bookRecommendVO", new JSONObject().put("recommendStatus", set(buyRec, id(u)).contains(bookId) ? "1" : "0")));
    }

    /** Reading statistics from this reader's records, 荐购 and loans. */
    private Object readStats(Req r) throws Exception {
        JSONObject u = me(r);
        if (u == null) {
            return needLogin().put("responseCode", "5000").put("exception", "");
        }
        Set<String> read = new LinkedHashSet<String>(), finished = new LinkedHashSet<String>();
        Set<String> recommended = new LinkedHashSet<String>(set(buyRec, id(u)));
        long minutes = 0, reviews = 0, shares = 0;
        for (JSONObject rec : reads) {
            if (rec.getString("userId").equals(id(u))) {
                read.add(rec.getString("bookId"));
                if (rec.optString("readtype").equals("2")) {
                    finished.add(rec.getString("bookId"));
                }
                if (rec.optString("recommendation").equals("1")) {
                    recommended.add(rec.getString("bookId"));
                }
                minutes += toInt(rec.optString("readTime"), 0);
                reviews += toInt(rec.optString("bookReview"), 0);
                shares += toInt(rec.optString("shareNum"), 0);
            }
        }
        for (JSONObject l : loansOf(id(u), null)) {
            read.add(l.getString("bookId"));
        }
        return ok("ok").put("responseCode", "200").put("exception", "").put("data", new JSONObject()
                .put("seeOutNum", String.valueOf(finished.size())).put("recommendationNum", String.valueOf(recommended.size()))
                .put("bookNum", String.valueOf(read.size())).put("readTime", String.valueOf(minutes))
                .put("bookReview", String.valueOf(reviews)).put("shareNum", String.valueOf(shares)));
    }

    /** Avatar upload: multipart part "fileName", kept in memory and served under /591/ebooks/. */
    private Object upload(Req r) throws Exception {
        JSONObject u = me(r);
        int b = r.type.indexOf("boundary=");
        if (u == null || b < 0) {
            return u == null ? needLogin() : fail("上传格式错误");
        }
        String body = new String(r.body, LATIN1), boundary = "--" + r.type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h > 0 && part.substring(0, h).contains("name=\"fileName\"")) {
                String head = part.substring(0, h), data = part.substring(h + 4);
                Matcher m = Pattern.compile("filename=\"[^\"]*(\\.\\w+)\"").matcher(head);
                String path = "avatar/" + id(u) + "_" + (++seq) + (m.find() ? m.group(1).toLowerCase() : ".jpg");
                files.put(path, data.substring(0, data.endsWith("\r\n") ? data.length() - 2 : data.length()).getBytes(LATIN1));
                return ok("上传成功").put("data", path);
            }
        }
        return fail("没有上传文件");
    }

    // ---------------------------------------------------------------- state helpers

    private JSONObject me(Req r) {
        for (String v : new String[] {r.q("ssoticket"), r.q("ssoTicket"), r.cookies.get("ssoticket")}) {
            if (v != null && !blank(v)) {
                return users.get(tickets.get(v.substring(v.lastIndexOf('=') + 1)));   // getUserMsg sends ssoTicket=ssoticket=...
            }
        }
        return null;
    }

    private String newTicket(String uid) {
        String t = "ST" + token();
        tickets.put(t, uid);
        return t;
    }

    private JSONObject byAccount(String account) throws JSONException {
        return byKey(new ArrayList<JSONObject>(users.values()), "username", account);
    }

    private JSONObject mobileUser(JSONObject u) throws JSONException {
        return new JSONObject().put("id", id(u)).put("name", u.getString("name")).put("phone", u.getString("phone"))
                .put("libraryCode", org.getString("libraryCode")).put("userType", u.getString("userType"))
                .put("photo", u.getString("photo")).put("readerType", u.getString("readerType"))
                .put("departmentName", org.getString("name")).put("departmentId", org.getString("id")).put("gender", u.getString("gender"));
    }

    /** 荐购 / 荐读: once per reader and book. */
    private JSONObject mark(JSONObject u, Map<String, Set<String>> rel, String bookId, String done, String again) throws JSONException {
        if (u == null || books.get(bookId) == null) {
            return u == null ? needLogin() : fail("图书不存在");
        }
        return set(rel, id(u)).add(bookId) ? ok(done) : fail(again);
    }

    /** Explicit add/remove by user id (platform API). */
    private JSONObject relation(String uid, Map<String, Set<String>> rel, String bookId, boolean add, String msg) throws JSONException {
        if (users.get(uid) == null || books.get(bookId) == null) {
            return fail(users.get(uid) == null ? "用户不存在" : "图书不存在");
        }
        if (add) {
            set(rel, uid).add(bookId);
        } else {
            set(rel, uid).remove(bookId);
        }
        return ok(msg);
    }

    private JSONObject shelfAdd(JSONObject u, String bookId) throws JSONException {
        if (u == null || books.get(bookId) == null) {
            return u == null ? needLogin() : fail("图书不存在");
        }
        return ok(set(shelf, id(u)).add(bookId) ? "操作成功" : "此书已在书架中");
    }

    private List<JSONObject> shelfBooks(String uid) {
        List<JSONObject> l = list(set(shelf, uid));
        Collections.reverse(l);   // the latest addition first
        return l;
    }

    /** Borrows b for u; returns the failure message or null. */
    private String borrow(JSONObject u, JSONObject b) throws JSONException {
        if (b == null || !airPy(b).equals("1")) {
            return b == null ? "图书不存在" : "此书不可借阅";
        }
        if (loan(id(u), b.getString("id")) != null) {
            return "您已借阅此书";
        }
        loans.add(new JSONObject().put("id", "l" + (++seq)).put("userId", id(u)).put("bookId", b.getString("id"))
                .put("lendStatus", "1").put("lendStartDate", System.currentTimeMillis()).put("lendDay", org.getInt("lendDay")));
        return null;
    }

    private JSONObject loan(String uid, String bookId) throws JSONException {
        return byKey(loansOf(uid, "1"), "bookId", bookId);
    }

    /** The user's loans with the given status (null = all), newest first. */
    private List<JSONObject> loansOf(String uid, String status) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject loan : loans) {
            if (loan.getString("lendStatus").equals("1")
                    && System.currentTimeMillis() > loan.getLong("lendStartDate") + loan.getInt("lendDay") * DAY) {
                loan.put("lendStatus", "2").put("returnDate", System.currentTimeMillis());   // the loan period is over
            }
            if (loan.getString("userId").equals(uid) && (status == null || loan.getString("lendStatus").equals(status))) {
                l.add(0, loan);
            }
        }
        return l;
    }

    private JSONObject myNote(JSONObject u, String noteId) throws JSONException {
        JSONObject n = byId(notes, noteId);
        return u == null || n == null || !n.getString("userId").equals(id(u)) ? null : n;
    }

    /** Books of one column: .../queryByColumnId/{pageSize}/{pageNum}?columnId=&searchWord= (portal and platform alike). */
    private Object column(Req r) throws JSONException {
        JSONObject c = byId(columns, r.q("columnId"));
        return c == null ? fail("专题不存在") : bookListPage(filter(list(strings(c.getJSONArray("books"))), r.q("searchWord")), toInt(r.v(1), 1), toInt(r.v(0), 10));
    }

    // ---------------------------------------------------------------- catalogue helpers

    private long popularity(JSONObject b) throws JSONException {
        long n = 0;
        for (JSONObject x : reads) {
            n += x.getString("bookId").equals(b.getString("id")) ? 1 : 0;
        }
        for (JSONObject x : loans) {
            n += x.getString("bookId").equals(b.getString("id")) ? 1 : 0;
        }
        return n;
    }

    private int stars(String bookId) {
        double sum = 0;
        for (int v : stars.get(bookId).values()) {
            sum += v;
        }
        return (int) Math.round(sum / stars.get(bookId).size());
    }

    private String airPy(JSONObject b) throws JSONException {
        return strings(org.getJSONArray("purchased")).contains(b.getString("id")) ? "1" : "0";
    }

    private String classNo(String bookId, String type) throws JSONException {
        for (JSONObject c : categories) {
            if (c.getString("classificationType").equals(type) && strings(c.getJSONArray("books")).contains(bookId)) {
                return c.getString("classificationNumber");
            }
        }
        return "";
    }

    private static String cover(JSONObject b) throws JSONException {
        return "cover/" + b.getString("id") + ".png";
    }

    private List<JSONObject> find(String keyword) throws JSONException {
        return filter(new ArrayList<JSONObject>(books.values()), keyword);
    }

    /** Books whose title or author contains the keyword (all when it is blank). */
    private static List<JSONObject> filter(List<JSONObject> l, String keyword) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String k = blank(keyword) ? "" : keyword.trim().toLowerCase();
        for (JSONObject b : l) {
            if (b.getString("bookName").toLowerCase().contains(k) || b.getString("bookAuthor").toLowerCase().contains(k)) {
                out.add(b);
            }
        }
        return out;
    }

    /** The books of one of the library's lists (purchased, libraryPicks, publisherPicks) that match the keyword. */
    private List<JSONObject> picks(String key, String keyword) throws JSONException {
        return filter(list(strings(org.getJSONArray(key))), keyword);
    }

    /** The purchased books matching the keyword, for the organisation the request names in organId (none for another). */
    private List<JSONObject> purchased(Req r) throws JSONException {
        return org.getString("id").equals(r.q("organId")) ? picks("purchased", r.q("keyword")) : new ArrayList<JSONObject>();
    }

    /** Free to read until its freeTime (yyyy-MM-dd) has passed. */
    private static boolean free(JSONObject b) {
        return b.optBoolean("free") && b.optString("freeTime").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
    }

    private List<JSONObject> free(String keyword) throws JSONException {
        List<JSONObject> l = find(keyword);
        l.removeIf(b -> !free(b));
        return l;
    }

    private List<JSONObject> trial() throws JSONException {
        List<JSONObject> l = find("");
        l.removeAll(free(""));
        l.removeAll(picks("purchased", ""));
        return l;
    }

    /** Channels: "2" = the library's picks, otherwise the newest uploads. */
    private List<JSONObject> channel(String type, String keyword) throws JSONException {
        return type.equals("2") ? picks("libraryPicks", keyword) : newest(find(keyword));
    }

    private interface Filter {
        boolean test(JSONObject category) throws JSONException;
    }

    private List<JSONObject> booksOf(Filter f) throws JSONException {
        Set<String> ids = new LinkedHashSet<String>();
        for (JSONObject c : categories) {
            if (f.test(c)) {
                ids.addAll(strings(c.getJSONArray("books")));
            }
        }
        return list(ids);
    }

    private interface Score {
        long of(JSONObject o) throws JSONException;
    }

    /** Highest score first; ties keep their order. */
    private static List<JSONObject> byScore(List<JSONObject> l, Score s) throws JSONException {
        Map<JSONObject, Long> score = new HashMap<JSONObject, Long>();
        for (JSONObject o : l) {
            score.put(o, s.of(o));
        }
        List<JSONObject> out = new ArrayList<JSONObject>(l);
        out.sort((a, b) -> Long.compare(score.get(b), score.get(a)));
        return out;
    }

    /** Newest uploads first. */
    private static List<JSONObject> newest(List<JSONObject> l) throws JSONException {
        return byScore(l, b -> b.getLong("uploadDate"));
    }

    private List<JSONObject> list(Collection<String> ids) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (String id : ids) {
            if (books.containsKey(id)) {
                l.add(books.get(id));
            }
        }
        return l;
    }

    private static long count(Map<String, Set<String>> rel, JSONObject b) throws JSONException {
        long n = 0;
        for (Set<String> s : rel.values()) {
            n += s.contains(b.getString("id")) ? 1 : 0;
        }
        return n;
    }

    private static Set<String> set(Map<String, Set<String>> m, String uid) {
        return m.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
    }

    // ---------------------------------------------------------------- JSON shapes

    private static JSONObject env(String status, String code, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("code", code).put("msg", msg);
    }

    private static JSONObject ok(String msg) throws JSONException {
        return env("1", "200", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return env("0", "500", msg);
    }

    private static JSONObject needLogin() throws JSONException {
        return env("0", "5000", "请先登录");
    }

    /** One page, 1-based, of exactly pageSize items at most. */
    private static JSONObject page(List<JSONObject> all, int num, int size) throws JSONException {
        num = Math.max(num, 1);
        size = Math.max(size, 1);
        int from = (int) Math.min((long) (num - 1) * size, all.size()), to = Math.min(from + size, all.size());
        JSONArray list = new JSONArray();
        for (JSONObject o : all.subList(from, to)) {
            list.put(o);
        }
        return new JSONObject().put("pageNum", num).put("pageSize", size).put("hasNextPage", to < all.size())
                .put("total", String.valueOf(all.size())).put("list", list);
    }

    /** {result, message:{hasNextPage, list}}: the note parsers read message even on failure. */
    private static JSONObject resultPage(JSONObject u, List<JSONObject> l, Req r) throws JSONException {
        JSONObject p = page(l, toInt(r.v(0), 1), toInt(r.v(1), 10));
        return new JSONObject().put("result", u == null ? "0" : "1").put("msg", u == null ? "请先登录" : "ok")
                .put("message", new JSONObject().put("hasNextPage", p.getBoolean("hasNextPage")).put("list", p.getJSONArray("list")));
    }

    /** A book list page (BookListJsonParser, JianDu, loans list) with brief items. */
    private JSONObject bookListPage(List<JSONObject> l, int num, int size) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject b : l) {
            items.add(brief(b));
        }
        return ok("ok").put("data", page(items, num, size));
    }

    private JSONObject bookListPage(List<JSONObject> l, Req r, String pageKey, String sizeKey) throws JSONException {
        return bookListPage(l, r.num(pageKey, 1), r.num(sizeKey, 10));
    }

    /** A book list page with price and flags (BooksStarListJsonParser). */
    private JSONObject flaggedList(List<JSONObject> l, int num, int size) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject b : l) {
            boolean free = free(b);
            items.add(new JSONObject().put("id", b.getString("id")).put("bookId", b.getString("id")).put("bookName", b.getString("bookName"))
                    .put("bookAuthor", b.getString("bookAuthor")).put("press", b.getString("press")).put("bookPicture", cover(b))
                    .put("adType", free ? "1" : "0").put("dataType", b.optString("dataType", free ? "3" : airPy(b).equals("1") ? "2" : "1"))
                    .put("airPy", airPy(b)).put("freeTime", free ? b.getString("freeTime") : JSONObject.NULL).put("bookPrice", b.getString("bookPrice")));
        }
        return ok("ok").put("data", page(items, num, size));
    }

    /** id = bookId, names and the cover as bookPictures [{filePath}] (no bookPicture key: JianDuJsonParser). */
    private static JSONObject brief(JSONObject b) throws JSONException {
        return new JSONObject().put("id", b.getString("id")).put("bookId", b.getString("id")).put("bookName", b.getString("bookName"))
                .put("bookAuthor", b.getString("bookAuthor")).put("press", b.getString("press")).put("bookPrice", b.getString("bookPrice"))
                .put("bookPictures", new JSONArray().put(new JSONObject().put("filePath", cover(b))));
    }

    // ---------------------------------------------------------------- files under /591/ebooks/

    private Blob file(String rel) throws Exception {
        // Files that were not uploaded are generated from the seed on first request and then kept
        // in files: covers, banners and avatars become single-colour PNGs, and book files become
        // small EPUBs or PDFs built from the book's chapter names.
        byte[] data = files.get(rel);
        if (data == null) {
            JSONObject b = books.get(rel.replaceAll("^(cover|files)/|\\.\\w+$", ""));
            if (b != null && rel.equals(cover(b))) {
                data = png(120, 160, colour(rel));
            } else if (b != null && rel.equals(b.getString("filePath"))) {
                data = rel.endsWith(".pdf") ? pdf(b) : epub(b);
            } else if (byKey(banners, "file", rel) != null) {
                data = png(320, 128, colour(rel));
            } else if (byKey(new ArrayList<JSONObject>(users.values()), "photo", rel) != null) {
                data = png(64, 64, colour(rel));
            }
            if (data == null) {
                return null;
            }
            files.put(rel, data);
        }
        String ext = rel.substring(rel.lastIndexOf('.') + 1);
        return new Blob(data, ext.equals("png") ? "image/png" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("epub") ? "application/epub+zip" : ext.startsWith("jp") ? "image/jpeg" : "application/octet-stream");
    }

    private static int colour(String name) {
        return 0x303030 | (name.hashCode() * 0x9E3779B1 & 0xC0C0C0);
    }

    /** A w x h RGB PNG in one colour with a light band across the lower third. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            int c = y > h * 2 / 3 && y < h * 2 / 3 + h / 10 ? 0xF0F0F0 : rgb;
            for (int x = 0; x < w; x++) {
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(LATIN1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    /**
     * A small PDF: one page per chapter, with an outline entry per chapter titled by the seed's chapter name. The
     * page text is Latin (the standard fonts have no Chinese glyphs); the title and author are in the document info.
     */
    private static byte[] pdf(JSONObject b) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A6);
        PdfWriter.getInstance(doc, out);
        doc.addTitle(b.getString("bookName"));
        doc.addAuthor(b.getString("bookAuthor"));
        doc.open();
        JSONArray ch = b.getJSONArray("chapters");
        for (int i = 0; i < ch.length(); i++) {
            Chapter c = new Chapter(new Paragraph("Chapter " + (i + 1)), i + 1);
            c.setNumberDepth(0);
            c.setBookmarkTitle(ch.getString(i));
            c.add(new Paragraph("Book " + b.getString("id") + ", ISBN " + b.getString("isbn") + ", page " + (i + 1) + " of " + ch.length()));
            doc.add(c);
        }
        doc.close();
        return out.toByteArray();
    }

    /** A minimal EPUB 2: mimetype stored first, container, OPF, NCX and one XHTML file holding every chapter. */
    private static byte[] epub(JSONObject b) throws Exception {
        String title = esc(b.getString("bookName")), author = esc(b.getString("bookAuthor")), uid = "urn:isbn:" + b.getString("isbn");
        StringBuilder nav = new StringBuilder(), text = new StringBuilder();
        JSONArray ch = b.getJSONArray("chapters");
        for (int i = 1; i <= ch.length(); i++) {
            String name = esc(ch.getString(i - 1));
            nav.append("<navPoint id=\"c").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>").append(name)
                    .append("</text></navLabel><content src=\"text.xhtml#c").append(i).append("\"/></navPoint>");
            text.append("<h2 id=\"c").append(i).append("\">").append(name).append("</h2><p>").append(esc(b.getString("description"))).append("</p>");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(out);
        byte[] mime = "application/epub+zip".getBytes(LATIN1);
        ZipEntry e = new ZipEntry("mimetype");
        CRC32 crc = new CRC32();
        crc.update(mime);
        e.setMethod(ZipEntry.STORED);
        e.setSize(mime.length);
        e.setCrc(crc.getValue());
        z.putNextEntry(e);
        z.write(mime);
        String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        zip(z, "META-INF/container.xml", x + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        zip(z, "OEBPS/content.opf", x + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author
                + "</dc:creator><dc:language>zh</dc:language><dc:identifier id=\"uid\">" + uid + "</dc:identifier></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"text\" href=\"text.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"text\"/></spine></package>");
        zip(z, "OEBPS/toc.ncx", x + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\""
                + uid + "\"/></head><docTitle><text>" + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        zip(z, "OEBPS/text.xhtml", x + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + author + "</p>" + text + "</body></html>");
        z.close();
        return out.toByteArray();
    }

    private static void zip(ZipOutputStream z, String name, String text) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(UTF8));
    }

    // ---------------------------------------------------------------- small utilities

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String id(JSONObject u) throws JSONException {
        return u.getString("id");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject byId(List<JSONObject> l, String id) throws JSONException {
        return byKey(l, "id", id);
    }

    private static JSONObject byKey(List<JSONObject> l, String key, String value) throws JSONException {
        for (JSONObject o : l) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<String>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.getString(i));
        }
        return l;
    }

    /** Percent-decodes as UTF-8; '+' stays literal, raw bytes (chars below 256) are taken as UTF-8 too. */
    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hex = c == '%' && i + 2 < s.length() ? hex(s.substring(i + 1, i + 3)) : -1;
            if (hex >= 0) {
                b.write(hex);
                i += 2;
            } else if (c < 256) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(UTF8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), UTF8);
    }

    private static int hex(String s) {
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
