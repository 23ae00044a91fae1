/*
 * The rules of the backend stand-in: what each "apiXxx/yyy" call stores and returns, worked out
 * from the app's callers. Most paths go by the controller's table and the verb of the method name
 * (save/add -> insert, update/set -> update, find/get/select/search -> read, del/cancel/exit ->
 * delete, ...Praise -> praise toggle); the rest are the account, relation and joined-view rules
 * below. Payloads are maps or lists of maps of strings; nested lists travel as JSON text.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static server.Db.empty;
import static server.Db.map;

final class Api {

    final Db db = new Db();
    private final BackendServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    /** The current call: its parameters, the caller's user id and the server's base address. */
    private Map<String, String> p;
    private String uid;
    private String base;

    private static final Map<String, String> TABLE = new HashMap<>();

    static {
        String[] pairs = ("MyDynamic dynamic Dynamic dynamic Diary dynamic Article dynamic MyDynamicNone dynamic "
                + "MyDynamicPraise dynamic MyDynamicComments dcomment MyDynamicCommentsPraise dcomment "
                + "MyDynamicReport report CommentReport report TreeHole treeHole TreeHolePraise treeHole "
                + "TreeHoleComments thcomment TreeHoleCommentsPraise thcomment FleaMarket flea "
                + "FleaMarketComments fcomment FleaMarketCommentsPraise fcomment ObjectComments ocomment "
                + "ObjectCommentsPraise ocomment Community community CommunityActivity communityActivity "
                + "CommunityApply communityApply CommunityMessage communityApply CommunityItem member "
                + "Daybook daybook Feedback feedback Order order ShoppingCart cart Product product Organ organ "
                + "Counselor counselor SportUser sportUser SportUserEdu sportUserEdu ProductActivity productActivity "
                + "ProductActivitySession session Topic topic Area country School school Major major SysArea area "
                + "Banner banner Question question Set set Placeholder placeholder PushMessage pushMessage "
                + "Message message Notification notification MsgAt notification MsgDynamic notification "
                + "MsgZan notification UserMoney userMoney UserCash userCash UserCashAccount cashAccount "
                + "StudentAuth studentAuth OfficialCertificationLabel officialLabel UserSignRelation userSign "
                + "UserSignService userSignService Footprint footprint Collect collect User user UserInfo user "
                + "FocusFan user Friend user Ocean user").split(" ");
        for (int i = 0; i < pairs.length; i += 2) TABLE.put(pairs[i], pairs[i + 1]);
    }

    /** Comment tables and the key naming the record they are on. */
    private static final Map<String, String> PARENT = map("dcomment", "smdId", "thcomment", "thId", "fcomment", "sfmId", "ocomment", "objId");
    /** The parameter a reply names its target comment by. */
    private static final Map<String, String> REPLY_TO = map("dcomment", "toSmdcId", "thcomment", "toCommentId", "fcomment", "toCommentId", "ocomment", "toSocId");
    /** Kept on the user record (the app's User); the other fields make up its UserInfo. */
    private static final List<String> USER_KEYS = Arrays.asList("userId", "userPhone", "userPhoneCode", "userPwd",
            "userNickName", "userImg", "userType", "gender", "selfIntroduction", "schoolId", "isSchoolManager");
    /** Copied from the author onto every record that has a userId. */
    private static final List<String> JOIN = Arrays.asList("userNickName", "userImg", "userType", "schoolName", "isGraduation");
    /** Parameters that never filter a list. */
    private static final Set<String> NO_FILTER = new HashSet<>(Arrays.asList("userId", "pageNum", "pageSize", "page",
            "limit", "toUserId", "isWeb", "langType", "asc", "sortRule", "smartSort", "filterSum", "isFocus", "isPraise",
            "isCollect", "praiseCount", "commentsCount", "commentCount", "collectCount", "forwardCount", "nearbyFlag",
            "lng", "lat", "deep", "videoFlag", "date", "atUserIds", "isFocusOn", "id", "type", "isRead", "isOpen",
            "productCategorys"));
    /** Parameters never stored by an insert or update. */
    private static final Set<String> NO_STORE = new HashSet<>(Arrays.asList("pageNum", "pageSize", "page", "limit", "id",
            "isWeb", "isFocus", "isFocusOn", "isFriend", "isPraise", "isCollect", "praiseCount", "commentsCount", "commentCount",
            "collectCount", "forwardCount", "file"));
    /** Tables whose records carry praise, collect and comment counts. */
    private static final Set<String> CONTENT = new HashSet<>(Arrays.asList("dynamic", "dcomment", "treeHole", "thcomment",
            "flea", "fcomment", "ocomment", "product", "organ", "counselor", "sportUser", "productActivity"));
    private static final Set<String> CATALOG = new HashSet<>(Arrays.asList("product", "organ", "counselor", "sportUser",
            "sportUserEdu", "productActivity", "session", "country", "school", "major", "area", "banner", "question", "set",
            "placeholder", "pushMessage", "message", "userSign", "userSignService"));
    /** Parameters that match any field as a substring; and fields matched by substring. */
    private static final Set<String> SEARCH = new HashSet<>(Arrays.asList("name", "searchName", "keyword"));
    private static final Set<String> TEXT = new HashSet<>(Arrays.asList("description", "title", "stName", "areaName", "scName", "topicTitle", "productTitle"));

    Api(BackendServer server) {
        this.server = server;
    }

    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    synchronized String call(String path, Map<String, String> params, String headerUid, String base) {
        this.p = params;
        this.base = base;
        this.uid = !empty(headerUid) ? headerUid : params.getOrDefault("userId", "");
        Map<String, String> reply = new LinkedHashMap<>();
        try {
            Object r = route(path);
            reply.put("success", "true");
            reply.put("result", r instanceof String ? (String) r : gson.toJson(r));
        } catch (Fail f) {
            reply.put("success", "false");
            reply.put("result", f.getMessage());
        }
        return gson.toJson(reply);
    }

    private String p(String key) {
        String v = p.get(key);
        return empty(v) ? "" : v;
    }

    private String first(String... keys) {
        for (String k : keys) if (!p(k).isEmpty()) return p(k);
        return "";
    }

    private static String str(Object o) {
        return String.valueOf(o);
    }

    private String json(Object o) {
        return gson.toJson(o);
    }

    /** A JSON list of objects as maps of strings (nested values as their JSON text). */
    private List<Map<String, String>> list(String json) {
        List<Map<String, String>> out = new ArrayList<>();
        if (empty(json) || !json.trim().startsWith("[")) return out;
        List<Map<String, Object>> rows = gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
        for (Map<String, Object> row : rows) {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                Object v = e.getValue();
                m.put(e.getKey(), v instanceof String ? (String) v : v instanceof Double && (Double) v % 1 == 0 ? str(((Double) v).longValue()) : v == null ? "" : v instanceof Number || v instanceof Boolean ? str(v) : json(v));
            }
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- routing

    private Object route(String path) {
        String[] parts = path.split("/");
        String ctrl = parts[0].startsWith("api") ? parts[0].substring(3) : parts[0];
        String verb = parts.length > 1 ? parts[1] : "";
        String term = first("searchName", "name", "keyword");
        if (!term.isEmpty() && verb.toLowerCase().matches("(search|find).*")) db.insert("search", map("labelName", term, "stName", term));
        switch (path) {
            case "uploadFiles/uploadFileToOSS": return map("url", p("file"));
            case "apiUtil/getSTSToken": return map("credentials", json(map("accessKeyId", "local-" + uid, "accessKeySecret",
                    Long.toHexString(random.nextLong()), "securityToken", Long.toHexString(random.nextLong()),
                    "expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(System.currentTimeMillis() + 3600_000)))));
            case "apiVerificationCode/sendSMSCodeForApp": return sendCode();
            case "apiUser/getOssPre": return map("ossPre", base + BackendServer.BUCKET);
        }
        if (ctrl.equals("User") || ctrl.equals("UserInfo")) return Accounts.route(this, verb);
        Object r = Views.route(this, ctrl, verb);
        return r != null ? r : generic(path, ctrl, verb);
    }

    private Object generic(String path, String ctrl, String verb) {
        String table = TABLE.get(ctrl);
        if (ctrl.equals("Type") && verb.startsWith("find")) table = Character.toLowerCase(verb.charAt(4)) + verb.substring(5);
        if (table == null) throw new Fail("未知接口：" + path);
        String v = verb.toLowerCase();
        if (v.contains("praise")) return praise(table, !v.matches("(cancel|cannel).*"));
        if (v.matches("(del|delete|remove|cancel|exit|clear).*")) return delete(table);
        if (v.matches("(save|add|insert|create|publish|submit|apply|comments|reply|revert|report|collect).*")) return out(add(table));
        if (v.matches("(update|edit|set|modify|resubmit|change|agree|refuse|reject|pass|handle|deal|finish|move).*")) return out(update(table));
        if (v.matches("(find|get|select|search|list|query|look|hot|recommend|check).*")) return read(table, verb);
        throw new Fail("未知接口：" + path);
    }

    // ---------------------------------------------------------------- generic verbs

    Map<String, String> byId(String table, String... keys) {
        return byIdOf(table, first(keys));
    }

    Map<String, String> byIdOf(String table, String id) {
        Map<String, String> r = db.get(id);
        if (r == null || table != null && !table.equals(r.get("_t"))) throw new Fail("记录不存在");
        return r;
    }

    private String targetId(String table) {
        return first(Db.idKey(table), "commentId", "id", "applyId", "smdId", "smdcId", "socId");
    }

    /** Inserts the call's parameters as a record of the table, written by the caller. */
    Map<String, String> add(String table) {
        Map<String, String> r = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) if (!NO_STORE.contains(e.getKey())) r.put(e.getKey(), e.getValue());
        r.remove(Db.idKey(table));
        if (!uid.isEmpty()) r.put("userId", uid);
        String parent = PARENT.get(table);
        if (parent != null) {
            Map<String, String> to = db.get(p(REPLY_TO.get(table)));
            if (to != null && !table.equals(to.get("_t"))) throw new Fail("评论不存在");
            if (to != null) {
                r.put(parent, to.get(parent));
                r.put("parentId", empty(to.get("parentId")) ? Db.id(to) : to.get("parentId"));
                r.put("toUserId", to.get("userId"));
                r.put("toCommentId", Db.id(to));
            } else if (empty(r.get(parent))) {
                r.put(parent, p("id"));
            }
            Map<String, String> on = db.get(r.get(parent));
            db.insert(table, r);
            if (to != null) notify("comment", to.get("userId"), on, "5", "回复了你的评论", r, to);
            else notify("comment", on == null ? "" : on.get("userId"), on, "2", "评论了你", r, null);
        } else {
            db.insert(table, r);
        }
        for (String at : p("atUserIds").split(",")) if (!at.isEmpty()) notify("at", at, parent == null ? r : db.get(r.get(parent)), "8", "提到了你", parent == null ? null : r, null);
        return r;
    }

    /** Updates the record the call names by id with the call's other parameters. */
    Map<String, String> update(String table) {
        Map<String, String> r = db.get(targetId(table));
        if (r == null || !table.equals(r.get("_t"))) throw new Fail("记录不存在");
        if (table.equals("communityApply")) {
            if (Views.role(this, r.get("scNumber"), uid) > 2) throw new Fail("无权操作");
        } else {
            mine(r);
        }
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("userId") && !NO_STORE.contains(e.getKey())) r.put(e.getKey(), e.getValue());
        if (table.equals("communityApply") && "1".equals(r.get("applyStatus")) && Views.role(this, r.get("scNumber"), r.get("userId")) == 4)
            db.insert("member", map("scId", r.get("scId"), "scNumber", r.get("scNumber"), "userId", r.get("userId"), "role", "3"));
        return r;
    }

    private void mine(Map<String, String> r) {
        if (!empty(r.get("userId")) && !uid.isEmpty() && !r.get("userId").equals(uid) && !"user".equals(r.get("_t"))) throw new Fail("无权操作");
    }

    Object delete(String table) {
        String ids = first(Db.idKey(table), "commentId", "ids", "id");
        for (String id : ids.split(",")) {
            Map<String, String> r = db.get(id);
            if (r == null || !table.equals(r.get("_t"))) throw new Fail("记录不存在");
            Map<String, String> on = PARENT.containsKey(table) ? db.get(r.get(PARENT.get(table))) : null;
            if (on == null || !uid.equals(on.get("userId"))) mine(r);
            db.remove(r);
            if (PARENT.containsKey(table)) for (Map<String, String> c : db.where(table, "parentId", id)) db.remove(c);
        }
        return "删除成功";
    }

    Object praise(String table, boolean on) {
        Map<String, String> r = byId(table, Db.idKey(table), "commentId", "id", "smdId", "smdcId", "socId");
        String id = Db.id(r);
        if (!db.set("praise", id, uid, on)) throw new Fail(on ? "您已点赞过了" : "您已取消点赞");
        if (on) {
            boolean comment = PARENT.containsKey(table);
            notify("zan", r.get("userId"), comment ? db.get(r.get(PARENT.get(table))) : r, comment ? "2" : "1", comment ? "赞了你的评论" : "赞了你", comment ? r : null, null);
        }
        return map("isPraise", on ? "1" : "0", "praiseCount", str(db.count("praise", id)));
    }

    /** A single record when the call names one by its table's id and the verb reads one; else a page of filtered records. */
    Object read(String table, String verb) {
        String id = p(Db.idKey(table));
        if (!id.isEmpty() && (verb.matches(".*(Detail|Info).*") || verb.toLowerCase().endsWith("by" + Db.idKey(table).toLowerCase()) || verb.matches("(get|find|select)")))
            return out(byId(table, Db.idKey(table)));
        return outAll(page(filter(db.t(table))));
    }

    // ---------------------------------------------------------------- lists

    /** The rows matching the call's parameters that name their fields; hidden and others' private rows left out. */
    List<Map<String, String>> filter(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        outer:
        for (Map<String, String> r : rows) {
            if (db.has("none", Db.id(r), uid)) continue;
            if ("1".equals(r.get("isPrivate")) && !uid.equals(r.get("userId"))) continue;
            for (Map.Entry<String, String> e : p.entrySet()) {
                String k = e.getKey(), v = e.getValue();
                if (empty(v) || NO_FILTER.contains(k)) continue;
                if (SEARCH.contains(k)) {
                    if (!matches(r, v)) continue outer;
                } else if (k.equals("minPrice") || k.equals("maxPrice")) {
                    double price = num(r.get("price"));
                    if (k.equals("minPrice") ? price < num(v) : price > num(v)) continue outer;
                } else if ((r.containsKey(k) || !lenient(r)) && !(TEXT.contains(k) ? str(r.get(k)).contains(v) : v.equals(r.get(k)))) {
                    continue outer;
                }
            }
            out.add(r);
        }
        return out;
    }

    /** Rows of the read-only tables (seeded catalog data) pass a filter on a field they lack; the app's own records do not. */
    private static boolean lenient(Map<String, String> r) {
        String t = str(r.get("_t"));
        return !Db.ID_KEY.containsKey(t) || CATALOG.contains(t);
    }

    private static boolean matches(Map<String, String> r, String term) {
        for (Map.Entry<String, String> e : r.entrySet())
            if (!e.getKey().startsWith("_") && e.getValue() != null && e.getValue().toLowerCase().contains(term.toLowerCase())) return true;
        return false;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** One page of rows by the app's page parameters: pageNum/pageSize or page/limit, both from 1. */
    <T> List<T> page(List<T> rows) {
        String size = first("pageSize", "limit");
        int n = size.isEmpty() ? 20 : (int) num(size);
        int pageNo = Math.max(1, (int) num(first("pageNum", "page")));
        int from = (pageNo - 1) * n;
        if (n <= 0 || from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + n)));
    }

    // ---------------------------------------------------------------- output

    List<Map<String, String>> outAll(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(out(r));
        return out;
    }

    /** A record as the app reads it: its author joined, relation flags and counts for the caller. */
    Map<String, String> out(Map<String, String> r) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.entrySet()) if (!e.getKey().startsWith("_")) m.put(e.getKey(), e.getValue());
        String t = str(r.get("_t")), id = Db.id(r), owner = r.get("userId");
        if (t.equals("user")) {
            m.remove("userPwd");
        } else if (!empty(owner)) {
            Map<String, String> u = db.find("user", "userId", owner);
            if (u != null) for (String k : JOIN) m.put(k, str(u.getOrDefault(k, "")));
        }
        if (!empty(owner)) {
            boolean focus = db.has("focus", owner, uid);
            m.put("isFocus", focus ? "1" : "0");
            m.put("isFocusOn", m.get("isFocus"));
            m.put("isFriend", focus && db.has("focus", uid, owner) ? "1" : "0");
        }
        if (!empty(r.get("toUserId"))) {
            Map<String, String> u = db.find("user", "userId", r.get("toUserId"));
            if (u != null) m.put("toUserNickName", u.get("userNickName"));
        }
        if (CONTENT.contains(t)) {
            m.put("praiseCount", str(db.count("praise", id)));
            m.put("isPraise", db.has("praise", id, uid) ? "1" : "0");
            m.put("collectCount", str(db.count("collect", id)));
            m.put("isCollect", db.has("collect", id, uid) ? "1" : "0");
            int comments = 0;
            for (Map.Entry<String, String> e : PARENT.entrySet()) comments += db.where(e.getKey(), e.getValue(), id).size();
            m.put("commentsCount", str(comments));
            m.put("commentCount", str(comments));
            m.putIfAbsent("forwardCount", "0");
        }
        if (r.containsKey("atUserIds")) {
            List<Map<String, String>> at = new ArrayList<>();
            for (String a : str(r.get("atUserIds")).split(",")) {
                Map<String, String> u = db.find("user", "userId", a);
                if (u != null) at.add(map("userId", a, "userNickName", u.get("userNickName"), "userImg", u.get("userImg")));
            }
            m.put("atUserVoList", json(at));
        }
        return Views.extra(this, t, r, m);
    }

    // ---------------------------------------------------------------- notifications and SMS

    /** Tells a user that the caller acted on their record (praise, comment, @, focus, collect). */
    void notify(String kind, String to, Map<String, String> on, String snType, String remind, Map<String, String> comment, Map<String, String> toComment) {
        if (empty(to) || to.equals(uid)) return;
        Map<String, String> n = map("kind", kind, "receiverId", to, "userId", uid, "snType", snType, "remindContent", remind, "isRead", "0");
        if (on != null) {
            String t = str(on.get("_t"));
            n.put("objId", Db.id(on));
            n.put("objType", t.equals("flea") ? "13" : t.equals("treeHole") ? "14" : t.equals("dynamic") ? str(on.getOrDefault("smdType", "1")) : "0");
            n.put("smdType", str(on.get("smdType")));
            n.put("smdVideo", str(on.getOrDefault("smdVideo", "")));
            String img = nonEmpty(on.get("smdMainImg"), on.get("smdImgs"), on.get("imgs"));
            n.put("mainImg", img.split(",")[0]);
        }
        if (comment != null) {
            n.put("commentId", Db.id(comment));
            n.put("commentContent", str(comment.getOrDefault("comment", "")));
        }
        if (toComment != null) {
            n.put("toCommentId", Db.id(toComment));
            n.put("toCommentContent", str(toComment.getOrDefault("comment", "")));
        }
        db.insert("notification", n);
    }

    private static String nonEmpty(String... values) {
        for (String v : values) if (!empty(v)) return v;
        return "";
    }

    private Object sendCode() {
        if (p("phone").isEmpty()) throw new Fail("请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        Map<String, String> vc = db.insert("sms", map("phone", p("phone"), "areaCode", p("areaCode"), "code", code));
        System.out.println("SMS to " + p("areaCode") + " " + p("phone") + ": verification code " + code);
        return map("vcId", vc.get("vcId"));
    }

    String lastCode(String phone) {
        for (Map<String, String> vc : db.t("sms")) if (phone.equals(vc.get("phone"))) return vc.get("code");
        return null;
    }

    /** Fails unless the code was sent to the phone under that vcId. */
    void checkCode(String vcId, String phone, String code) {
        Map<String, String> vc = db.find("sms", "vcId", vcId);
        if (vc == null || !vc.get("code").equals(code) || !empty(phone) && !phone.equals(vc.get("phone"))) throw new Fail("验证码错误");
    }

    // ---------------------------------------------------------------- accessors for the rule classes

    Map<String, String> params() {
        return p;
    }

    String uid() {
        return uid;
    }

    String param(String key) {
        return p(key);
    }

    String any(String... keys) {
        return first(keys);
    }

    String toJson(Object o) {
        return json(o);
    }

    List<Map<String, String>> fromJson(String json) {
        return list(json);
    }

    static List<String> userKeys() {
        return Collections.unmodifiableList(USER_KEYS);
    }
}
