// Stand-in for the app's backend server: the route table, "METHOD path" under GENERAL_URL ({} = path variable) -> handler.
package backend;

import static backend.BackendServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Routes {
    static final Map<String, H> TABLE = new LinkedHashMap<String, H>();

    /** userMarkList type -> {table, docType, markNums key}. */
    static final String[][] MARKS = {null, {"docs", "1", "docMarkNum"}, {"docs", "2", "disCaseMarkNum"}, {"treats", "", "therMarkNum"},
            {"drugs", "", "drugMarkNum"}, {"experts", "", "doctorMarkNum"}, {"hospitals", "", "hosMarkNum"}, {"dynamics", "", "dynMarkNum"},
            {"helps", "", "helpMarkNum"}, {"funds", "", "crowdFundNum"}, {"scases", "", "sucaseNum"}, {"docs", "4", "storyNum"}, {"docs", "3", "medicalNum"}};

    /** search docType -> {table, docType, typeStr}. Documents: docType 1 资料, 2 病例, 3 资讯, 4 故事. */
    static final String[][] KINDS = {{"DOC_INFO", "docs", "3", "医学资讯"}, {"INFO", "docs", "1", "抗癌文档"}, {"CLASSIC_CASE", "docs", "2", "决断病例"},
            {"STORY", "docs", "4", "抗癌故事"}, {"SUCCESS_CASE", "scases", "", "成功抗癌"}, {"THERAPY", "treats", "", "诊疗指南"},
            {"DRUG", "drugs", "", "药物资料"}, {"DOCTOR", "experts", "", "专家推荐"}, {"HOSPITAL", "hospitals", "", "专业医院"}};

    static void put(String k, H h) { TABLE.put(k, h); }

    static JSONObject login(JSONObject u) throws Exception {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ok("hasJoin", arr(u, "diseases").length() > 0 ? 1 : 0, "user", o("_id", id(u), "account", u.optString("account"),
                "mobile", u.optString("mobile"), "userAlia", u.optString("userAlia"), "pwd", md5(u.optString("pwd")),
                "token", u.optString("token"), "photo", file(u.optString("photo"))));
    }

    static JSONObject newUser(String account, String pwd, String alia, int type) throws Exception {
        return add("users", o("account", account, "mobile", account, "pwd", pwd, "userAlia", alia, "type", type, "loveBean", 0,
                "userInfo", new JSONObject(), "personSetting", o("talkSet", 0, "infoOpen", 0, "recordOpen", 0, "recommend", 0)));
    }

    static JSONObject profile(JSONObject u) throws Exception {
        JSONObject p = set(uvo(id(u)), "_id", id(u), "userInfo", obj(u, "userInfo"), "diseases", diseasesOf(u),
                "loveBean", u.optInt("loveBean"), "casesCount", mine("records", id(u)).size());
        JSONArray tags = new JSONArray();
        for (JSONObject k : t("markTags"))
            tags.put(o("tagKey", k.optString("tagKey"), "tagName", k.optString("tagName"), "note", k.optString("note"),
                    "isChecked", inArr(u.optJSONArray("tags"), k.optString("tagKey")) ? 1 : 0));
        return p.put("markTags", tags);
    }

    static List<JSONObject> collected(String uid, int type) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : t("marks")) {
            JSONObject r = m.optInt("t") == 2 && m.optString("u").equals(uid) ? get(MARKS[type][0], m.optString("id")) : null;
            if (r != null && (MARKS[type][1].isEmpty() || r.optString("docType").equals(MARKS[type][1]))) l.add(r);
        }
        return l;
    }

    /** A help tag matches by codeKey or by its HelpTag text. */
    static boolean tagged(JSONObject h, String tag) {
        List<JSONObject> c = where("codes", x -> x.optString("codeType").equals("HelpTag") && x.optString("codeKey").equals(tag));
        for (String s : h.optString("tags").split(",")) if (s.equals(tag) || (!c.isEmpty() && s.equals(c.get(0).optString("codeVal")))) return true;
        return false;
    }

    static boolean dis(JSONObject x, String d) {
        return d.isEmpty() || d.equals("-1") || inArr(x.optJSONArray("diseaseIds"), d) || d.equals(x.optString("diseaseId"));
    }

    static List<JSONObject> docs(Req r, String type) {
        String s = r.s("searchStr"), tag = r.s("tag");
        return where("docs", d -> d.optString("docType").equals(type) && like(d, s, "title", "docAbstract") && dis(d, r.s("diseaseId"))
                && (tag.isEmpty() || tag.equals("-1") || inArr(d.optJSONArray("tags"), tag)));
    }

    /** donationType: 1 in progress (status 1), 2 ended. */
    static List<JSONObject> funds(Req r, String s) {
        int dt = r.i("donationType", 0);
        return where("funds", f -> f.optInt("status") >= 1 && f.optInt("status") <= 3 && (dt == 0 || (dt == 1) == (f.optInt("status") == 1))
                && like(f, s, "title", "content"));
    }

    /** Not shielded by the caller, and the author does not hide from the caller. */
    static boolean visible(JSONObject d, String uid) {
        JSONObject me = user(uid), au = user(d.optString("userId"));
        return (me == null || !inArr(me.optJSONArray("shield"), d.optString("userId"))) && (au == null || !inArr(au.optJSONArray("hideFrom"), uid));
    }

    static boolean place(JSONObject x, Req r) {
        String c = r.s("city"), a = r.s("area");
        return (c.isEmpty() || c.equals(x.optString("city"))) && (a.isEmpty() || a.equals(x.optString("area")));
    }

    static List<JSONObject> search(String type, String s) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (String[] k : KINDS) {
            if (!k[0].equals(type)) continue;
            for (JSONObject r : t(k[1])) {
                if (!k[2].isEmpty() && !r.optString("docType").equals(k[2])) continue;
                String title = str(r, "title", "sclName", "goodsName", "doctorName", "hospitalName"), text = str(r, "docAbstract", "content", "remark", "resume", "address");
                if (!s.isEmpty() && !title.contains(s) && !text.contains(s)) continue;
                List<String> fs = ids(r.opt("files"));
                l.add(o("_id", id(r), "docId", id(r), "title", title, "content", text, "typeStr", k[3], "createTime", r.optString("createTime"),
                        "photos", url(r.has("coversUrl") ? r.optString("coversUrl") : fs.isEmpty() ? "" : fs.get(0)),
                        "webUrl", r.optString("webUrl").isEmpty() ? sBase + "web/" + id(r) : r.optString("webUrl")));
            }
        }
        return l;
    }

    /** Donors ranked by their total. */
    static List<JSONObject> rank() throws Exception {
        final Map<String, Double> sum = new HashMap<String, Double>();
        for (JSONObject d : t("donations")) {
            Double v = sum.get(d.optString("userId"));
            sum.put(d.optString("userId"), (v == null ? 0 : v) + d.optDouble("amount", 0));
        }
        List<String> us = new ArrayList<String>(sum.keySet());
        Collections.sort(us, (a, b) -> Double.compare(sum.get(b), sum.get(a)));
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (String u : us) {
            JSONObject x = null;
            for (JSONObject d : t("donations")) if (x == null && d.optString("userId").equals(u)) x = frec(d);
            l.add(set(x, "recordId", "", "projectNo", "", "amount", num(sum.get(u)), "rowno", l.size() + 1, "level", level(sum.get(u))));
        }
        return l;
    }

    static boolean done(JSONObject u, JSONObject k) throws Exception {
        String tb = k.optString("table");
        int n = tb.equals("diseases") || tb.equals("friends") ? arr(u, tb).length()
                : tb.equals("profile") ? (obj(u, "userInfo").optString("name").isEmpty() ? 0 : 1) : mine(tb, id(u)).size();
        return n >= Math.max(1, k.optInt("min", 1));
    }

    static boolean newVersion(Req r) {
        JSONObject v = sCfg.optJSONObject("appVersion");
        return v != null && r.q.containsKey("inVerNum") && v.optInt("inVerNum") > r.i("inVerNum", 0);
    }

    static JSONObject beanInfo(JSONObject u) throws Exception { return o("loveBean", u.optInt("loveBean")); }

    static {
        // ---------------------------------------------------------------- 6.1 account and user
        put("POST sys/authCode", r -> {
            String m = r.s("mobile");
            if (!m.matches("1\\d{10}")) return err(400, "请输入正确的手机号");
            if ("1".equals(r.s("type")) && user(m) != null) return err(400, "该手机号已注册");
            if ("2".equals(r.s("type")) && user(m) == null) return err(400, "该手机号未注册");
            String c = String.format("%06d", RND.nextInt(1000000));
            CODES.put(m, c);
            return ok("authCode", c);
        });
        put("POST sys/register", r -> {
            String a = r.s("account");
            if (!a.matches("1\\d{10}") || r.s("userPwd").isEmpty()) return err(400, "请输入手机号和密码");
            if (user(a) != null) return err(400, "该手机号已注册");
            if (!r.s("authCode").equals(CODES.get(a))) return err(400, "验证码错误");
            CODES.remove(a);
            JSONObject u = newUser(a, r.s("userPwd"), dec(r.s("userAlia")), 1);
            set(u, "inviter", r.s("inviter"), "cid", r.s("cid"), "channel", r.s("channel"));
            earn(u, "1", "");
            return login(u);
        });
        put("POST sys/login", r -> {
            if (r.i("loginType", 1) == 5) {
                List<JSONObject> l = where("users", x -> x.optInt("type") == 5 && x.optString("cid").equals(r.s("cid")));
                JSONObject u = l.isEmpty() ? newUser("", "", "游客" + (1000 + RND.nextInt(9000)), 5) : l.get(0);
                return login(set(u, "cid", r.s("cid"), "mobile", ""));
            }
            JSONObject u = user(r.s("account"));
            if (u == null || u.optInt("type") == 5 || !u.optString("pwd").equals(r.s("userPwd"))) return err(1002, "用户名或密码错误");
            return login(set(u, "cid", r.s("cid")));
        });
        put("GET user/modifyPwd", r -> {
            JSONObject u = user(r.s("mobile"));
            boolean byPwd = r.i("type", 1) == 1;
            if (u == null) return err(400, "该手机号未注册");
            if (byPwd ? !u.optString("pwd").equals(r.s("pwdOrCode")) : !r.s("pwdOrCode").equals(CODES.get(u.optString("mobile"))))
                return err(400, byPwd ? "原密码错误" : "验证码错误");
            if (r.s("newPwd").isEmpty()) return err(400, "请输入新密码");
            CODES.remove(u.optString("mobile"));
            u.put("pwd", r.s("newPwd"));
            return ok();
        });
        put("GET user/getUserDisease", r -> ok("disease", diseasesOf(me(r.s("userID")))));
        put("GET user/userAddDisease", r -> {
            JSONObject u = me(r.s("userID"));
            joinDisease(u, need("diseases", r.s("diseaseId")));
            return ok();
        });
        put("POST user/addGroupAndroid", r -> {
            JSONObject u = me(r.s("userID")), d = get("diseases", r.s("diseaseId"));
            if (d != null) joinDisease(u, d);
            for (String g : ids(r.s("groupID"))) {
                if (circle(g) == null) return err(404, "群组不存在");
                addTo(arr(circle(g), "members"), id(u));
            }
            return ok();
        });
        put("GET user/addGroups", r -> {
            JSONObject c = circle(r.s("emGroupId"));
            if (c == null) return err(404, "群组不存在");
            for (String u : ids(r.s("userIds"))) addTo(arr(c, "members"), u);
            return ok();
        });
        put("GET user/modifyFriend", r -> {
            JSONObject a = me(r.s("userId")), f = user(r.s("friendId"));
            if (f == null) return err(404, "用户不存在");
            boolean on = !"delete".equals(r.s("type"));
            friend(a, id(f), on);
            friend(f, id(a), on);
            return ok();
        });
        put("POST user/usersPhotoByIds", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (String k : ids(r.s("userIds"))) {
                JSONObject u = user(k);
                if (u != null) l.add(o("account", u.optString("account"), "_id", id(u), "userAlia", u.optString("userAlia"), "photo", file(u.optString("photo"))));
            }
            return ok("userVos", l);
        });
        put("GET user/{}/userInfo", r -> {
            JSONObject u = user(r.p(0));
            return u == null ? err(404, "用户不存在") : ok("user", profile(u));
        });
        put("POST user/{}/updateUser", r -> {
            JSONObject u = me(r.p(0)), in = r.b.optJSONObject("userInfo");
            if (r.b.has("mobile")) {
                String m = r.s("mobile");
                if (!r.s("authCode").equals(CODES.get(m))) return err(400, "验证码错误");
                if (!u.optString("pwd").equals(r.s("userPwd"))) return err(400, "密码错误");
                if (user(m) != null) return err(400, "该手机号已注册");
                CODES.remove(m);
                set(u, "mobile", m, "account", m);
            }
            if (r.b.has("userAlia")) u.put("userAlia", dec(r.s("userAlia")));
            if (r.b.has("photo")) u.put("photo", r.s("photo"));
            if (in != null) merge(obj(u, "userInfo"), in);
            return ok();
        });
        put("GET user/{}/saveMarkTag", r -> { addTo(arr(me(r.p(0)), "tags"), r.s("tagKey")); return ok(); });
        put("GET user/{}/removeMarkTag", r -> { delFrom(arr(me(r.p(0)), "tags"), r.s("tagKey")); return ok(); });
        put("GET user/{}/pubgroups", r -> ok("infos", views("rooms", t("rooms"), r.p(0))));
        put("GET user/{}/userFriends", r -> {
            JSONArray a = arr(me(r.p(0)), "friends");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (int i = 0; i < a.length(); i++) l.add(o("remarkName", a.getJSONObject(i).optString("remarkName"), "userVo", uvo(a.getJSONObject(i).optString("userId"))));
            return ok("socResList", l);
        });
        put("GET user/{}/findUser", r -> {
            String uid = r.p(0), s = r.s("searchStr"), sort = r.s("sortId"), area = areaName(r.s("area"));
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject u : t("users"))
                if (u.optInt("type") != 5 && !id(u).equals(uid) && like(u, s, "userAlia", "mobile", "account")
                        && (sort.isEmpty() || idx(u.optJSONArray("diseases"), "diseaseId", sort) >= 0)
                        && (area.isEmpty() || like(u.optJSONObject("userInfo"), area, "province", "city", "district")))
                    l.add(set(uvo(id(u)), "_id", id(u)));
            return res(page(r, "infos", l));
        });
        put("POST user/{}/modifyReName", r -> {
            JSONArray a = arr(me(r.p(0)), "friends");
            if (idx(a, "userId", r.s("friendId")) < 0) a.put(o("userId", r.s("friendId")));
            a.getJSONObject(idx(a, "userId", r.s("friendId"))).put("remarkName", r.s("remarkName"));
            return ok();
        });
        put("GET user/{}/shieldUser", r -> {
            JSONArray a = arr(me(r.p(0)), "2".equals(r.s("type")) ? "hideFrom" : "shield");
            if ("2".equals(r.s("style"))) delFrom(a, r.s("friendId")); else addTo(a, r.s("friendId"));
            return ok();
        });
        put("POST user/{}/exitDisease", r -> {
            JSONArray a = arr(me(r.p(0)), "diseases");
            if (idx(a, "diseaseId", r.s("diseaseId")) >= 0) a.remove(idx(a, "diseaseId", r.s("diseaseId")));
            return ok();
        });
        put("GET user/{}/exitGroup", r -> {
            JSONObject c = circle(r.s("emGroupId"));
            if (c == null) return err(404, "群组不存在");
            delFrom(arr(c, "members"), r.p(0));
            return ok();
        });
        put("GET user/{}/userMarks", r -> {
            JSONObject n = new JSONObject();
            for (int i = 1; i < MARKS.length; i++) n.put(MARKS[i][2], collected(r.p(0), i).size());
            return ok("markNums", n);
        });
        put("GET user/{}/userMarkList", r -> {
            int ty = r.i("type", 0);
            if (ty < 1 || ty >= MARKS.length) return err(400, "收藏类型错误");
            return ok("infos", views(MARKS[ty][0], collected(r.p(0), ty), r.p(0)), "hasNext", false);
        });
        put("GET user/{}/delUserMark", r -> {
            for (String id : ids(r.s("markIds"))) mark(r.p(0), id, 2, false);
            return ok();
        });
        put("GET user/{}/findUserAxd", r -> {
            JSONObject u = me(r.p(0));
            return res(set(page(r, "axdOpDetail", mine("beans", id(u))), "userAxdRsBean", beanInfo(u)));
        });
        put("GET user/{}/updateCid", r -> { me(r.p(0)).put("cid", r.s("cid")); return ok(); });
        put("GET marklink/{}/interact", r -> {
            String id = r.s("id"), tb = tableOf(id);
            int ty = r.i("type", 0);
            if (tb == null) return err(404, "内容不存在或已删除");
            if (ty == 3) get(tb, id).put("shareNum", get(tb, id).optInt("shareNum") + 1);
            else if (ty == 1 || ty == 2) mark(id(me(r.p(0))), id, ty, true);
            else return err(400, "操作类型错误");
            return ok();
        });
        put("GET setting/{}/getSettingInfo", r -> {
            String f = r.s("friendId");
            JSONObject u = me(r.p(0)), who = f.isEmpty() ? u : user(f);
            if (who == null) return err(404, "用户不存在");
            JSONObject x = ok("settingInfo", o("personSetting", obj(who, "personSetting"), "groupSettings", obj(who, "groupSettings")));
            return f.isEmpty() ? x : x.put("shieldVo", o("shieldFriend", inArr(u.optJSONArray("shield"), f), "shieldMe", inArr(u.optJSONArray("hideFrom"), f)));
        });
        put("POST setting/{}/save", r -> {
            JSONObject u = me(r.p(0)), ps = r.b.optJSONObject("personSetting");
            JSONArray gs = r.b.optJSONArray("groupSettings");
            if (ps != null) merge(obj(u, "personSetting"), ps);
            for (int i = 0; gs != null && i < gs.length(); i++) obj(u, "groupSettings").put(gs.getJSONObject(i).optString("groupId"), gs.getJSONObject(i).optInt("soundSet"));
            return ok();
        });
        put("POST report/{}/save", r -> {
            if (r.s("type").trim().isEmpty()) return err(400, "请选择举报的原因");
            add("reports", set(copy(r.b), "reporterId", id(me(r.p(0))), "files", idArr(r.s("files"))));
            return ok();
        });

        // ---------------------------------------------------------------- 6.2 circles, groups, config
        put("GET sort/getSort", r -> {
            String k = r.s("sortId");
            return ok("diseases", views("diseases", where("diseases", d -> k.isEmpty() || k.equals(d.optString("sortId")) || like(d, k, "diseaseName", "sortName")), ""));
        });
        put("GET circle/modifyCircle", r -> {
            JSONObject c = circle(r.s("emGroupId"));
            if (c == null) return err(404, "群组不存在");
            c.put("circleName", r.s("circleName"));
            return ok();
        });
        put("POST circle/saveCircle", r -> {
            JSONObject g = r.b.optJSONObject("emGroup");
            if (g == null || g.optString("emGroupId").isEmpty()) return err(400, "缺少群组ID");
            if (circle(g.optString("emGroupId")) != null) return err(400, "群组已存在");
            add("circles", o("emGroupId", g.optString("emGroupId"), "owner", g.optString("owner"), "circleName", dec(r.s("circleName")),
                    "description", dec(r.s("description")), "diseaseId", r.s("diseaseId"), "diseaseName", r.s("diseaseName"),
                    "members", idArr(r.s("memberStr")), "photo", "", "grade", 0));
            return ok();
        });
        put("GET circle/{}/findPage", r -> {
            String d = r.s("diseaseID");
            return res(page(r, "circles", views("circles", where("circles", c -> d.isEmpty() || d.equals(c.optString("diseaseId"))), r.p(0))));
        });
        put("GET circle/{}/findCircleById", r -> {
            JSONObject c = circle(r.s("emGroupId"));
            return c == null ? err(404, "群组不存在") : ok("circles", view("circles", c, r.p(0)));
        });
        put("GET circle/{}/recommCir", r -> res(page(r, "circles", views("circles", where("circles", c -> !inArr(c.optJSONArray("members"), r.p(0))), r.p(0)))));
        put("POST circle/{}/updateCircle", r -> {
            JSONObject c = circle(r.p(0));
            if (c == null) return err(404, "群组不存在");
            merge(c, r.b);
            return ok();
        });
        put("GET circle/{}/disCircle", r -> {
            JSONObject c = circle(r.s("emGroupId"));
            if (c == null) return err(404, "群组不存在");
            if (!r.p(0).equals(c.optString("owner"))) return err(400, "只有群主可以解散群组");
            t("circles").remove(c);
            return ok();
        });
        put("GET codeCfg/verifyCodeType", r -> ok("infos", where("codes", c -> c.optString("codeType").equals(r.s("codeType")))));

        // ---------------------------------------------------------------- 6.3 help requests and replies
        put("POST help/saveHelp", r -> {
            JSONObject u = me(r.who());
            int n = Math.max(0, r.i("rewardNum", 0));
            if (r.s("title").trim().isEmpty() && r.s("content").trim().isEmpty()) return err(400, "请输入求助内容");
            if (n > u.optInt("loveBean")) return err(400, "爱心豆不足");
            JSONObject h = add("helps", o("userId", id(u), "title", r.s("title"), "content", r.s("content"), "files", idArr(r.s("files")),
                    "tags", r.s("tags"), "rewardNum", String.valueOf(n), "diseases", r.s("diseases"), "mobile", r.s("mobile"),
                    "mobileOpen", r.s("mobileOpen"), "address", r.s("address"), "addressOpen", r.s("addressOpen"), "status", 1, "adoptType", 0));
            if (n > 0) bean(u, "11", "2", n, id(h));
            earn(u, "5", id(h));
            // the app takes the reward off the balance it is sent itself (HelpCreateActivity)
            JSONObject bi = beanInfo(u);
            bi.put("loveBean", bi.optInt("loveBean") + n);
            return ok("beanInfo", bi, "helpInfo", view("helps", h, id(u)));
        });
        put("GET help/findSimilarHelpInfo", r -> {
            JSONObject h = need("helps", r.s("helpId"));
            Set<String> tags = new HashSet<String>(ids(h.optString("tags")));
            return res(page(r, "helpInfos", views("helps", where("helps", x -> x != h && (!Collections.disjoint(tags, ids(x.optString("tags")))
                    || (!h.optString("diseases").isEmpty() && h.optString("diseases").equals(x.optString("diseases"))))), "")));
        });
        put("GET similarDoc/findSimilarDoc", r -> {
            String d = need("helps", r.s("helpId")).optString("diseases");
            return res(page(r, "docs", views("docs", where("docs", x -> !d.isEmpty() && x.optString("sortNames").contains(d)), "")));
        });
        put("GET help/{}/findPage", r -> {
            String s = r.s("searchStr"), tag = r.s("helpTag"), d = r.s("diseaseTag");
            return res(page(r, "helpInfos", views("helps", where("helps", h -> like(h, s, "title", "content") && (tag.isEmpty() || tagged(h, tag))
                    && (d.isEmpty() || h.optString("diseases").contains(d))), r.p(0))));
        });
        put("GET help/{}/selfHelp", r -> res(page(r, "helpInfos", views("helps", mine("helps", r.p(0)), r.p(0)))));
        put("GET help/{}/getHelpById/{}", r -> ok("helpInfo", view("helps", need("helps", r.p(1)), r.p(0))));
        put("POST help/deleteHelp/{}", r -> { need("helps", r.p(0)); del("helps", r.p(0)); return ok(); });
        put("POST reply/saveReply", r -> {
            JSONObject u = me(r.who()), pv = r.b.optJSONObject("parentVo");
            if (tableOf(r.s("parentId")) == null) return err(404, "内容不存在或已删除");
            if (r.s("content").trim().isEmpty()) return err(400, "请输入回复内容");
            JSONObject x = add("replies", o("parentId", r.s("parentId"), "replyType", r.i("replyType", 0), "content", r.s("content"),
                    "userId", id(u), "parentUserId", pv == null ? "" : pv.optString("userId"), "adoptType", 0));
            return ok("reply", view("replies", x, id(u)));
        });
        put("GET reply/findPage", r -> res(page(r, "replys", views("replies", where("replies", x -> x.optString("parentId").equals(r.s("parentId"))), ""))));
        put("GET reply/{}/delReply", r -> {
            JSONObject x = need("replies", r.s("replyId"));
            String tb = tableOf(x.optString("parentId"));
            if (!r.p(0).equals(x.optString("userId")) && (tb == null || !r.p(0).equals(get(tb, x.optString("parentId")).optString("userId"))))
                return err(400, "无权删除该回复");
            t("replies").remove(x);
            return ok();
        });
        put("GET reply/{}/adoptReply", r -> {
            JSONObject h = need("helps", r.s("helpId")), x = need("replies", r.s("replyId"));
            if (!r.p(0).equals(h.optString("userId"))) return err(400, "只有求助者可以采纳");
            if (h.optInt("adoptType") != 0) return err(400, "已经采纳过回答");
            if (!x.optString("parentId").equals(id(h)) || r.p(0).equals(x.optString("userId"))) return err(400, "不能采纳该回答");
            x.put("adoptType", 1);
            h.put("adoptType", 1);
            int n = (int) h.optDouble("rewardNum", 0);
            if (n > 0 && user(x.optString("userId")) != null) bean(user(x.optString("userId")), "10", "1", n, id(h));
            return ok();
        });

        // ---------------------------------------------------------------- 6.4 dynamics
        put("POST dynamic/saveDynamic", r -> {
            JSONObject u = me(r.who());
            int ty = r.i("type", 1);
            if (r.s("content").trim().isEmpty() && ids(r.s("files")).isEmpty()) return err(400, "请输入内容");
            if (ty == 3) fund(r.s("projectNo"));
            JSONObject d = add("dynamics", o("userId", id(u), "content", r.s("content"), "type", ty, "files", idArr(r.s("files")),
                    "projectNo", r.s("projectNo"), "fundType", r.i("fundType", 0), "fundAmount", r.s("fundAmount"), "status", 1));
            if (ty == 1) earn(u, "4", id(d));
            return ok("beanInfo", beanInfo(u), "dynamic", view("dynamics", d, id(u)));
        });
        put("POST dynamic/removeDynamic/{}", r -> { need("dynamics", r.p(0)); del("dynamics", r.p(0)); return ok(); });
        put("GET dynamic/{}/findPage", r -> res(page(r, "dynamic", views("dynamics", where("dynamics", d -> visible(d, r.p(0))), r.p(0)))));
        put("GET dynamic/{}/selfDyn", r -> res(page(r, "dynamic", views("dynamics", mine("dynamics", r.p(0)), r.p(0)))));
        put("GET dynamic/{}/getDynamic/{}", r -> ok("dynamic", view("dynamics", need("dynamics", r.p(1)), r.p(0))));

        // ---------------------------------------------------------------- 6.5 crowdfunding and payment
        put("GET crowdfund/findBanner", r -> ok("infos", views("fundBanners", t("fundBanners"), "")));
        put("GET crowdfund/findPageByNo", r -> res(page(r, "infos", views("funds", funds(r, ""), ""))));
        put("GET crowdfund/findPage", r -> res(page(r, "infos", views("funds", funds(r, r.s("searchStr")), ""))));
        put("GET crowdfund/findFoundationByPNo", r -> {
            JSONObject x = get("foundations", fund(r.s("projectNo")).optString("foundationId"));
            return x == null ? err(404, "未找到受捐机构") : ok("info", set(copy(x), "foundationId", id(x), "logo", url(x.optString("logo"))));
        });
        put("POST crowdfund/saveDraft", r -> {
            JSONObject u = me(r.who());
            if (r.s("title").trim().isEmpty() || r.s("applyName").trim().isEmpty()) return err(400, "请填写项目标题和申请人");
            String no = "P" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++sSeq);
            JSONObject f = add("funds", set(copy(r.b), "userId", id(u), "projectNo", no, "status", 4, "launchType", 1, "files", idArr(r.s("files")),
                    "photos", idArr(r.s("files")), "recordFiles", idArr(r.s("recordFiles")), "targetAmount", r.i("targetAmount", 0)));
            f.remove("userVo");
            return ok("projectNo", no);
        });
        put("POST crowdfund/donation/sendSms", r -> {
            fund(r.s("projectNo"));
            if (!r.s("mobile").matches("1\\d{10}")) return err(400, "手机号格式错误");
            add("messages", copy(r.b));
            return ok();
        });
        put("POST crowdfund/donation/sendMsg", r -> {
            JSONObject f = fund(r.s("projectNo"));
            if (!r.s("fromUserId").equals(f.optString("userId"))) return err(400, "只有发起人可以发送感谢");
            for (JSONObject d : t("donations"))
                if (d.optString("projectNo").equals(f.optString("projectNo")) && ("all".equals(r.s("type")) || d.optString("userId").equals(r.s("toUserId"))))
                    d.put("hasThx", 1);
            add("messages", copy(r.b));
            return ok();
        });
        put("GET crowdfund/donation/findRecord", r -> {
            JSONObject f = fund(r.s("projectNo"));
            boolean own = r.s("userId").equals(f.optString("userId"));
            int un = 0;
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject d : t("donations")) if (d.optString("projectNo").equals(f.optString("projectNo"))) {
                l.add(frec(d));
                if (own && d.optInt("hasThx") == 0) un++;
            }
            return res(set(page(r, "donationRecord", l), "unThxNum", un));
        });
        put("GET crowdfund/donation/findRankRecord", r -> {
            List<JSONObject> l = rank();
            JSONObject my = null;
            for (JSONObject x : l) if (x.optString("userId").equals(r.s("userId"))) my = x;
            JSONObject u = user(r.s("userId"));
            if (my == null) my = o("userId", r.s("userId"), "userAlia", u == null ? "" : u.optString("userAlia"), "photo", u == null ? "" : url(u.optString("photo")), "amount", "0", "rowno", 0, "level", 0);
            return res(set(page(r, "donationRecord", l), "myInfo", my));
        });
        put("GET crowdfund/donation/findLastRecord", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject d : t("donations")) l.add(frec(d));
            return res(page(r, "donationRecord", l));
        });
        put("GET crowdfund/{}/findSelfLaunch", r -> ok("infos", views("funds", mine("funds", r.p(0)), r.p(0)), "hasNext", false));
        put("GET crowdfund/{}/findSelfInvolved", r -> {
            Set<String> ps = new HashSet<String>();
            for (JSONObject d : mine("donations", r.p(0))) ps.add(d.optString("projectNo"));
            return res(page(r, "infos", views("funds", where("funds", f -> ps.contains(f.optString("projectNo"))), r.p(0))));
        });
        put("GET crowdfund/{}/findDetail", r -> ok("info", view("funds", fund(r.s("projectNo")), r.p(0))));
        put("GET crowdfund/{}/findDynamic", r -> res(page(r, "infos", views("dynamics", where("dynamics", d -> d.optString("projectNo").equals(r.s("projectNo"))), r.p(0)))));
        put("GET crowdfund/{}/findSelfRecord", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject d : mine("donations", r.p(0))) {
                List<JSONObject> f = where("funds", x -> x.optString("projectNo").equals(d.optString("projectNo")));
                boolean bean = d.optInt("payType") == 3; // listed as 1 beans (10 a yuan) or 2 yuan
                l.add(o("_id", id(d), "payType", bean ? 1 : 2, "amount", bean ? num(d.optDouble("amount") * 10) : d.optString("amount"), "projectNo", d.optString("projectNo"),
                        "createTime", d.optString("createTime"), "projectName", f.isEmpty() ? "" : f.get(0).optString("title"),
                        "donatedName", f.isEmpty() ? "" : f.get(0).optString("applyName")));
            }
            return res(page(r, "infos", l));
        });
        put("GET crowdfund/{}/findDraftDetail", r -> {
            JSONObject f = fund(r.s("projectNo"));
            return ok("dynamic", o("title", f.optString("title"), "content", f.optString("content"), "applyName", f.optString("applyName"),
                    "applyMobile", f.optString("applyMobile"), "province", areaName(f.optString("province")), "city", areaName(f.optString("city")),
                    "area", areaName(f.optString("area")), "address", f.optString("address"), "description", f.optString("description"),
                    "files", files(f.opt("files")), "recordFiles", files(f.opt("recordFiles"))));
        });
        put("GET crowdfund/{}/findDetailById", r -> {
            JSONObject f = fund(r.s("id"));
            return ok("info", o("_id", id(f), "projectNo", f.optString("projectNo"), "title", f.optString("title"), "applyName", f.optString("applyName")));
        });
        put("GET pay/{}/unifiedorder", r -> {
            JSONObject u = me(r.p(0)), f = fund(r.s("projectNo"));
            double fee;
            try { fee = Double.parseDouble(r.s("totalFee")); } catch (Exception e) { fee = 0; }
            if (f.optInt("status") != 1) return err(400, "项目不在筹款中");
            if (fee <= 0) return err(400, "请输入捐赠金额");
            JSONObject x = add("orders", o("userId", id(u), "projectNo", f.optString("projectNo"), "payType", r.i("payType", 1), "totalFee", fee,
                    "paid", false, "nonce", Long.toHexString(RND.nextLong())));
            String no = id(x);
            return r.i("payType", 1) == 1
                    ? ok("info", o("out_trade_no", no, "prepay_id", "wx" + no, "nonce_str", x.optString("nonce"), "sign", md5(no + x.optString("nonce")).toUpperCase()))
                    : ok("orderNo", no, "info", "out_trade_no=\"" + no + "\"&subject=\"" + f.optString("title") + "\"&total_fee=\"" + num(fee) + "\"");
        });
        put("GET pay/{}/payBeanType", r -> {
            JSONObject u = me(r.p(0)), f = fund(r.s("projectNo"));
            int n = r.i("totalFee", 0);
            if (f.optInt("status") != 1) return err(400, "项目不在筹款中");
            if (n <= 0) return err(400, "请输入捐赠数量");
            if (n > u.optInt("loveBean")) return err(400, "爱心豆不足");
            bean(u, "13", "2", n, id(f));
            donate(id(u), f, n / 10.0, 3); // 10 beans make 1 yuan
            return ok("beanInfo", beanInfo(u));
        });

        // ---------------------------------------------------------------- 6.6 medical records
        put("GET cases/findCaseById", r -> ok("cases", view("records", need("records", r.s("caseId")), "")));
        put("POST cases/saveCases", r -> {
            JSONObject u = me(r.who());
            if (r.s("title").trim().isEmpty()) return err(400, "请输入病历标题");
            JSONObject x = add("records", o("userId", id(u), "title", r.s("title"), "content", r.s("content"), "name", r.s("name"),
                    "sex", r.i("sex", 0), "birthday", r.s("birthday"), "files", idArr(r.s("files"))));
            earn(u, "9", id(x));
            return ok("beanInfo", beanInfo(u), "cases", view("records", x, id(u)));
        });
        put("GET cases/{}/findPage", r -> res(page(r, "infos", views("records", where("records", x -> x.optString("userId").equals(r.p(0))
                && like(x, r.s("searchStr"), "title", "content", "name")), r.p(0)))));
        put("POST cases/{}/modifyCase", r -> {
            JSONObject u = me(r.p(0)), x = need("records", r.s("_id"));
            if (!id(u).equals(x.optString("userId"))) return err(400, "无权修改该病历");
            for (String k : new String[]{"title", "content", "name", "birthday"}) if (r.b.has(k)) x.put(k, r.s(k));
            set(x, "sex", r.i("sex", x.optInt("sex")), "files", idArr(r.s("files")));
            return ok("beanInfo", beanInfo(u));
        });
        put("GET cases/{}/delCase", r -> {
            JSONObject x = need("records", r.s("casesId"));
            if (!r.p(0).equals(x.optString("userId"))) return err(400, "无权删除该病历");
            t("records").remove(x);
            return ok();
        });

        // ---------------------------------------------------------------- 6.7 content and knowledge
        put("GET document", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : where("areas", a -> a.optInt("level") == 2)) l.add(o("id", id(a), "areaname", a.optString("areaName"), "sort", a.optString("sort")));
            return ok("infos", l);
        });
        put("GET document/{}/findPage", r -> res(page(r, "infos", views("docs", docs(r, r.s("docType")), r.p(0)))));
        put("GET pushInfo/{}/findPage", r -> {
            boolean cases = "1".equals(r.s("forumType"));
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject d : docs(r, cases ? "2" : "3")) {
                JSONObject v = view("docs", d, r.p(0));
                l.add(cases ? o("pushId", id(d), "caseInfos", new JSONArray().put(v)) : o("pushId", id(d), "docRsBean", v));
            }
            return res(page(r, "infos", l));
        });
        put("GET therapy/{}/findPage", r -> res(page(r, "infos", views("treats", where("treats", x -> like(x, r.s("searchStr"), "title", "content")
                && dis(x, r.s("diseaseId"))), r.p(0)))));
        put("GET therapy/{}/interact", r -> {
            String id = need("treats", r.s("id")).optString("_id");
            int ty = r.i("type", 0);
            if (ty < 1 || ty > 3) return err(400, "评价类型错误");
            for (int k = 11; k <= 13; k++) mark(id(me(r.p(0))), id, k, k == 10 + ty);
            return ok();
        });
        put("GET drug/{}/findPage", r -> res(page(r, "infos", views("drugs", where("drugs", x -> like(x, r.s("searchStr"), "goodsName")
                && dis(x, r.s("diseaseId"))), r.p(0)))));
        put("GET doctor/{}/findPage", r -> res(page(r, "infos", views("experts", where("experts", x -> like(x, r.s("searchStr"), "doctorName",
                "resume", "hospitalName", "depart") && place(x, r)), r.p(0)))));
        put("GET hospital/{}/findPage", r -> res(page(r, "infos", views("hospitals", where("hospitals", x -> like(x, r.s("searchStr"),
                "hospitalName", "address") && place(x, r)), r.p(0)))));
        put("GET area/findAreas", r -> ok("areas", where("areas", a -> a.optString("parentid").equals(r.s("parentId")))));
        put("GET search/findPage", r -> {
            String[] types = r.s("docType").isEmpty() ? new String[]{"DOC_INFO", "SUCCESS_CASE", "STORY"} : r.s("docType").split(",");
            if (types.length == 1) return res(page(r, "infos", search(types[0], r.s("searchStr"))));
            int size = Math.max(1, r.i("pageSize", 10));
            JSONArray a = new JSONArray();
            for (String ty : types) {
                List<JSONObject> l = search(ty, r.s("searchStr"));
                if (!l.isEmpty()) a.put(o("type", ty, "hasNext", l.size() > size, "list", l.subList(0, Math.min(size, l.size()))));
            }
            return ok("infos", a, "hasNext", false);
        });
        put("GET search/findChatPage", r -> {
            String ct = r.s("chatType"), s = r.s("searchStr");
            JSONObject vo = new JSONObject();
            if (ct.isEmpty() || ct.equals("FRIEND")) {
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject u : where("users", u -> u.optInt("type") != 5 && like(u, s, "userAlia", "mobile"))) l.add(uvo(id(u)));
                vo.put("user", page(r, "infos", l));
            }
            if (ct.isEmpty() || ct.equals("GROUP"))
                vo.put("group", page(r, "infos", views("circles", where("circles", c -> like(c, s, "circleName", "description")), "")));
            if (ct.isEmpty() || ct.equals("CHATROOM"))
                vo.put("room", page(r, "infos", views("rooms", where("rooms", c -> like(c, s, "roomName", "description")), "")));
            if (ct.isEmpty() || ct.equals("DYNAMIC"))
                vo.put("dyn", page(r, "infos", views("dynamics", where("dynamics", d -> like(d, s, "content")), "")));
            return ok("chatSearchVo", vo);
        });

        // ---------------------------------------------------------------- 6.8 tasks, beans, counters
        put("GET userTask/{}/taskList", r -> {
            JSONObject u = me(r.p(0));
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject k : t("tasks"))
                l.add(o("taskId", id(k), "taskName", k.optString("taskName"), "axdNum", k.optInt("axdNum"), "sucornot", done(u, k) ? 2 : 1,
                        "receive", inArr(u.optJSONArray("received"), id(k)) ? 2 : 1,
                        "taskUrl", k.optString("taskUrl").isEmpty() ? sBase + "web/" + id(k) : k.optString("taskUrl")));
            return res(page(r, "infos", l));
        });
        put("GET userTask/{}/receRew/{}", r -> {
            JSONObject u = me(r.p(0)), k = need("tasks", r.p(1));
            if (!done(u, k)) return err(400, "任务尚未完成");
            if (inArr(u.optJSONArray("received"), id(k))) return err(400, "奖励已领取");
            arr(u, "received").put(id(k));
            bean(u, "12", "4", k.optInt("axdNum"), id(k));
            return ok("beanInfo", beanInfo(u));
        });
        put("GET axdPro/findByType", r -> ok("rows", where("axdPro", c -> r.s("type").isEmpty() || r.s("type").equals(c.optString("type")))));
        put("GET pushMsg/{}/haveNewPush", r -> {
            JSONObject u = me(r.p(0));
            String since = u.optString("pushSeen");
            u.put("pushSeen", now());
            Map<String, String[]> m = new LinkedHashMap<String, String[]>();
            m.put("docNum", new String[]{"docs", "1"}); m.put("disdocNum", new String[]{"docs", "2"});
            m.put("therNum", new String[]{"treats", ""}); m.put("helpNum", new String[]{"helps", ""});
            JSONObject n = o("sysNum", where("messages", x -> x.optString("toUserId").equals(id(u)) && x.optString("createTime").compareTo(since) > 0).size());
            for (Map.Entry<String, String[]> e : m.entrySet())
                n.put(e.getKey(), where(e.getValue()[0], x -> (e.getValue()[1].isEmpty() || e.getValue()[1].equals(x.optString("docType")))
                        && x.optString("createTime").compareTo(since) > 0).size());
            return ok("pushMsg", n);
        });

        // ---------------------------------------------------------------- 6.9 missing API classes (AppApi, CaseApi, ChatApi)
        put("GET app/bannerInfo", r -> ok("banners", views("banners", t("banners"), "")));
        put("GET app/upgradeInfo", r -> newVersion(r) ? ok("appVersion", sCfg.getJSONObject("appVersion")) : ok());
        put("GET app/checkUpgrade", r -> newVersion(r) ? ok("appVersion", sCfg.getJSONObject("appVersion")) : ok());
        put("GET app/newAppInfo", r -> ok("appVersion", sCfg.getJSONObject("appVersion")));
        put("POST app/feedback", r -> {
            if (r.s("content").trim().isEmpty()) return err(400, "请输入反馈内容");
            add("feedbacks", copy(r.b));
            return ok();
        });
        put("GET case/findPage", r -> {
            String d = r.s("diseaseTag");
            return res(page(r, "sclInfos", views("scases", where("scases", c -> d.isEmpty() || d.equals(c.optString("diseaseId"))
                    || d.equals(c.optString("diseaseName"))), r.s("userId"))));
        });
        put("POST case/saveBbs", r -> {
            JSONObject u = me(r.who()), c = need("scases", r.s("caseId"));
            if (r.s("title").trim().isEmpty() || r.s("content").trim().isEmpty()) return err(400, "请输入标题和内容");
            JSONObject b = add("bbs", o("caseId", id(c), "userId", id(u), "title", r.s("title"), "content", r.s("content"), "files", idArr(r.s("files"))));
            return ok("bbs", view("bbs", b, id(u)));
        });
        put("GET case/{}/findDetail", r -> {
            JSONObject c = need("scases", r.s("caseId")), v = view("scases", c, r.p(0));
            List<JSONObject> ds = new ArrayList<JSONObject>();
            for (String id : ids(c.opt("docIds"))) if (get("docs", id) != null) ds.add(view("docs", get("docs", id), r.p(0)));
            return ok("sclInfo", set(v, "docs", ds));
        });
        put("GET case/{}/bbsList", r -> res(page(r, "infos", views("bbs", where("bbs", b -> b.optString("caseId").equals(r.s("caseId"))), r.p(0)))));
        put("GET case/{}/joinCase", r -> {
            JSONObject u = me(r.p(0)), c = need("scases", r.s("caseId"));
            if (c.optInt("style") != 1) return err(400, "报名已结束");
            addTo(arr(c, "applicants"), id(u));
            return ok();
        });
        put("GET chat/{}/forbidStatus", r -> ok("forbid", me(r.p(0)).optInt("forbid")));
        put("POST gzh/save", r -> { add("gzh", set(copy(r.b), "userId", r.who())); return ok(); });
    }
}
