/*
 * Stand-in for the app's back end, the data side of StubServer: the tables of seed.json in memory, and
 * one handler per pmobile.php route (server-spec), each answer computed from the tables and under the
 * keys the app reads. What the app posts is stored in the same tables. The camera cloud and the bus
 * tracking service that the SDK stand-ins call are answered here too (camera/list, entity/list).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class Backend {

    static final int PAGE = 10;
    static final String OK = "success";

    final Map<String, List<JSONObject>> data = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();

    interface Handler {
        Object apply(StubServer.Request r) throws Exception;
    }

    interface Fn<T> {
        Object apply(T t) throws Exception;
    }

    /** A refusal: answered as {status: failure, info: message}. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    Backend() throws Exception {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        byte[] seed = in != null ? readAll(in) : Files.readAllBytes(new File(System.getProperty("stubserver.seed", "stubs/stubserver/seed.json")).toPath());
        JSONObject all = new JSONObject(new String(seed, StandardCharsets.UTF_8));
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = all.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) table(name).add(times(rows.getJSONObject(i)));
        }
        account();
        growth();
        info();
        school();
        stories();
        services();
        pages();
        clouds();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        in.close();
        return bos.toByteArray();
    }

    /** Seed times are written "@days,hours" (relative to today's midnight) and stored as Unix seconds. */
    private static JSONObject times(JSONObject row) throws JSONException {
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = row.opt(k);
            if (v instanceof String && ((String) v).matches("@-?\\d+,\\d+")) {
                String[] p = ((String) v).substring(1).split(",");
                row.put(k, day0(now()) + Long.parseLong(p[0]) * 86400 + Long.parseLong(p[1]) * 3600);
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) if (a.opt(i) instanceof JSONObject) times(a.getJSONObject(i));
            }
        }
        return row;
    }

    Object answer(StubServer.Request r) {
        Handler h = routes.get(r.route);
        String info;
        try {
            if (h == null) throw new Fail("没有这个接口: " + r.route);
            return h.apply(r);
        } catch (Fail f) {
            info = f.getMessage();
        } catch (Exception e) {
            info = "服务器错误: " + e;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", r.route.startsWith("bus/") || r.route.startsWith("recipe/") ? (Object) 0 : r.route.startsWith("dywebsite/") ? "0" : "error");
        answer.put("info", info);
        answer.put("msg", info);
        return new JSONObject(answer);
    }

    private void on(String route, Handler h) {
        for (String name : route.split(" ")) routes.put(name, h);
    }

    // ---------------------------------------------------------------- tables

    List<JSONObject> table(String name) {
        return data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static boolean eq(JSONObject row, String key, Object value) {
        return row.optString(key).equals(String.valueOf(value));
    }

    private List<JSONObject> where(String t, String key, Object value) {
        return table(t).stream().filter(x -> eq(x, key, value)).collect(Collectors.toList());
    }

    private JSONObject row(String t, String key, Object value) {
        List<JSONObject> l = where(t, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private JSONObject need(String t, Object id, String missing) {
        JSONObject x = row(t, "id", id);
        if (x == null) throw new Fail(missing);
        return x;
    }

    private JSONObject insert(String t, JSONObject x) throws JSONException {
        long max = lastIds.getOrDefault(t, 0L);
        for (JSONObject y : table(t)) max = Math.max(max, y.optLong("id"));
        lastIds.put(t, max + 1);
        x.put("id", max + 1);
        table(t).add(x);
        return x;
    }

    /** Newest first; "more" gives the rows with an id below the cursor (the last id shown). */
    private static List<JSONObject> page(List<JSONObject> rows, String cursor) {
        long c = cursor.matches("\\d+") ? Long.parseLong(cursor) : 0;
        return rows.stream().filter(x -> c <= 0 || x.optLong("id") < c)
                .sorted(Comparator.comparingLong((JSONObject x) -> x.optLong("id")).reversed())
                .limit(PAGE).collect(Collectors.toList());
    }

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject x = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) x.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return x;
    }

    private static JSONObject ok(String info, Object... kv) throws JSONException {
        return o(kv).put("status", OK).put("info", info);
    }

    private static JSONObject copy(JSONObject x, String... keys) throws JSONException {
        JSONObject y = new JSONObject();
        for (String k : keys) y.put(k, x.opt(k) == null ? "" : x.opt(k));
        return y;
    }

    private static <T> JSONArray arr(List<T> l, Fn<T> f) throws Exception {
        JSONArray a = new JSONArray();
        for (T x : l) a.put(f.apply(x));
        return a;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long day0(long s) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** [start, end) of the month (field MONTH) or year (YEAR) holding the time s. */
    static long[] span(long s, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day0(s) * 1000);
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (field == Calendar.YEAR) c.set(Calendar.MONTH, 0);
        long start = c.getTimeInMillis() / 1000;
        c.add(field, 1);
        return new long[]{start, c.getTimeInMillis() / 1000};
    }

    private static long time(StubServer.Request r, String key) {
        return r.get(key).matches("\\d+") ? Long.parseLong(r.get(key)) : now();
    }

    private static String page(String t, Object id) {
        return "http://server.example/pmobile.php?s=/Page/show&t=" + t + "&id=" + id;
    }

    /** Stores an uploaded file under a path that every host then serves. */
    private String store(String folder, String ext, byte[] bytes) {
        String path = "/Uploads/" + folder + "/" + (files.size() + 1) + "_" + now() + "." + ext;
        files.put(path, bytes);
        return path;
    }

    private static byte[] base64(String s) {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Fail("文件内容有误");
        }
    }

    // ---------------------------------------------------------------- identity

    /** The parent whose parentsid and parentspwd the request carries. */
    private JSONObject me(StubServer.Request r) {
        JSONObject p = row("parents", "id", r.get("parentsid"));
        if (p == null || !p.optString("parentspwd").equals(r.get("parentspwd"))) throw new Fail("登录已失效，请重新登录");
        return p;
    }

    private List<JSONObject> childrenOf(JSONObject p) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject link : where("links", "parentsid", p.opt("id"))) l.add(row("children", "id", link.opt("childid")));
        return l;
    }

    private JSONObject link(JSONObject p, Object childId) {
        for (JSONObject link : where("links", "parentsid", p.opt("id"))) if (eq(link, "childid", childId)) return link;
        return null;
    }

    /** The child the request names (childid, or childId), which must be one of the parent's children. */
    private JSONObject child(StubServer.Request r, JSONObject p) {
        String id = r.params.containsKey("childid") ? r.get("childid") : r.get("childId");
        if (link(p, id) == null) throw new Fail("没有找到这个宝宝");
        return row("children", "id", id);
    }

    private JSONObject classOf(JSONObject child) {
        return row("classes", "id", child.opt("classid"));
    }

    private JSONObject nurseryOf(JSONObject child) {
        return row("nurseries", "id", classOf(child).opt("nurseryid"));
    }

    /** The name the parent has in the dynamics: the relation name to the child of that class (else the first child). */
    private String jobname(JSONObject p, Object classId) {
        String name = p.optString("parentsname");
        for (JSONObject link : where("links", "parentsid", p.opt("id"))) {
            if (eq(row("children", "id", link.opt("childid")), "classid", classId)) return link.optString("jobname");
            if (name.equals(p.optString("parentsname"))) name = link.optString("jobname");
        }
        return name;
    }

    private String relationName(JSONObject link) {
        JSONObject rel = row("relations", "id", link.opt("relationid"));
        return rel == null ? link.optString("jobname") : rel.optString("title");
    }

    // ---------------------------------------------------------------- account, home, members, attendance

    private void account() {
        on("login/login", r -> {
            JSONObject p = row("parents", "parentstel", r.get("parentsemail"));
            if (p == null || !p.optString("parentspwd").equals(r.get("parentspwd"))) throw new Fail("用户名或密码错误");
            List<JSONObject> kids = childrenOf(p);
            JSONObject n = kids.isEmpty() ? new JSONObject() : nurseryOf(kids.get(0));
            JSONArray children = new JSONArray(), classes = new JSONArray();
            Set<String> seen = new LinkedHashSet<>();
            for (JSONObject c : kids) {
                JSONObject cl = classOf(c);
                children.put(o("id", c.opt("id"), "classid", c.opt("classid"), "childname", c.optString("childname"),
                        "childavatar", c.optString("childavatar"), "classname", cl.optString("classname"), "classtype", cl.optString("classtype"),
                        "jobname", link(p, c.opt("id")).optString("jobname"), "food", c.optInt("food")));
                if (seen.add(cl.optString("id")) && c != kids.get(0)) { // the first child's class is the current one, not an other class
                    JSONObject cn = row("nurseries", "id", cl.opt("nurseryid"));
                    classes.put(o("nurseryid", cn.opt("id"), "classid", cl.opt("id"), "type", cl.optInt("classtype"),
                            "nurseryname", cn.optString("nurseryname"), "classname", cl.optString("classname")));
                }
            }
            JSONObject answer = ok("登录成功", "id", p.opt("id"), "parentsname", p.optString("parentsname"),
                    "token", "token-" + p.opt("id"), "deviceId", "device-" + p.opt("id"), "nurseryid", n.optString("id"),
                    "nurseryname", n.optString("nurseryname"), "parentsavatar", p.optString("parentsavatar"),
                    "nursery_logo", n.optString("nursery_logo"), "index_logo", n.optString("index_logo"), "otherclass", classes);
            if (!kids.isEmpty()) answer.put("childid", children);
            if (n.has("ezVideoInfo")) answer.put("ezVideoInfo", n.getJSONObject("ezVideoInfo"));
            return answer;
        });
        on("login/user_login", r -> ok("登录成功", "parentsid", me(r).opt("id")));
        on("register/register", r -> {
            if (!r.get("parentstel").matches("\\d{11}") || r.get("parentspwd").length() < 6) throw new Fail("手机号或密码格式不正确");
            if (row("parents", "parentstel", r.get("parentstel")) != null) throw new Fail("该手机号已注册");
            insert("parents", o("parentstel", r.get("parentstel"), "parentspwd", r.get("parentspwd"), "parentsname", r.get("parentsname"),
                    "parentssex", 0, "parentsavatar", "/Uploads/avatar/parent.png"));
            return ok("注册成功");
        });
        on("login/appmodule", r -> {
            me(r);
            JSONObject n = need("nurseries", r.get("nurseryid"), "没有找到幼儿园");
            return ok("", "modulelist", arr(jsonList(n.getJSONArray("modules")), m -> o("moduleid", m.optInt("moduleid"),
                    "mlogo", "/Uploads/module/m" + m.optInt("moduleid") + ".png", "", m.optString("title"))));
        });
        on("main/main", r -> {
            JSONObject p = me(r);
            Set<String> classes = childrenOf(p).stream().map(c -> c.optString("classid")).collect(Collectors.toSet());
            long unread = table("dynamics").stream().filter(d -> eq(d, "typeid", 1) && classes.contains(d.optString("classid"))
                    && d.optLong("id") > p.optLong("notice_read")).count();
            return ok("", "unread_msg_count", String.valueOf(unread));
        });
        on("teacher/teacherlist_30", r -> {
            JSONObject c = child(r, me(r)), n = nurseryOf(c);
            List<JSONObject> teachers = table("teachers").stream().filter(t -> eq(t, "nurseryid", n.opt("id"))
                    && (eq(t, "classid", c.opt("classid")) || eq(t, "classid", 0))).collect(Collectors.toList());
            return ok("", "nursery", new JSONArray().put(copy(n, "nurseryname", "nurseryemail", "nurserytel", "nurseryweixin").put("", n.opt("id"))),
                    "array", arr(teachers, t -> copy(t, "teacheravatar", "teacheremail", "teachername", "teachertel", "teacherweixin")
                            .put("", t.opt("id")).put("nurseryname", n.optString("nurseryname"))));
        });
        on("member/childinfo", r -> {
            JSONObject p = me(r), c = child(r, p), l = link(p, c.opt("id"));
            JSONObject d = copy(c, "childname", "childavatar", "childsex", "childbirthday", "kahao", "facepic", "facetime", "card_type")
                    .put("relation_name", relationName(l))
                    .put("relationid", l.optInt("relationid")).put("school_url", page("children", c.opt("id")));
            return ok("", "data", d, "relation", arr(table("relations"), x -> copy(x, "id", "title")));
        });
        on("member/editchild", r -> {
            JSONObject p = me(r), c = child(r, p);
            c.put("childname", r.get("name")).put("childsex", r.get("sex")).put("childbirthday", time(r, "birthday"))
                    .put("kahao", r.get("card_number")).put("card_type", r.get("card_type"));
            if (!r.get("relationid").isEmpty()) link(p, c.opt("id")).put("relationid", r.get("relationid"));
            return ok("保存成功");
        });
        on("member/editchildavatar", r -> {
            child(r, me(r)).put("childavatar", store("avatar", "jpg", base64(r.get("avatar"))));
            return ok("保存成功");
        });
        on("member/child_card", r -> ok("", "data", arr(where("cards", "childid", child(r, me(r)).opt("id")), x -> copy(x, "card_number", "card_type"))));
        on("member/card_add", r -> {
            JSONObject c = child(r, me(r));
            if (r.get("card_number").isEmpty()) throw new Fail("请输入卡号");
            if (row("cards", "card_number", r.get("card_number")) != null) throw new Fail("该卡号已绑定");
            insert("cards", o("childid", c.opt("id"), "card_number", r.get("card_number"), "card_type", r.get("card_type")));
            return ok("添加成功");
        });
        on("member/card_del", r -> {
            JSONObject c = child(r, me(r));
            if (!table("cards").removeIf(x -> eq(x, "childid", c.opt("id")) && eq(x, "card_number", r.get("card_number")))) throw new Fail("没有这张卡");
            return ok("删除成功");
        });
        on("bus/postface", r -> {
            JSONObject p = me(r), who = "parent".equals(r.get("type")) ? p : child(r, p);
            if (!r.files.containsKey("facepic") || !r.files.containsKey("facefeature")) return o("status", 0, "msg", "缺少人脸文件", "facepic", "");
            who.put("facepic", store("face", "jpg", r.files.get("facepic"))).put("facefeature", store("face", "dat", r.files.get("facefeature")))
                    .put("facetime", now());
            return o("status", 1, "msg", "人脸上传成功", "facepic", who.optString("facepic"));
        });
        on("member/relation_class", r -> {
            me(r);
            return ok("", "data", arr(table("relations"), x -> o("id", x.opt("id"), "class_name", x.optString("title"))));
        });
        on("member/request", r -> {
            JSONObject c = child(r, me(r)), rel = need("relations", r.get("cprelation"), "请选择关系");
            String tel = r.get("parentstel");
            JSONObject other = row("parents", "parentstel", tel);
            if (other == null) other = insert("parents", o("parentstel", tel, "parentspwd", tel.substring(Math.max(0, tel.length() - 6)),
                    "parentsname", tel, "parentssex", 0, "parentsavatar", "/Uploads/avatar/parent.png"));
            if (link(other, c.opt("id")) != null) throw new Fail("已经是宝宝的亲属");
            int order = where("links", "childid", c.opt("id")).stream().mapToInt(x -> x.optInt("list_order")).max().orElse(0) + 1;
            insert("links", o("parentsid", other.opt("id"), "childid", c.opt("id"), "relationid", rel.opt("id"),
                    "jobname", c.optString("childname") + rel.optString("title"), "list_order", order));
            return ok("邀请成功");
        });
        on("member/child_cp_list", r -> ok("", "data", arr(where("links", "childid", child(r, me(r)).opt("id")), l -> {
            JSONObject q = row("parents", "id", l.opt("parentsid"));
            return o("id", l.opt("id"), "parentstel", q.optString("parentstel"), "parentsname", q.optString("parentsname"),
                    "name", l.optString("jobname"), "parentsavatar", q.optString("parentsavatar"), "list_order", l.optInt("list_order"));
        })));
        on("member/delete_cp", r -> {
            JSONObject c = child(r, me(r)), l = row("links", "id", r.get("deleteid"));
            if (l == null || !eq(l, "childid", c.opt("id"))) throw new Fail("没有这位亲属");
            if (l.optInt("list_order") == 1) throw new Fail("不能删除主账号");
            table("links").remove(l);
            return ok("删除成功");
        });
        on("attendance/child", r -> {
            JSONObject c = child(r, me(r));
            long d0 = day0(time(r, "time"));
            long[] month = span(d0, Calendar.MONTH);
            List<JSONObject> all = where("attendance", "childid", c.opt("id"));
            long days = all.stream().filter(a -> a.optLong("addtime") >= month[0] && a.optLong("addtime") < month[1])
                    .map(a -> day0(a.optLong("addtime"))).distinct().count();
            List<JSONObject> today = all.stream().filter(a -> a.optLong("addtime") >= d0 && a.optLong("addtime") < d0 + 86400)
                    .sorted(Comparator.comparingLong(a -> a.optLong("addtime"))).collect(Collectors.toList());
            return ok("", "days", "本月出勤" + days + "天", "data", arr(today, a -> copy(a, "card_number", "addtime", "temperature", "photo")));
        });
        on("attendance/attendetail_822", r -> {
            JSONObject c = child(r, me(r));
            long[] month = span(time(r, "attendtime"), Calendar.MONTH);
            TreeMap<Long, List<Long>> byDay = new TreeMap<>();
            for (JSONObject a : where("attendance", "childid", c.opt("id"))) {
                long t = a.optLong("addtime");
                if (t >= month[0] && t < month[1]) byDay.computeIfAbsent(day0(t), k -> new ArrayList<>()).add(t);
            }
            JSONArray days = new JSONArray();
            for (Map.Entry<Long, List<Long>> day : byDay.entrySet()) {
                JSONObject x = o("date", day.getKey(), "attendancestart", Collections.min(day.getValue()));
                if (day.getValue().size() > 1) x.put("attendanceend", Collections.max(day.getValue()));
                days.put(x);
            }
            return ok("", "array", days);
        });
        on("feedback/feedback", r -> {
            JSONObject p = me(r);
            if (r.get("content").trim().isEmpty()) throw new Fail("请输入内容");
            insert("feedback", o("parentsid", p.opt("id"), "childid", r.get("classid"), "content", r.get("content"), "is_open", r.get("is_open"), "addtime", now()));
            return ok("提交成功");
        });
        on("feedback/appfeedback", r -> {
            JSONObject p = me(r);
            if (r.get("content").trim().isEmpty()) throw new Fail("请输入内容");
            insert("appfeedback", o("parentsid", p.opt("id"), "content", r.get("content"), "addtime", now()));
            return ok("提交成功");
        });
        // CrashHandler sends no password: the report is kept under the parentsid it names (a resent file replaces its copy).
        on("crash/upload", r -> {
            table("crashes").removeIf(x -> eq(x, "parentsid", r.get("parentsid")) && eq(x, "name", r.get("name")));
            insert("crashes", o("parentsid", r.get("parentsid"), "name", r.get("name"), "content", r.get("content"), "addtime", now()));
            return ok("上传成功");
        });
        on("oauth/mgetauthcode", r -> {
            JSONObject p = me(r);
            JSONObject code = insert("oauthcodes", o("parentsid", p.opt("id"), "client_id", r.get("client_id")));
            code.put("code", "code" + code.opt("id") + "p" + p.opt("id"));
            return ok("", "code", code.optString("code"));
        });
    }

    private static List<JSONObject> jsonList(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    // ---------------------------------------------------------------- growth dynamics, teacher comments, diary

    /** A dynamic as the list screens read it, seen by parent p (whose children are kids). */
    private JSONObject dynamic(JSONObject d, JSONObject p, Set<String> kids) throws Exception {
        JSONObject x = copy(d, "id", "typeid", "classid", "childid", "userid", "usertyperid", "username", "avatar", "caption",
                "addtime", "video_path", "diaryid", "recordsortid");
        List<JSONObject> pics = where("pics", "dynamicid", d.opt("id"));
        List<JSONObject> likes = where("likes", "dynamicid", d.opt("id"));
        List<JSONObject> comments = where("dcomments", "dynamicid", d.opt("id"));
        boolean own = eq(d, "usertyperid", 1) && eq(d, "userid", p.opt("id"));
        boolean classItem = eq(d, "typeid", 5) || (eq(d, "typeid", 4) && !kids.contains(d.optString("childid")));
        JSONObject cl = row("classes", "id", d.opt("classid"));
        x.put("", d.opt("id")).put("cid", d.optInt("classid")).put("is_banji", eq(d, "typeid", 4) ? 0 : 1)
                .put("class_pic_path", cl == null ? "" : cl.optString("class_pic_path"))
                .put("is_delete", own ? 1 : classItem ? 2 : 0)
                .put("is_likes", likes.stream().anyMatch(l -> eq(l, "userid", p.opt("id"))) ? 1 : 0)
                .put("comment_nums", comments.size())
                .put("likes_list", arr(likes, l -> copy(l, "likesid", "likes_type", "username", "userid")))
                .put("comment_list", arr(comments.subList(0, Math.min(3, comments.size())), this::comment)); // a feed row shows 3; all in DynamicCommentList
        if (!pics.isEmpty()) {
            x.put("pic_path", pics.get(0).optString("pic_path"));
            x.put("pic_list", arr(pics, q -> copy(q, "id", "pic_path", "picwidth", "picheight").put("", q.optString("pic_path"))));
        }
        return x;
    }

    private JSONObject comment(JSONObject c) throws JSONException {
        return copy(c, "id", "content", "username").put("commentid", c.opt("id")).put("", c.opt("id"));
    }

    private JSONObject newDynamic(JSONObject p, JSONObject c, String caption, String isOpen) throws JSONException {
        return insert("dynamics", o("typeid", 4, "nurseryid", nurseryOf(c).opt("id"), "classid", c.opt("classid"), "childid", c.opt("id"),
                "userid", p.opt("id"), "usertyperid", 1, "username", link(p, c.opt("id")).optString("jobname"),
                "avatar", p.optString("parentsavatar"), "caption", caption, "is_open", isOpen, "addtime", now(), "video_path", ""));
    }

    private JSONObject addPic(JSONObject d, String path, byte[] jpeg) throws JSONException {
        int w = 0, h = 0;
        try {
            java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (java.io.IOException ignored) {
            // not a picture the JDK reads: stored without its size
        }
        return insert("pics", o("dynamicid", d.opt("id"), "pic_path", path, "picwidth", w, "picheight", h));
    }

    private JSONObject ownDynamic(StubServer.Request r, JSONObject p) {
        JSONObject d = need("dynamics", r.get("dynamicid"), "没有找到这条动态");
        if (!eq(d, "usertyperid", 1) || !eq(d, "userid", p.opt("id"))) throw new Fail("只能修改自己发布的内容");
        return d;
    }

    private void growth() {
        on("dynamic/dynamiclist dynamic/dynamiclistmore", r -> {
            JSONObject p = me(r);
            Set<String> kids = childrenOf(p).stream().map(c -> c.optString("id")).collect(Collectors.toSet());
            String type = r.get("typeid");
            Predicate<JSONObject> which;
            if (type.equals("4")) {
                JSONObject c = child(r, p);
                which = d -> eq(d, "typeid", 4) && eq(d, "childid", c.opt("id"));
            } else if (!type.isEmpty()) {
                which = d -> eq(d, "typeid", type) && eq(d, "classid", r.get("classid"));
            } else {
                which = d -> eq(d, "classid", r.get("classid")) && (eq(d, "typeid", 5)
                        || eq(d, "typeid", 4) && (eq(d, "is_open", 1) || kids.contains(d.optString("childid"))));
            }
            List<JSONObject> rows = page(table("dynamics").stream().filter(which).collect(Collectors.toList()), r.get("minid"));
            if (type.equals("1")) for (JSONObject d : rows) p.put("notice_read", Math.max(p.optLong("notice_read"), d.optLong("id")));
            return ok("", "data", arr(rows, d -> dynamic(d, p, kids)));
        });
        on("dynamic/dynamiclikes", r -> {
            JSONObject p = me(r), d = need("dynamics", r.get("dynamicid"), "没有找到这条动态");
            if (table("likes").removeIf(l -> eq(l, "dynamicid", d.opt("id")) && eq(l, "userid", p.opt("id")))) return ok("已取消点赞");
            JSONObject l = insert("likes", o("dynamicid", d.opt("id"), "userid", p.opt("id"), "username", jobname(p, d.opt("classid")), "likes_type", 1));
            l.put("likesid", l.opt("id"));
            return ok("点赞成功");
        });
        on("dynamic/dynamic_comment", r -> {
            JSONObject p = me(r);
            if (r.params.containsKey("comment_id") && r.get("content").isEmpty()) {
                if (!table("dcomments").removeIf(c -> eq(c, "id", r.get("comment_id")) && eq(c, "userid", p.opt("id")))) throw new Fail("只能删除自己的评论");
                return ok("删除成功");
            }
            JSONObject d = need("dynamics", r.get("dynamicid"), "没有找到这条动态");
            if (r.get("content").trim().isEmpty()) throw new Fail("请输入评论内容");
            JSONObject c = insert("dcomments", o("dynamicid", d.opt("id"), "userid", p.opt("id"), "username", jobname(p, d.opt("classid")),
                    "content", r.get("content"), "addtime", now()));
            return ok("评论成功", "commentid", c.opt("id"));
        });
        on("dynamic/dynamiccommentlist", r -> {
            me(r);
            return ok("", "comment_list", arr(page(where("dcomments", "dynamicid", r.get("dynamicid")), r.get("minid")), this::comment));
        });
        on("dynamic/addtochild", r -> {
            JSONObject p = me(r), c = child(r, p), d = need("dynamics", r.get("dynamicid"), "没有找到这条动态");
            List<String> chosen = Arrays.asList(r.get("picid").split(","));
            JSONObject copy = newDynamic(p, c, d.optString("caption"), "1").put("video_path", d.optString("video_path"));
            for (JSONObject q : where("pics", "dynamicid", d.opt("id"))) {
                if (r.get("picid").isEmpty() || chosen.contains(q.optString("id")) || chosen.contains(q.optString("pic_path")))
                    insert("pics", copy(q, "pic_path", "picwidth", "picheight").put("dynamicid", copy.opt("id")));
            }
            return ok("已添加到宝宝成长记录");
        });
        on("dynamic/dynamicdeletepic", r -> {
            JSONObject p = me(r), c = child(r, p), d = need("dynamics", r.get("dynamicid"), "没有找到这条动态");
            if (!eq(d, "childid", c.opt("id"))) throw new Fail("只能删除宝宝自己的照片");
            List<String> chosen = Arrays.asList(r.get("picid").split(","));
            if (!table("pics").removeIf(q -> eq(q, "dynamicid", d.opt("id")) && (chosen.contains(q.optString("id")) || chosen.contains(q.optString("pic_path")))))
                throw new Fail("请选择照片");
            return ok("删除成功");
        });
        on("dynamic/dynamicdelete", r -> {
            JSONObject d = ownDynamic(r, me(r));
            table("dynamics").remove(d);
            table("pics").removeIf(q -> eq(q, "dynamicid", d.opt("id")));
            return ok("删除成功");
        });
        on("dynamic/dynamicadd", r -> {
            JSONObject p = me(r), c = child(r, p);
            String allpic = r.get("allpic");
            if (!r.get("video_path").isEmpty()) {
                JSONObject d = newDynamic(p, c, r.get("diary"), r.get("is_open"));
                d.put("video_path", store("video", "mp4", base64(r.get("video_path"))));
                byte[] cover = base64(r.get("video_pic"));
                addPic(d, store("video", "jpg", cover), cover);
                return ok("上传成功");
            }
            if (allpic.isEmpty() || allpic.equals("null")) {
                if (r.get("diary").trim().isEmpty()) throw new Fail("请输入内容");
                newDynamic(p, c, r.get("diary"), r.get("is_open"));
                return ok("发布成功");
            }
            String[] parts = allpic.split(java.util.regex.Pattern.quote("<=(@_@)=>"));
            String batch = p.opt("id") + "_" + (parts.length > 1 ? parts[1] : now());
            JSONObject d = row("dynamics", "batch", batch);
            if (d == null) d = newDynamic(p, c, r.get("diary"), r.get("is_open")).put("batch", batch);
            byte[] jpeg = base64(parts[0]);
            addPic(d, store("dynamic", "jpg", jpeg), jpeg);
            return ok("上传成功");
        });
        on("diary/diaryrelease diary/childaudio", r -> {
            JSONObject p = me(r), c = child(r, p);
            if (r.get("diary").trim().isEmpty() && r.get("childaudio").isEmpty()) throw new Fail("请输入内容");
            JSONObject diary = insert("diaries", o("childid", c.opt("id"), "parentsid", p.opt("id"), "diary", r.get("diary"),
                    "recordsortid", r.get("recordsortid"), "addtime", now(),
                    "childaudio", r.get("childaudio").isEmpty() ? "" : store("audio", "mp3", base64(r.get("childaudio")))));
            newDynamic(p, c, r.get("diary"), "0").put("diaryid", diary.opt("id")).put("recordsortid", r.get("recordsortid"));
            return ok("发布成功");
        });
        on("comment/commentlist_241 comment/commentloadmore", r -> ok("", "array",
                arr(page(where("tcomments", "childid", child(r, me(r)).opt("id")), r.get("minid")),
                        x -> copy(x, "id", "teachername", "detail", "date", "avatar", "commentpic").put("id", x.optString("id")))));
        on("comment/commentdel", r -> {
            JSONObject c = child(r, me(r));
            if (!table("tcomments").removeIf(x -> eq(x, "id", r.get("commentid")) && eq(x, "childid", c.opt("id")))) throw new Fail("没有找到这条评语");
            return ok("删除成功");
        });
    }

    // ---------------------------------------------------------------- knowledge, recipes, evaluations, leave, health, websites, courses, bus

    private void info() {
        on("knowledge/newknowledgetypelist", r -> {
            me(r);
            return ok("", "typeid", table("ktypes").isEmpty() ? -1 : table("ktypes").get(0).opt("id"), "array", arr(table("ktypes"), x -> copy(x, "id", "name")));
        });
        on("knowledge/knowledgelist knowledge/knowledgeloadmore", r -> {
            me(r);
            String type = r.get("typeid");
            List<JSONObject> rows = table("knowledge").stream().filter(k -> type.isEmpty() || type.equals("-1") || eq(k, "typeid", type)).collect(Collectors.toList());
            return ok("", "array", arr(page(rows, r.get("minid")), k -> copy(k, "id", "title", "detail", "date", "childaudio")));
        });
        on("knowledge/knowledgedetail", r -> {
            me(r);
            JSONObject k = need("knowledge", r.get(""), "没有找到这篇文章");
            return ok("", "title", k.optString("title"), "date", k.opt("date"),
                    "detail", k.optString("detail").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
        });
        on("recipe/oneday_recipe", r -> {
            me(r);
            List<JSONObject> rows = table("recipes").stream().filter(x -> eq(x, "nurseryid", r.get("nurseryid")) && eq(x, "week", r.get("week")))
                    .collect(Collectors.toList());
            return o("status", 1, "info", rows.isEmpty() ? "暂无食谱" : "", "data", arr(rows, x -> copy(x, "category", "foods")));
        });
        on("food/nutritionlist", r -> {
            me(r);
            return ok("", "data", arr(page(where("nutrition", "nurseryid", r.get("nurseryid")), ""),
                    x -> copy(x, "title", "pic_path", "addtime").put("addtime", x.optString("addtime")).put("url", page("nutrition", x.opt("id")))));
        });
        on("growthevaluation/classlist", r -> {
            me(r);
            return ok("", "data", arr(table("evaluations"), x -> copy(x, "id", "class_name").put("url", page("evaluations", x.opt("id")))));
        });
        on("assess/assesslist", r -> {
            JSONObject p = me(r);
            List<JSONObject> rows = table("wjs").stream().filter(w -> eq(w, "nurseryid", r.get("nurseryid"))
                    && (eq(w, "classid", 0) || eq(w, "classid", r.get("classid")))).collect(Collectors.toList());
            return ok("", "data", arr(page(rows, ""), w -> copy(w, "id", "wj_name", "addtime", "is_anonymous").put("show_url", page("wjs", w.opt("id")))
                    .put("answer_status", table("wjanswers").stream().anyMatch(a -> eq(a, "wjid", w.opt("id")) && eq(a, "parentsid", p.opt("id"))) ? 1 : 0)));
        });
        on("childleave/type", r -> {
            me(r);
            return ok("", "data", arr(table("ltypes"), x -> copy(x, "id", "name").put("id", x.optString("id"))));
        });
        on("childleave/leavelist", r -> {
            JSONObject c = child(r, me(r));
            long[] month = span(time(r, "month"), Calendar.MONTH);
            List<JSONObject> rows = where("leaves", "childid", c.opt("id")).stream()
                    .filter(l -> l.optLong("start_time") < month[1] && l.optLong("end_time") >= month[0]).collect(Collectors.toList());
            rows.sort(Comparator.comparingLong((JSONObject l) -> l.optLong("id")).reversed());
            return ok("", "data", arr(rows, l -> leave(l, c)));
        });
        on("childleave/leave_detail", r -> {
            JSONObject c = child(r, me(r)), l = need("leaves", r.get("leave_id"), "没有找到这条请假");
            if (!eq(l, "childid", c.opt("id"))) throw new Fail("没有找到这条请假");
            return leave(l, c).put("status", OK).put("info", "");
        });
        on("childleave/childleave", r -> {
            JSONObject p = me(r), c = child(r, p);
            need("ltypes", r.get("typeid"), "请选择请假类型");
            long start = time(r, "start_time"), end = time(r, "end_time");
            if (!r.get("start_time").matches("\\d+") || !r.get("end_time").matches("\\d+") || end < start) throw new Fail("请假时间有误");
            insert("leaves", o("childid", c.opt("id"), "parentsid", p.opt("id"), "typeid", r.get("typeid"), "start_time", start, "end_time", end,
                    "content", r.get("content"), "applytime", now(), "apply_status", "1"));
            return ok("提交成功");
        });
        on("childleave/revoke_leave", r -> {
            JSONObject c = child(r, me(r)), l = need("leaves", r.get("leave_id"), "没有找到这条请假");
            if (!eq(l, "childid", c.opt("id")) || !eq(l, "apply_status", 1)) throw new Fail("该请假不能撤销");
            l.put("apply_status", "4");
            return ok("撤销成功");
        });
        on("health/health_data", r -> ok("", "data", arr(page(where("health", "childid", child(r, me(r)).opt("id")), r.get("minid")), this::health)));
        on("health/health_detail", r -> {
            JSONObject c = child(r, me(r)), h = need("health", r.get("healthid"), "没有找到体检记录");
            if (!eq(h, "childid", c.opt("id"))) throw new Fail("没有找到体检记录");
            return ok("", "data", health(h));
        });
        on("health/childtemp", r -> {
            JSONObject c = child(r, me(r));
            long[] month = span(time(r, "time"), Calendar.MONTH);
            return ok("", "data", arr(inSpan(where("temps", "childid", c.opt("id")), "temp_time", month),
                    x -> o("temp", x.optString("temp"), "temp_time", x.optString("temp_time"))));
        });
        on("health/childheightw", r -> {
            JSONObject c = child(r, me(r));
            long[] year = span(time(r, "time"), Calendar.YEAR);
            return ok("", "data", arr(inSpan(where("hw", "childid", c.opt("id")), "hw_time", year), x -> {
                JSONObject y = new JSONObject();
                for (String k : new String[]{"id", "hw_time", "weight", "height", "weight_status", "height_status"}) y.put(k, x.optString(k));
                return y.put("child_id", x.optString("childid"));
            }));
        });
        on("dywebsite/type_list", r -> o("status", "1", "info", "", "data", arr(table("wtypes"), x -> copy(x, "class_name").put("id", x.optString("id")))));
        on("dywebsite/website_list", r -> {
            int size = r.get("size").matches("\\d+") ? Integer.parseInt(r.get("size")) : PAGE;
            List<JSONObject> rows = page(where("websites", "typeid", r.get("typeid")), r.get("minid"));
            return o("status", "1", "info", "", "data", arr(rows.subList(0, Math.min(size, rows.size())),
                    x -> copy(x, "id", "picurl", "date", "title").put("url", page("websites", x.opt("id")))));
        });
        on("course/course", r -> {
            JSONObject c = child(r, me(r));
            return ok("", "data", arr(where("courses", "nurseryid", nurseryOf(c).opt("id")), k -> {
                long taken = where("cenrolls", "courseClassId", k.opt("courseClassId")).size();
                return copy(k, "courseid", "courseClassId", "className", "starttime", "endtime", "maxLimit")
                        .put("status", taken >= k.optLong("maxLimit") ? "0" : "1").put("url", page("courses", k.opt("courseid")))
                        .put("hasReg", table("cenrolls").stream().anyMatch(e -> eq(e, "courseClassId", k.opt("courseClassId")) && eq(e, "childid", c.opt("id"))) ? "1" : "0");
            }));
        });
        on("course/course_details", r -> {
            JSONObject c = child(r, me(r)), k = row("courses", "courseClassId", r.get("course_classid"));
            if (k == null) throw new Fail("没有找到这门课程");
            Predicate<JSONObject> mine = e -> eq(e, "courseClassId", k.opt("courseClassId")) && eq(e, "childid", c.opt("id"));
            if (r.get("type").equals("0")) {
                if (!table("cenrolls").removeIf(mine)) throw new Fail("还没有报名");
                return ok("已取消报名");
            }
            if (table("cenrolls").stream().anyMatch(mine)) throw new Fail("已经报名");
            if (where("cenrolls", "courseClassId", k.opt("courseClassId")).size() >= k.optInt("maxLimit")) throw new Fail("名额已满");
            insert("cenrolls", o("courseClassId", k.opt("courseClassId"), "childid", c.opt("id"), "courseid", k.opt("courseid")));
            return ok("报名成功");
        });
        on("bus/detail", r -> {
            JSONObject n = r.get("nurseryid").isEmpty() ? table("nurseries").get(0) : need("nurseries", r.get("nurseryid"), "没有找到幼儿园");
            if (!n.has("bus")) throw new Fail("本园没有校车");
            JSONObject b = n.getJSONObject("bus"), d = new JSONObject();
            for (String k : new String[]{"id", "license", "s1", "e1", "s2", "e2", "people_num", "line", "teacher_list", "child_num", "status"}) d.put(k, b.optString(k));
            return o("status", 1, "msg", "", "data", d);
        });
        // iot.php: the latest reading of each kind from the device given at login (deviceId only, no identity).
        on("record/getenvironmentrecord", r -> {
            Map<String, JSONObject> latest = new LinkedHashMap<>();
            for (JSONObject x : where("readings", "deviceId", r.get("deviceId"))) {
                JSONObject y = latest.get(x.optString("name"));
                if (y == null || x.optLong("addtime") >= y.optLong("addtime")) latest.put(x.optString("name"), x);
            }
            return ok("", "data", arr(new ArrayList<>(latest.values()), x -> copy(x, "name", "value").put("addtime", x.optString("addtime"))));
        });
    }

    private static List<JSONObject> inSpan(List<JSONObject> rows, String key, long[] span) {
        return rows.stream().filter(x -> x.optLong(key) >= span[0] && x.optLong(key) < span[1])
                .sorted(Comparator.comparingLong(x -> x.optLong(key))).collect(Collectors.toList());
    }

    private JSONObject leave(JSONObject l, JSONObject c) throws JSONException {
        JSONObject type = row("ltypes", "id", l.opt("typeid"));
        JSONObject p = row("parents", "id", l.opt("parentsid"));
        JSONObject link = p == null ? null : link(p, c.opt("id"));
        return o("id", l.optString("id"), "typename", type.optString("name"), "type_bgcolor", type.optString("bgcolor"),
                "apply_status", l.optString("apply_status"), "childname", c.optString("childname"), "applytime", l.optString("applytime"),
                "starttime", l.optString("start_time"), "endtime", l.optString("end_time"), "content", l.optString("content"),
                "relation", link == null ? "" : relationName(link));
    }

    private JSONObject health(JSONObject h) throws JSONException {
        JSONObject x = new JSONObject();
        for (String k : new String[]{"id", "health_name", "addtime", "content", "height", "weight", "report_url"}) x.put(k, h.optString(k));
        return x;
    }

    // ---------------------------------------------------------------- expert Q&A, parent school, online consulting

    private JSONObject question(JSONObject q) throws JSONException {
        // the expert a question is asked to shows once he has answered
        JSONObject e = q.has("answer") ? row("experts", "id", q.opt("expertid")) : null;
        return copy(q, "id", "title", "content", "parentsname", "parentsavatar", "date", "question_class", "file_path", "news_id")
                .put("", q.opt("id")).put("answer_name", e == null ? JSONObject.NULL : e.optString("username"))
                .put("url", page("questions", q.opt("id"))).put("pic_path", e == null ? "" : e.optString("userpic"));
    }

    /** A page of questions under "questionlist"; an empty further page leaves the key out, which is how the screens see the end. */
    private JSONObject questions(JSONObject answer, List<JSONObject> rows, String cursor) throws Exception {
        return rows.isEmpty() && !cursor.isEmpty() ? answer : answer.put("questionlist", arr(rows, this::question));
    }

    private void school() {
        on("question/question_class", r -> {
            me(r);
            return ok("", "question_class", arr(table("qclasses"), x -> copy(x, "id", "classname", "classpic", "classinfo")));
        });
        on("question/questionlist question/questionloadmore", r -> {
            me(r);
            String cate = r.get("question_class");
            List<JSONObject> rows = table("questions").stream().filter(q -> cate.isEmpty() || cate.equals("-1") || eq(q, "question_class", cate))
                    .collect(Collectors.toList());
            JSONObject answer = questions(ok(""), page(rows, r.get("question_id")), r.get("question_id"));
            // the experts come with the first page only: both screens add them to what they hold
            if (r.route.equals("question/questionlist")) {
                answer.put("expertlist", arr(table("experts"), e -> copy(e, "id", "nickname", "username", "userpic").put("", e.opt("id"))));
            }
            return answer;
        });
        on("question/myquestionlist question/myquestionloadmore", r ->
                questions(ok(""), page(where("questions", "parentsid", me(r).opt("id")), r.get("question_id")), r.get("question_id")));
        on("question/question_add", r -> {
            JSONObject p = me(r);
            if (r.get("title").trim().isEmpty() || r.get("content").trim().isEmpty()) throw new Fail("请输入标题和内容");
            insert("questions", o("question_class", r.get("question_class"), "parentsid", p.opt("id"), "parentsname", p.optString("parentsname"),
                    "parentsavatar", p.optString("parentsavatar"), "title", r.get("title"), "content", r.get("content"), "date", now(),
                    "expertid", r.get("answer_uid").isEmpty() ? 0 : need("experts", r.get("answer_uid"), "没有找到这位专家").opt("id"), "file_path", "", "news_id", r.get("news_id").isEmpty() ? "0" : r.get("news_id")));
            return ok("提问成功");
        });
        on("question/expertinfo question/expertinfomore", r -> {
            me(r);
            JSONObject e = need("experts", r.get("expertid"), "没有找到这位专家");
            // the questions asked to this expert; the counts are of those answered
            List<JSONObject> asked = where("questions", "expertid", e.opt("id"));
            List<JSONObject> answered = asked.stream().filter(q -> q.has("answer")).collect(Collectors.toList());
            JSONObject answer = ok("", "expert_info", o("username", e.optString("username"), "question_class", e.optString("field"), "counts", answered.size(),
                    "help_counts", answered.stream().map(q -> q.optString("parentsid")).distinct().count(),
                    "userinfo", e.optString("userinfo"), "useravatar", e.optString("userpic")));
            return questions(answer, page(asked, r.get("question_id")), r.get("question_id"));
        });
        on("video/videoclasslist", r -> {
            me(r);
            return ok("", "data", arr(table("vclasses"), x -> copy(x, "id", "class_name")));
        });
        on("video/videodatalist video/videodatalistmore", r -> {
            me(r);
            return ok("", "data", arr(page(where("videos", "class_id", r.get("class_id")), r.get("video_id")),
                    v -> copy(v, "id", "class_id", "title", "pic_path", "content", "video_path", "clicks")));
        });
        on("video/videodata", r -> {
            me(r);
            JSONObject v = need("videos", r.get(""), "没有找到这个视频");
            v.put("clicks", v.optInt("clicks") + 1);
            return ok("", "clicks", v.optInt("clicks"));
        });
        on("videocom/listcomment videocom/morecomment", r -> {
            me(r);
            return ok("", "data", arr(page(where("questions", "news_id", r.get("videoid")), r.get("min_id")), this::question));
        });
        on("questionnew/question_class", r -> {
            me(r);
            return ok("", "data", arr(table("qnclasses"), x -> copy(x, "questionClassId", "questionClassName")));
        });
        on("questionnew/questionlist", r -> {
            me(r);
            List<JSONObject> rows = table("qnquestions").stream().filter(q -> eq(q, "classId", r.get("class_id")) && eq(q, "nurseryid", r.get("nurseryid")))
                    .collect(Collectors.toList());
            return ok("", "data", arr(page(rows, r.get("min_id")), q -> copy(q, "questionId", "classId", "parentsavatar", "title", "content", "parentsname")
                    .put("date", q.optString("date"))));
        });
        on("questionnew/answerlist", r -> {
            me(r);
            List<JSONObject> rows = where("qnanswers", "questionId", r.get("question_id"));
            return ok("", "data", arr(rows, a -> copy(a, "ansId", "answer_content", "avatar", "username")
                    .put("answer_date", a.optString("answer_date")).put("parentsid", a.optString("parentsid"))));
        });
        on("questionnew/answer_add", r -> {
            JSONObject p = me(r);
            JSONObject q = row("qnquestions", "questionId", r.get("question_id"));
            if (q == null) throw new Fail("没有找到这个问题");
            if (r.get("answer_content").trim().isEmpty()) throw new Fail("请输入回答内容");
            JSONObject a = insert("qnanswers", o("questionId", q.opt("questionId"), "parentsid", p.opt("id"), "username", p.optString("parentsname"),
                    "avatar", p.optString("parentsavatar"), "answer_content", r.get("answer_content"), "answer_date", now()));
            a.put("ansId", a.opt("id"));
            return ok("回答成功");
        });
        on("questionnew/answer_delete", r -> {
            JSONObject p = me(r);
            if (!table("qnanswers").removeIf(a -> eq(a, "ansId", r.get("answer_id")) && eq(a, "parentsid", p.opt("id")))) throw new Fail("只能删除自己的回答");
            return ok("删除成功");
        });
    }

    // ---------------------------------------------------------------- stories, theme stories, shared activities

    private JSONObject recording(JSONObject rec) throws JSONException {
        JSONObject p = row("parents", "id", rec.opt("parentsid")), s = row("stories", "id", rec.opt("story_id"));
        double avg = where("ratings", "recid", rec.opt("id")).stream().mapToDouble(x -> x.optDouble("number")).average().orElse(0);
        return copy(rec, "story_id", "video_path").put("id", rec.optString("id")).put("addtime", rec.optString("addtime"))
                .put("parentsid", p.opt("id")).put("parentsname", p.optString("parentsname")).put("parentsavatar", p.optString("parentsavatar"))
                .put("title", s.optString("title")).put("content", s.optString("content")).put("xing_avg", String.format("%.1f", avg));
    }

    private JSONObject blog(JSONObject b) throws JSONException {
        return copy(b, "id", "theme", "pid", "pname", "date", "picurl").put("url", page("blogs", b.opt("id")));
    }

    private JSONObject blogs(List<JSONObject> rows, String cursor) throws Exception {
        List<JSONObject> p = page(rows, cursor);
        return ok("", "data", p.isEmpty() ? o() : o("blogs", arr(p, this::blog)));
    }

    private void stories() {
        on("story/storyclasslist", r -> {
            me(r);
            return ok("", "data", arr(table("sclasses"), x -> copy(x, "id", "class_name")));
        });
        on("story/liststory story/moreliststory", r -> {
            me(r);
            return ok("", "data", arr(page(where("stories", "class_id", r.get("class_id")), r.get("min_id")),
                    s -> copy(s, "id", "class_id", "title", "pic_path", "content", "video_path", "clicks")));
        });
        on("story/storyinfo", r -> {
            me(r);
            JSONObject s = need("stories", r.get("story_id"), "没有找到这个故事");
            s.put("clicks", s.optInt("clicks") + 1);
            return ok("", "data", copy(s, "id", "class_id", "title", "content", "pic_path", "video_path", "clicks"),
                    "listParentStory", arr(page(where("recordings", "story_id", s.opt("id")), ""), this::recording));
        });
        on("story/addstoryxing", r -> {
            JSONObject p = me(r), rec = need("recordings", r.get("story_parent_id"), "没有找到这段录音");
            double n;
            try {
                n = Double.parseDouble(r.get("number_id"));
            } catch (NumberFormatException e) {
                throw new Fail("请选择评分");
            }
            table("ratings").removeIf(x -> eq(x, "recid", rec.opt("id")) && eq(x, "raterid", p.opt("id")));
            insert("ratings", o("recid", rec.opt("id"), "raterid", p.opt("id"), "number", n));
            return ok("评分成功");
        });
        on("story/addstory", r -> {
            JSONObject p = me(r), s = need("stories", r.get("story_id"), "没有找到这个故事");
            byte[] audio = r.files.containsKey("audio") ? r.files.get("audio") : r.get("audio").isEmpty() ? null : base64(r.get("audio"));
            if (audio == null) throw new Fail("请先录音");
            insert("recordings", o("story_id", s.opt("id"), "parentsid", p.opt("id"), "video_path", store("story", "mp3", audio), "addtime", now()));
            return ok("上传成功");
        });
        on("story/mystorylist story/mystorylistmore", r ->
                ok("", "data", arr(page(where("recordings", "parentsid", me(r).opt("id")), r.get("min_id")), this::recording)));
        on("story/storyparenttop", r -> {
            me(r);
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject p : table("parents")) {
                if (where("recordings", "parentsid", p.opt("id")).isEmpty()) continue;
                if (childrenOf(p).stream().noneMatch(c -> eq(nurseryOf(c), "id", r.get("nurseryid")))) continue;
                Set<String> recs = where("recordings", "parentsid", p.opt("id")).stream().map(x -> x.optString("id")).collect(Collectors.toSet());
                double avg = table("ratings").stream().filter(x -> recs.contains(x.optString("recid"))).mapToDouble(x -> x.optDouble("number")).average().orElse(0);
                top.add(o("parentsid", p.optInt("id"), "parentssex", p.optInt("parentssex"), "xing_avg", String.format("%.1f", avg),
                        "parentsname", p.optString("parentsname"), "parentsavatar", p.optString("parentsavatar")));
            }
            top.sort(Comparator.comparingDouble((JSONObject x) -> Double.parseDouble(x.optString("xing_avg"))).reversed());
            return ok("", "data", arr(top, x -> x));
        });
        on("story/thisparentstorylist story/thisparentstorylistmore", r -> {
            me(r);
            return ok("", "data", arr(page(where("recordings", "parentsid", r.get("othersid")), r.get("min_id")), this::recording));
        });
        on("storylist/storylist storylist/storylistloadmore", r -> {
            JSONObject c = child(r, me(r));
            Set<String> mine = where("storytree", "childid", c.opt("id")).stream().map(x -> x.optString("blogid")).collect(Collectors.toSet());
            return blogs(table("blogs").stream().filter(b -> mine.contains(b.optString("id"))).collect(Collectors.toList()), r.get(""));
        });
        on("storylist/deletestory", r -> {
            JSONObject c = child(r, me(r));
            if (!table("storytree").removeIf(x -> eq(x, "childid", c.opt("id")) && eq(x, "blogid", r.get("")))) throw new Fail("没有找到这个故事");
            return ok("删除成功");
        });
        on("storylist/bjstorylist storylist/bjstorylistloadmore", r -> {
            me(r);
            return blogs(where("blogs", "classid", r.get("classid")), r.get(""));
        });
        on("storylist/addtotree", r -> {
            JSONObject c = child(r, me(r));
            need("blogs", r.get(""), "没有找到这个故事");
            if (table("storytree").stream().anyMatch(x -> eq(x, "childid", c.opt("id")) && eq(x, "blogid", r.get("")))) throw new Fail("已在宝宝故事中");
            insert("storytree", o("childid", c.opt("id"), "blogid", r.get("")));
            return ok("已添加到宝宝故事");
        });
        on("themestory/storylist", r -> {
            JSONObject c = child(r, me(r));
            return ok("", "data", arr(page(where("tstories", "childid", c.opt("id")), r.get("min_id")),
                    t -> copy(t, "theme", "picurl").put("id", t.optString("id")).put("add_time", t.optString("add_time")).put("link_url", page("tstories", t.opt("id")))));
        });
        on("themestory/deletestory", r -> {
            JSONObject p = me(r), t = need("tstories", r.get("storyid"), "没有找到这个主题故事");
            if (link(p, t.opt("childid")) == null) throw new Fail("不能删除别人的主题故事");
            table("tstories").remove(t);
            return ok("删除成功");
        });
        on("activity/activitylist activity/activitylistloadmore", r -> {
            JSONObject p = me(r);
            List<JSONObject> rows = page(where("activities", "nurseryid", r.get("nurseryid")), r.get(""));
            return ok("", "data", o("blogs", arr(rows, a -> copy(a, "id", "title", "nurseryid", "is_baoming", "startdate", "enddate", "picurl", "name")
                    .put("url", page("activities", a.opt("id")))
                    .put("cnt", table("enrolls").stream().anyMatch(e -> eq(e, "actid", a.opt("id")) && eq(e, "pid", p.opt("id"))) ? 1 : 0))));
        });
        on("activity/baoming", r -> {
            JSONObject p = me(r), a = need("activities", r.get(""), "没有找到这个活动");
            if (!eq(a, "is_baoming", 1)) throw new Fail("该活动不需要报名");
            if (table("enrolls").stream().anyMatch(e -> eq(e, "actid", a.opt("id")) && eq(e, "pid", p.opt("id")))) throw new Fail("您已报名");
            insert("enrolls", o("actid", a.opt("id"), "pid", p.opt("id"), "childid", r.get("childid"), "childname", r.get("childname"), "phone", r.get("phone")));
            return ok("报名成功");
        });
    }

    // ---------------------------------------------------------------- web pages (WebView)

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void services() {
        on("themestory/choose_pic", r -> {
            JSONObject p = me(r), c = child(r, p);
            if (!r.get("theme").trim().isEmpty()) {
                String pic = r.files.containsKey("pic") ? store("theme", "jpg", r.files.get("pic")) : "/Uploads/theme/theme.jpg";
                insert("tstories", o("theme", r.get("theme"), "childid", c.opt("id"), "nurseryid", nurseryOf(c).opt("id"), "parentsid", p.opt("id"),
                        "picurl", pic, "add_time", now()));
                return html("保存成功", "<p>" + escape(r.get("theme")) + "</p>");
            }
            String hidden = "";
            for (String k : new String[]{"parentsid", "parentspwd", "childid", "nurseryid"})
                hidden += "<input type=\"hidden\" name=\"" + k + "\" value=\"" + escape(r.get(k)) + "\">";
            return html("新建主题故事", "<form method=\"post\" enctype=\"multipart/form-data\" action=\"/pmobile.php?s=/ThemeStory/choose_pic\">" + hidden
                    + "<input name=\"theme\" placeholder=\"主题\"><input type=\"file\" name=\"pic\" accept=\"image/*\"><button>保存</button></form>");
        });
        on("assess/answer", r -> {
            JSONObject p = need("parents", r.get("parentsid"), "请先登录"), w = need("wjs", r.get("wj_id"), "没有找到这份问卷");
            table("wjanswers").removeIf(a -> eq(a, "wjid", w.opt("id")) && eq(a, "parentsid", p.opt("id")));
            insert("wjanswers", o("wjid", w.opt("id"), "parentsid", p.opt("id"), "answer", r.get("answer"), "addtime", now()));
            return html("提交成功", "<p>" + escape(w.optString("wj_name")) + "</p>");
        });
        on("version/about_us", r -> {
            JSONObject n = need("nurseries", r.get("nurseryid"), "没有找到幼儿园");
            return html("关于我们", "<p>" + escape(n.optString("nurseryname")) + "</p><p>版本 " + escape(r.get("version_name")) + "</p><p>"
                    + escape(n.optString("nurserytel")) + "</p>");
        });
        on("health/refer", r -> html("健康小贴士", table("tips").stream().map(t -> "<p>" + escape(t.optString("content")) + "</p>").collect(Collectors.joining())));
    }

    private void pages() {
        on("page/show", r -> {
            JSONObject x = row(r.get("t"), r.get("t").equals("courses") ? "courseid" : "id", r.get("id"));
            if (x == null) return html("页面不存在", "");
            String title = "";
            for (String k : new String[]{"title", "theme", "wj_name", "class_name", "className", "childname", "name"}) if (title.isEmpty()) title = x.optString(k);
            String body = "<p>" + escape(x.optString("content", x.optString("detail"))) + "</p>";
            if (x.has("answer")) body += "<p>" + escape(x.optString("answer")) + "</p>";
            if (x.has("picurl")) body += "<img src=\"" + escape(x.optString("picurl")) + "\">";
            if (r.get("t").equals("questions") && x.optInt("expertid") > 0)
                body += "<a href=\"javascript:window.OCModel.answer_uid(" + x.optInt("expertid") + ")\">专家主页</a>";
            if (r.get("t").equals("wjs"))
                body += "<form method=\"post\" action=\"/pmobile.php?s=/Assess/answer\"><input type=\"hidden\" name=\"wj_id\" value=\"" + x.opt("id")
                        + "\"><input type=\"hidden\" name=\"parentsid\" value=\"" + escape(r.get("parentsid")) + "\"><textarea name=\"answer\"></textarea><button>提交</button></form>";
            return html(escape(title), body);
        });
    }

    // ---------------------------------------------------------------- camera cloud and bus tracking (SDK stand-ins)

    private static int number(StubServer.Request r, String key, int otherwise) {
        return r.get(key).matches("\\d+") ? Integer.parseInt(r.get(key)) : otherwise;
    }

    private void clouds() {
        on("camera/list", r -> {
            JSONObject n = table("nurseries").stream().filter(x -> x.optJSONObject("ezVideoInfo") != null
                    && eq(x.optJSONObject("ezVideoInfo"), "accessToken", r.get("accessToken"))).findFirst().orElse(null);
            if (n == null) return o("code", 10002, "msg", "accessToken异常或过期");
            int size = number(r, "pageSize", PAGE);
            List<JSONObject> rows = where("cameras", "nurseryid", n.opt("id")).stream()
                    .skip((long) number(r, "pageStart", 0) * size).limit(size).collect(Collectors.toList());
            return o("code", 200, "msg", "操作成功", "data", arr(rows, c -> copy(c, "deviceSerial", "cameraNo", "cameraName")));
        });
        // A bus position without loc_time is the one its tracker reports now.
        on("entity/list", r -> {
            List<String> names = Arrays.asList(r.get("entity_names").split(","));
            long active = r.get("active_time").matches("\\d+") ? Long.parseLong(r.get("active_time")) : 0;
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject n : table("nurseries")) {
                JSONObject b = n.optJSONObject("bus"), at = b == null ? null : b.optJSONObject("location");
                if (at == null || !eq(b, "service_id", r.get("service_id"))) continue;
                if (r.params.containsKey("entity_names") && !names.contains(b.optString("license"))) continue;
                long t = at.optLong("loc_time", now());
                if (t >= active) found.add(o("entity_name", b.optString("license"), "latest_location",
                        o("latitude", at.optDouble("latitude"), "longitude", at.optDouble("longitude"), "loc_time", t)));
            }
            int size = number(r, "page_size", 100);
            List<JSONObject> shown = found.stream().skip((long) (Math.max(1, number(r, "page_index", 1)) - 1) * size).limit(size).collect(Collectors.toList());
            return o("status", 0, "message", "成功", "total", found.size(), "size", shown.size(), "entities", arr(shown, x -> x));
        });
    }
}
