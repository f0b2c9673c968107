// Stand-in for the app's backend server: an in-memory JSON server on 127.0.0.1 (JDK HttpServer + org.json).
// Serves GENERAL_URL = base+"api/" (routes in Routes.TABLE), uploads at base+"upload/file|image|header",
// stored files at base+"files/<id>" and a plain page per record at base+"web/<id>". Data comes from the seed
// file and from earlier requests only.
package backend;

import com.easemob.chat.EMGroupManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

public class BackendServer {

    interface H { JSONObject run(Req r) throws Exception; }

    /** One API request: path variables p, query q, JSON body b. */
    static class Req {
        List<String> p = new ArrayList<String>();
        Map<String, String> q = new HashMap<String, String>();
        JSONObject b = new JSONObject();
        String p(int i) { return p.get(i); }
        /** Body value first (POST), then query value, else "". */
        String s(String k) { return b.has(k) ? b.optString(k) : q.containsKey(k) ? q.get(k) : ""; }
        int i(String k, int d) { try { return (int) Double.parseDouble(s(k).trim()); } catch (Exception e) { return d; } }
        /** The caller: body userVo.userId, else the first path variable. */
        String who() {
            JSONObject u = b.optJSONObject("userVo");
            return u != null && !u.optString("userId").isEmpty() ? u.optString("userId") : p.isEmpty() ? "" : p.get(0);
        }
    }

    /** A business refusal, answered as {"result":c,"message":...}. */
    static class Fail extends Exception {
        final int c;
        Fail(int c, String m) { super(m); this.c = c; }
    }

    static HttpServer sServer;
    static String sBase = "", sSeed;
    static JSONObject sCfg = new JSONObject();
    static final Map<String, List<JSONObject>> T = new HashMap<String, List<JSONObject>>();
    static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
    static final Set<String> SOUNDS = new HashSet<String>();
    static final Map<String, String> CODES = new HashMap<String, String>();
    static final List<String> LOG = new ArrayList<String>();
    static final Random RND = new Random();
    static int sSeq;

    // ---------------------------------------------------------------- public API

    /** Starts once per class loader on a free port; later calls return the same base URL. */
    public static synchronized String start(String seedPath) { return start(seedPath, 0); }

    static synchronized String start(String seedPath, int port) {
        if (sServer != null) return sBase;
        try {
            sSeed = seedPath;
            load();
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            sServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) { serve(ex); }
            });
            sServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        sBase = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
        System.setProperty("patient.server", sBase);
        return sBase;
    }

    /** Reloads the seed (dropping everything requests put in) and clears the request log. */
    public static synchronized void reset() {
        try { load(); } catch (Exception e) { throw new RuntimeException(e); }
        LOG.clear();
    }

    /** Test hook: the SMS code last issued by sys/authCode for a phone (what the user reads in the SMS), or null. */
    public static synchronized String authCode(String phone) { return CODES.get(phone); }

    /** Received requests, each "METHOD path?query body". */
    public static synchronized List<String> requests() { return new ArrayList<String>(LOG); }

    /** Test hook: marks an order from pay/{uid}/unifiedorder as paid and books the donation. */
    public static synchronized boolean pay(String orderNo) {
        try {
            JSONObject o = get("orders", orderNo);
            if (o == null || o.optBoolean("paid")) return false;
            o.put("paid", true);
            donate(o.optString("userId"), fund(o.optString("projectNo")), o.optDouble("totalFee"), o.optInt("payType"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }

    // ---------------------------------------------------------------- HTTP

    static void load() throws Exception {
        T.clear(); FILES.clear(); SOUNDS.clear(); CODES.clear();
        InputStream in = sSeed == null ? null : new File(sSeed).exists() ? new FileInputStream(sSeed)
                : BackendServer.class.getClassLoader().getResourceAsStream(sSeed);
        if (sSeed != null && in == null) throw new IllegalArgumentException("seed not found: " + sSeed);
        sCfg = in == null ? new JSONObject() : new JSONObject(new String(read(in), "UTF-8"));
        for (Iterator<String> it = sCfg.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONArray a = sCfg.optJSONArray(k);
            for (int i = 0; a != null && i < a.length(); i++) t(k).add(millis(new JSONObject(a.getJSONObject(i).toString())));
        }
        // the chat service holds the groups that this server made for its circles
        for (JSONObject c : t("circles")) {
            EMGroupManager.getInstance().putGroupOfServer(c.getString("emGroupId"), c.optString("circleName"),
                    c.optString("description"), c.optString("owner"), ids(c.opt("members")));
        }
        JSONObject blobs = sCfg.optJSONObject("blobs");
        for (Iterator<String> it = blobs == null ? new HashSet<String>().iterator() : blobs.keys(); it.hasNext(); ) {
            String k = it.next();
            FILES.put(k, java.util.Base64.getDecoder().decode(blobs.getString(k)));
        }
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/"), rq = ex.getRequestURI().getRawQuery();
            String m = ex.getRequestMethod(), ct = ex.getRequestHeaders().getFirst("Content-Type");
            String type = "application/json;charset=UTF-8", f = path.startsWith("/files/") ? path.substring(7) : null;
            byte[] body = read(ex.getRequestBody()), out;
            int code = 200;
            synchronized (BackendServer.class) {
                boolean mp = ct != null && ct.startsWith("multipart");
                LOG.add((m + " " + path + (rq == null ? "" : "?" + rq) + " "
                        + (mp ? "[multipart " + body.length + " bytes]" : new String(body, "UTF-8"))).trim());
                if (f != null && FILES.containsKey(f)) {
                    out = FILES.get(f);
                    type = mime(f);
                } else if (path.startsWith("/web/")) {
                    out = html(dec(path.substring(5))).getBytes("UTF-8");
                    type = "text/html;charset=UTF-8";
                } else {
                    JSONObject j = path.startsWith("/upload/") && m.equals("POST") ? upload(path.substring(8), ct, body)
                            : path.startsWith("/api/") ? api(m, path.substring(5), rq, body)
                            : err(404, "接口不存在: " + m + " " + path);
                    out = j.toString().getBytes("UTF-8");
                    if (f != null) code = 404;
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static JSONObject api(String m, String path, String rq, byte[] body) {
        Req r = new Req();
        if (rq != null) for (String kv : rq.split("&")) {
            int e = kv.indexOf('=');
            if (e < 0) r.q.put(dec(kv), ""); else r.q.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
        }
        try {
            String s = new String(body, "UTF-8").trim();
            if (s.startsWith("{")) r.b = new JSONObject(s);
        } catch (Exception e) {
            return err(400, "请求格式错误");
        }
        String[] seg = path.replaceAll("^/|/$", "").split("/");
        for (Map.Entry<String, H> e : Routes.TABLE.entrySet()) {
            String[] k = e.getKey().split(" "), ps = k[1].split("/");
            if (!k[0].equals(m) || ps.length != seg.length) continue;
            r.p.clear();
            boolean hit = true;
            for (int i = 0; i < ps.length && hit; i++) {
                if (ps[i].equals("{}")) r.p.add(dec(seg[i])); else hit = ps[i].equals(seg[i]);
            }
            if (!hit) continue;
            try {
                return e.getValue().run(r);
            } catch (Fail x) {
                return err(x.c, x.getMessage());
            } catch (Exception x) {
                x.printStackTrace();
                return err(500, "服务器内部错误: " + x);
            }
        }
        return err(404, "接口不存在: " + m + " " + path);
    }

    /** Multipart POST with one file part (any field name); a non-multipart body is taken as the file. */
    static JSONObject upload(String kind, String ct, byte[] body) throws Exception {
        if (!kind.matches("file|image|header")) return err(404, "接口不存在: upload/" + kind);
        byte[] data = body;
        String name = "";
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi >= 0) {
            String s = new String(body, "ISO-8859-1"), bd = "--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
            data = new byte[0];
            for (int i = s.indexOf(bd); i >= 0; ) {
                int h = s.indexOf("\r\n\r\n", i), e = h < 0 ? -1 : s.indexOf("\r\n" + bd, h + 4);
                if (e < 0) break;
                String hdr = s.substring(i, h);
                if (hdr.contains("filename=") || data.length == 0) {
                    data = Arrays.copyOfRange(body, h + 4, e);
                    int fn = hdr.indexOf("filename=\"");
                    if (fn >= 0) name = hdr.substring(fn + 10, hdr.indexOf('"', fn + 10));
                    if (fn >= 0) break;
                }
                i = e + 2;
            }
        }
        if (data.length == 0) return err(401, "读取文件失败");
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.US)
                : kind.equals("file") ? ".amr" : ".jpg";
        String id = nid() + ext;
        FILES.put(id, data);
        if (kind.equals("file") || sound(id)) SOUNDS.add(id);
        return ok("fileNames", new JSONArray().put(id));
    }

    static String mime(String f) {
        String x = f.substring(f.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return x.equals("png") ? "image/png" : x.matches("jpe?g") ? "image/jpeg" : x.equals("gif") ? "image/gif"
                : x.equals("amr") ? "audio/amr" : x.equals("mp3") ? "audio/mpeg" : "application/octet-stream";
    }

    /** A plain page for any record (the webUrl/shareUrl/taskUrl of seed and saved items). */
    static String html(String id) {
        String tb = tableOf(id);
        JSONObject r = tb == null ? null : get(tb, id);
        String title = r == null ? "内容不存在" : str(r, "title", "sclName", "goodsName", "doctorName", "hospitalName", "taskName", "circleName");
        String text = r == null ? "" : str(r, "content", "docAbstract", "remark", "resume", "description", "address");
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3><p>" + esc(text) + "</p></body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---------------------------------------------------------------- JSON and table helpers

    static JSONObject o(Object... kv) throws Exception { return set(new JSONObject(), kv); }

    static JSONObject set(JSONObject j, Object... kv) throws Exception {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.put((String) kv[i], v instanceof Collection ? new JSONArray((Collection<?>) v) : v);
        }
        return j;
    }

    static JSONObject merge(JSONObject dst, JSONObject src) throws Exception {
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String k = it.next();
            dst.put(k, src.get(k));
        }
        return dst;
    }

    static JSONObject copy(JSONObject j) throws Exception { return new JSONObject(j.toString()); }

    static JSONObject res(JSONObject j) throws Exception { return set(j, "result", 200, "message", ""); }

    static JSONObject ok(Object... kv) throws Exception { return res(o(kv)); }

    static JSONObject err(int c, String msg) {
        try { return o("result", c, "message", msg); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static List<JSONObject> t(String n) {
        List<JSONObject> l = T.get(n);
        if (l == null) T.put(n, l = new ArrayList<JSONObject>());
        return l;
    }

    static String id(JSONObject r) { return r.optString("_id"); }

    static JSONObject get(String tb, String id) {
        for (JSONObject r : t(tb)) if (!id.isEmpty() && id(r).equals(id)) return r;
        return null;
    }

    static JSONObject need(String tb, String id) throws Fail {
        JSONObject r = get(tb, id);
        if (r == null) throw new Fail(404, "内容不存在或已删除");
        return r;
    }

    static String tableOf(String id) {
        for (Map.Entry<String, List<JSONObject>> e : T.entrySet()) if (get(e.getKey(), id) != null) return e.getKey();
        return null;
    }

    static List<JSONObject> where(String tb, Predicate<JSONObject> p) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject r : t(tb)) if (p.test(r)) l.add(r);
        return l;
    }

    static List<JSONObject> mine(String tb, final String uid) {
        return where(tb, r -> r.optString("userId").equals(uid));
    }

    /** Inserts a new record first (lists are kept newest first) with _id and createTime. */
    static JSONObject add(String tb, JSONObject r) throws Exception {
        if (id(r).isEmpty()) r.put("_id", nid());
        if (!r.has("createTime")) r.put("createTime", now());
        t(tb).add(0, r);
        return r;
    }

    static void del(String tb, String id) { t(tb).remove(get(tb, id)); }

    static String nid() { return String.format("%06d%04x", ++sSeq, RND.nextInt(0x10000)); }

    /** Times travel as epoch milliseconds, as the app's adapters parse them. */
    static String now() { return String.valueOf(System.currentTimeMillis()); }

    /** The seed writes times as "yyyy-MM-dd HH:mm:ss" (GMT+8); they are served as milliseconds. */
    static JSONObject millis(JSONObject r) throws Exception {
        for (String k : new String[] { "createTime", "createDate", "liveTime" }) {
            if (r.optString(k).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                r.put(k, String.valueOf(f.parse(r.getString(k)).getTime()));
            }
        }
        return r;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static String num(double d) { return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }

    static String str(JSONObject r, String... keys) {
        for (String k : keys) if (!r.optString(k).isEmpty()) return r.optString(k);
        return "";
    }

    /** True when s is empty or one of the keys of r contains it. */
    static boolean like(JSONObject r, String s, String... keys) {
        if (s.isEmpty()) return true;
        for (String k : keys) if (r != null && r.optString(k).contains(s)) return true;
        return false;
    }

    static JSONArray arr(JSONObject o, String k) throws Exception {
        JSONArray a = o.optJSONArray(k);
        if (a == null) o.put(k, a = new JSONArray());
        return a;
    }

    static JSONObject obj(JSONObject o, String k) throws Exception {
        JSONObject a = o.optJSONObject(k);
        if (a == null) o.put(k, a = new JSONObject());
        return a;
    }

    static boolean inArr(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    static int idx(JSONArray a, String k, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null && a.optJSONObject(i).optString(k).equals(v)) return i;
        return -1;
    }

    static void addTo(JSONArray a, String v) { if (!v.isEmpty() && !inArr(a, v)) a.put(v); }

    static void delFrom(JSONArray a, String v) { for (int i = a.length() - 1; i >= 0; i--) if (a.optString(i).equals(v)) a.remove(i); }

    /** Ids from "a,b," or a JSON array; "files/<id>" (the last two segments of a file URL, as the app cuts them) is <id>. */
    static List<String> ids(Object v) {
        List<String> l = new ArrayList<String>();
        if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(((JSONArray) v).optString(i));
        } else if (v != null && v != JSONObject.NULL) {
            for (String s : v.toString().split(",")) if (!s.trim().isEmpty()) l.add(s.trim().replaceFirst("^files/", ""));
        }
        return l;
    }

    static JSONArray idArr(Object v) { return new JSONArray(ids(v)); }

    // ---------------------------------------------------------------- files, users, marks, beans

    static boolean sound(String f) { return SOUNDS.contains(f) || f.matches("(?i).*\\.(amr|mp3|aac|m4a|wav|ogg)$"); }

    static String url(String f) { return f.isEmpty() || f.startsWith("http") ? f : sBase + "files/" + f; }

    static JSONObject file(String f) throws Exception {
        String u = url(f), i = sound(f) ? "" : u;
        return o("fileBurl", i, "fileSurl", i, "fileMurl", i, "soundUrl", sound(f) ? u : "");
    }

    static JSONArray files(Object v) throws Exception {
        JSONArray a = new JSONArray();
        for (String f : ids(v)) a.put(file(f));
        return a;
    }

    /** A user by _id, account or mobile. */
    static JSONObject user(String k) {
        for (JSONObject u : t("users"))
            if (!k.isEmpty() && (id(u).equals(k) || u.optString("account").equals(k) || u.optString("mobile").equals(k))) return u;
        return null;
    }

    static JSONObject me(String k) throws Fail {
        JSONObject u = user(k);
        if (u == null) throw new Fail(1000, "请重新登录");
        return u;
    }

    static JSONObject uvo(String uid) throws Exception {
        JSONObject u = user(uid);
        if (u == null) return o("userId", uid);
        JSONObject in = obj(u, "userInfo");
        return o("account", u.optString("account"), "userId", id(u), "userAlia", u.optString("userAlia"), "mobile", u.optString("mobile"),
                "address", in.optString("address"), "sex", in.optInt("sex"), "birthday", in.optString("birthday"),
                "name", in.optString("name"), "photo", file(u.optString("photo")));
    }

    static JSONArray diseasesOf(JSONObject u) throws Exception {
        JSONArray a = arr(u, "diseases"), out = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            JSONObject d = a.getJSONObject(i), s = get("diseases", d.optString("diseaseId"));
            out.put(o("diseaseId", d.optString("diseaseId"), "diseaseName", d.optString("diseaseName"), "photo", s == null ? "" : url(s.optString("photo"))));
        }
        return out;
    }

    static void joinDisease(JSONObject u, JSONObject d) throws Exception {
        JSONArray a = arr(u, "diseases");
        if (idx(a, "diseaseId", id(d)) < 0) a.put(o("diseaseId", id(d), "diseaseName", d.optString("diseaseName")));
    }

    static void friend(JSONObject u, String id, boolean on) throws Exception {
        JSONArray a = arr(u, "friends");
        int i = idx(a, "userId", id);
        if (!on && i >= 0) a.remove(i);
        if (on && i < 0) a.put(o("userId", id, "remarkName", ""));
    }

    static JSONObject circle(String g) {
        for (JSONObject c : t("circles")) if (!g.isEmpty() && (g.equals(c.optString("emGroupId")) || g.equals(id(c)))) return c;
        return null;
    }

    static String areaName(String id) {
        JSONObject a = get("areas", id);
        return a == null ? id : a.optString("areaName");
    }

    /** Marks: t 1 praise, 2 collect, 11/12/13 treatment vote (nice/general/bad). */
    static boolean has(String u, String id, int t) {
        for (JSONObject m : t("marks")) if (m.optInt("t") == t && m.optString("id").equals(id) && m.optString("u").equals(u)) return true;
        return false;
    }

    static int cnt(String id, int t) {
        int n = 0;
        for (JSONObject m : t("marks")) if (m.optInt("t") == t && m.optString("id").equals(id)) n++;
        return n;
    }

    static void mark(String u, String id, int t, boolean on) throws Exception {
        if (has(u, id, t) == on) return;
        if (on) t("marks").add(0, o("u", u, "id", id, "t", t));
        else for (Iterator<JSONObject> it = t("marks").iterator(); it.hasNext(); ) {
            JSONObject m = it.next();
            if (m.optInt("t") == t && m.optString("id").equals(id) && m.optString("u").equals(u)) it.remove();
        }
    }

    /** Moves the balance (opType "2" spends) and writes a history row; returns the new balance. */
    static int bean(JSONObject u, String type, String op, int n, String uuid) throws Exception {
        int bal = u.optInt("loveBean") + ("2".equals(op) ? -n : n);
        u.put("loveBean", bal);
        List<JSONObject> c = where("axdPro", x -> x.optString("type").equals(type));
        add("beans", o("userId", id(u), "type", type, "opType", op, "num", String.valueOf(n), "createDate", String.valueOf(new Date().getTime()),
                "remark", c.isEmpty() ? "" : c.get(0).optString("typeName"), "uuid", uuid));
        return bal;
    }

    /** Reward from the axdPro config row of this type, if any. */
    static void earn(JSONObject u, String type, String uuid) throws Exception {
        List<JSONObject> c = where("axdPro", x -> x.optString("type").equals(type));
        if (!c.isEmpty() && c.get(0).optInt("rewardNum") > 0) bean(u, type, "1", c.get(0).optInt("rewardNum"), uuid);
    }

    static JSONObject fund(String no) throws Fail {
        for (JSONObject f : t("funds")) if (!no.isEmpty() && (no.equals(f.optString("projectNo")) || no.equals(id(f)))) return f;
        throw new Fail(404, "项目不存在");
    }

    static void donate(String uid, JSONObject f, double amount, int payType) throws Exception {
        add("donations", o("userId", uid, "projectNo", f.optString("projectNo"), "amount", num(amount), "payType", payType, "hasThx", 0));
    }

    static JSONObject frec(JSONObject d) throws Exception {
        JSONObject u = user(d.optString("userId"));
        return o("recordId", id(d), "projectNo", d.optString("projectNo"), "userId", d.optString("userId"),
                "mobile", u == null ? "" : u.optString("mobile"), "photo", u == null ? "" : url(u.optString("photo")),
                "userAlia", u == null ? "" : u.optString("userAlia"), "amount", d.optString("amount"), "hasThx", d.optInt("hasThx") == 0 ? "1" : "2",
                "createTime", d.optString("createTime"), "rowno", 0, "level", level(d.optDouble("amount", 0)));
    }

    static int level(double total) { return total >= 1000 ? 5 : total >= 500 ? 4 : total >= 100 ? 3 : total >= 10 ? 2 : 1; }

    // ---------------------------------------------------------------- views (output shapes)

    static final List<String> CONTENT = Arrays.asList("docs", "helps", "dynamics", "treats", "drugs", "experts", "hospitals", "funds", "scases", "bbs");

    static int nrep(String id) { return where("replies", x -> x.optString("parentId").equals(id)).size(); }

    static List<JSONObject> views(String tb, List<JSONObject> l, String uid) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : l) out.add(view(tb, r, uid));
        return out;
    }

    /** A stored record as the app reads it: userVo, FILE objects, counts and the caller's flags filled in. */
    static JSONObject view(String tb, JSONObject r, String uid) throws Exception {
        JSONObject v = copy(r);
        String id = id(r);
        if (r.has("userId")) v.put("userVo", uvo(r.optString("userId")));
        for (String k : new String[]{"files", "photos", "images", "recordFiles"}) if (r.has(k)) v.put(k, files(r.opt(k)));
        JSONObject sh = r.optJSONObject("shareInfoVo");
        if (sh != null) v.put("shareInfoVo", set(copy(sh), "photo", file(sh.optString("photo"))));
        if (CONTENT.contains(tb)) {
            int c = has(uid, id, 2) ? 1 : 0;
            set(v, "count", nrep(id), "interactFlagVo", o("praiseFlag", has(uid, id, 1) ? 1 : 0, "collectFlag", c),
                    "interactVo", o("collectNum", cnt(id, 2), "shareNum", r.optInt("shareNum"), "pageView", r.optInt("pageView"),
                            "collectFlag", c, "niceNum", cnt(id, 1)));
            for (String k : new String[]{"webUrl", "shareUrl", "postsUrl", "website"}) if (v.optString(k).isEmpty()) v.put(k, sBase + "web/" + id);
        }
        switch (tb) {
            case "helps":
                set(v, "replys", views("replies", where("replies", x -> x.optString("parentId").equals(id)), uid));
                break;
            case "dynamics":
                List<JSONObject> men = new ArrayList<JSONObject>();
                for (JSONObject m : t("marks")) if (m.optInt("t") == 1 && m.optString("id").equals(id)) men.add(uvo(m.optString("u")));
                set(v, "replys", views("replies", where("replies", x -> x.optString("parentId").equals(id)), uid), "good", cnt(id, 1),
                        "forward", r.optInt("shareNum"), "collection", cnt(id, 2), "praiseMen", men);
                break;
            case "treats":
                int vote = has(uid, id, 11) ? 1 : has(uid, id, 12) ? 2 : has(uid, id, 13) ? 3 : 0;
                set(v, "replys", views("replies", where("replies", x -> x.optString("parentId").equals(id)), uid), "praiseFlag", vote,
                        "interactVo", o("niceNum", cnt(id, 11), "genNum", cnt(id, 12), "badNum", cnt(id, 13)));
                break;
            case "docs":
                if (r.has("userId")) v.put("appUserVo", uvo(r.optString("userId")));
                break;
            case "funds":
                double got = r.optDouble("raisedBase", 0), tgt = r.optDouble("targetAmount", 0);
                int n = 0;
                for (JSONObject d : t("donations")) if (d.optString("projectNo").equals(r.optString("projectNo"))) { got += d.optDouble("amount", 0); n++; }
                set(v, "raisedAmount", num(got), "targetAmount", num(tgt), "donationCount", n, "launcher", uid.equals(r.optString("userId")),
                        "progress", String.valueOf(tgt > 0 ? Math.min(100, Math.round(got * 100 / tgt)) : 0));
                JSONArray al = r.optJSONArray("albumFiles"), a = new JSONArray();
                for (int i = 0; al != null && i < al.length(); i++) a.put(set(copy(al.getJSONObject(i)), "files", file(al.getJSONObject(i).optString("files"))));
                if (al != null) v.put("albumFiles", a);
                break;
            case "scases":
                JSONArray ap = r.optJSONArray("applicants");
                set(v, "coversUrl", url(r.optString("coversUrl")), "photoUrl", url(r.optString("photoUrl")), "applyStatus", inArr(ap, uid) ? 2 : 1,
                        "bmNum", ap == null ? 0 : ap.length(), "postNum", where("bbs", x -> x.optString("caseId").equals(id)).size());
                break;
            case "bbs":
                v.put("allReplysSize", nrep(id));
                break;
            case "records":
                v.put("caseId", id);
                break;
            case "replies":
                if (!r.optString("parentUserId").isEmpty()) v.put("parentVo", uvo(r.optString("parentUserId")));
                break;
            case "circles":
                JSONArray mem = r.optJSONArray("members");
                set(v, "photo", file(r.optString("photo")), "count", mem == null ? 0 : mem.length(), "join", inArr(mem, uid),
                        "diseaseID", r.optString("diseaseId"));
                break;
            case "rooms":
                set(v, "photo", file(r.optString("photo")), "emGroupId", r.optString("roomId"), "circleName", r.optString("roomName"));
                break;
            case "diseases":
                set(v, "photo", url(r.optString("photo")), "count", where("users", u -> idx(u.optJSONArray("diseases"), "diseaseId", id) >= 0).size());
                break;
            case "banners":
                set(v, "bannerUrl", url(r.optString("bannerUrl")), "webUrl", r.optString("webUrl").isEmpty() ? sBase + "web/" + r.optString("docId") : r.optString("webUrl"));
                break;
            case "fundBanners":
                v.put("photo", url(r.optString("photo")));
                break;
        }
        return v;
    }

    /** One page of already rendered items: after the item whose id is lastId, else by pageNo (1-based). */
    static JSONObject page(Req r, String key, List<JSONObject> l) throws Exception {
        int size = Math.max(1, r.i("pageSize", 10)), from = 0;
        String last = r.s("lastId");
        if (!last.isEmpty()) {
            for (int i = 0; i < l.size(); i++) {
                JSONObject v = l.get(i);
                if (last.equals(str(v, "_id")) || last.equals(str(v, "taskId")) || last.equals(str(v, "recordId")) || last.equals(str(v, "pushId"))
                        || (!v.has("_id") && last.equals(str(v, "userId")))) { from = i + 1; break; }
            }
        } else {
            from = Math.max(0, r.i("pageNo", 1) - 1) * size;
        }
        int to = Math.min(l.size(), from + size);
        return o(key, from < to ? l.subList(from, to) : new ArrayList<JSONObject>(), "hasNext", to < l.size());
    }
}
