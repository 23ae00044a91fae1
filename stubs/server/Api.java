/*
 * The rules of the backend stand-in: what each "apiXxx/yyy" call stores and returns, worked out
 * from the app's callers. Most paths go by the controller's table and the verb of the method name
 * (save/add -> insert, update/set -> update, find/get/select/search -> read, del/cancel/exit ->
 * delete, ...Praise -> praise toggle); accounts are in Accounts, joined views in Views. Payloads
 * are maps or lists of maps of strings; nested lists and objects travel as JSON text.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import static server.Db.empty;
import static server.Db.map;

final class Api {

    final Db db = new Db();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    {
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** The current call: its parameters, the caller's user id (header, else parameter) and the server's base address. */
    Map<String, String> p;
    String uid;
    private String base;

    /** Controller (apiXxx without "api") to the table its records live in. */
    static final Map<String, String> TABLE = new HashMap<>();

    static {
        String[] pairs = ("MyDynamic dynamic Dynamic dynamic Diary dynamic Article dynamic MyDynamicNone dynamic "
                + "MyDynamicPraise dynamic MyDynamicComments dcomment MyDynamicCommentsPraise dcomment "
                + "MyDynamicReport report CommentReport report TreeHole treeHole TreeHolePraise treeHole "
                + "TreeHoleComments thcomment TreeHoleCommentsPraise thcomment FleaMarket flea "
                + "FleaMarketComments fcomment FleaMarketCommentsPraise fcomment ObjectComments ocomment "
                + "ObjectCommentsPraise ocomment Community community CommunityActivity communityActivity "
                + "CommunityApply communityApply CommunityItem member Daybook daybook Feedback feedback Order order "
                + "ShoppingCart cart Product product Organ organ Counselor counselor SportUser sportUser "
                + "SportUserEdu sportUserEdu ProductActivity productActivity ProductActivitySession session "
                + "Topic topic Area country School school Major major SysArea area Banner banner Question question "
                + "Set set Placeholder placeholder UserMoney userMoney UserCash userCash UserCashAccount cashAccount "
                + "StudentAuth studentAuth OfficialCertificationLabel officialLabel UserSignRelation userSign "
                + "UserSignService userSignService Footprint footprint Collect collect").split(" ");
        for (int i = 0; i < pairs.length; i += 2) TABLE.put(pairs[i], pairs[i + 1]);
    }

    /** Initial states of new records: flea items on sale, feedback unanswered, carts paid in full, complaints open, daybooks unedited, reviews without pictures. */
    private static final Map<String, String> DEFAULTS = map("flea", "idleStatus=1", "feedback", "sfStatus=0", "cart", "buyType=1",
            "complain", "status=1", "dynamic", "smdType=1", "userCash", "status=0", "daybook", "updateCount=0", "ocomment", "imgs=");
    /** Comment tables, the key naming the record they are on, and the parameter a reply names its target by. */
    static final Map<String, String> PARENT = map("dcomment", "smdId", "thcomment", "thId", "fcomment", "sfmId", "ocomment", "objId");
    private static final Map<String, String> REPLY_TO = map("dcomment", "toSmdcId", "thcomment", "toCommentId", "fcomment", "toCommentId", "ocomment", "toSocId");
    /** Copied from the author onto every record that has a userId (school fields only where the record has none). */
    private static final List<String> JOIN = Arrays.asList("userNickName", "userImg", "userType", "schoolId", "schoolName", "isGraduation");
    /** Tables whose records carry praise, collect and comment counts. */
    private static final Set<String> CONTENT = set("dynamic dcomment treeHole thcomment flea fcomment ocomment product organ counselor sportUser productActivity");
    /** Tables the app only reads (rows a test or operator adds); their rows pass a filter on a field they lack. */
    private static final Set<String> CATALOG = set("product organ counselor sportUser sportUserEdu productActivity session country school major "
            + "area banner question set placeholder pushMessage message userSign userSignService");
    /** Tables whose lists hold only the caller's own records. */
    private static final Set<String> OWN = set("feedback order cart daybook userMoney userCash cashAccount studentAuth officialLabel complain userSign");
    /** Parameters that never filter a list; parameters never stored. */
    private static final Set<String> NO_FILTER = set("userId pageNum pageSize page limit toUserId isWeb langType asc sortRule smartSort "
            + "filterSum isFocus isPraise isCollect praiseCount commentsCount commentCount collectCount forwardCount nearbyFlag lng lat "
            + "deep videoFlag date atUserIds isFocusOn id type isRead isOpen productCategorys");
    private static final Set<String> NO_STORE = set("pageNum pageSize page limit id isWeb isFocus isFocusOn isFriend isPraise isCollect "
            + "praiseCount commentsCount commentCount collectCount forwardCount file");
    /** Parameters matched as a substring of any field; fields matched as substrings. */
    private static final Set<String> SEARCH = set("name searchName keyword");
    private static final Set<String> TEXT = set("description title stName areaName scName topicTitle productTitle");

    private static Set<String> set(String words) {
        return new HashSet<>(Arrays.asList(words.split(" ")));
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
            reply.put("result", r instanceof String ? (String) r : json(r));
        } catch (Fail f) {
            reply.put("success", "false");
            reply.put("result", f.getMessage());
        }
        return json(reply);
    }

    String p(String key) {
        String v = p.get(key);
        return empty(v) ? "" : v;
    }

    String first(String... keys) {
        for (String k : keys) if (!p(k).isEmpty()) return p(k);
        return "";
    }

    static String str(Object o) {
        return String.valueOf(o);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    String json(Object o) {
        return gson.toJson(o);
    }

    /** A JSON list of objects as maps of strings. */
    List<Map<String, String>> list(String json) {
        List<Map<String, String>> out = new ArrayList<>();
        if (!empty(json) && json.trim().startsWith("[")) for (JsonElement row : JsonParser.parseString(json).getAsJsonArray()) out.add(strings(row.getAsJsonObject()));
        return out;
    }

    /** A JSON object's fields as strings, nested objects and arrays as their JSON text. */
    static Map<String, String> strings(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getValue().isJsonNull()) m.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        return m;
    }

    static List<Map<String, String>> keep(List<Map<String, String>> rows, Predicate<Map<String, String>> test) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (r != null && test.test(r)) out.add(r);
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
                    "expiration", utc.format(new Date(System.currentTimeMillis() + 3600_000)))));
            case "apiVerificationCode/sendSMSCodeForApp": return sendCode();
            case "apiUser/getOssPre": return map("ossPre", base + BackendServer.BUCKET);
        }
        if (ctrl.equals("User") || ctrl.equals("UserInfo")) return Accounts.route(this, verb);
        Object r = Views.route(this, ctrl, verb);
        if (r != null) return r;
        String table = ctrl.equals("Type") && verb.startsWith("find") ? Character.toLowerCase(verb.charAt(4)) + verb.substring(5) : TABLE.get(ctrl);
        String v = verb.toLowerCase();
        if (table == null) throw new Fail("未知接口：" + path);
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

    /** Inserts the call's parameters as a record of the table, written by the caller; comments are tied to what they are on. */
    Map<String, String> add(String table) {
        Map<String, String> r = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) if (!NO_STORE.contains(e.getKey())) r.put(e.getKey(), e.getValue());
        r.remove(Db.idKey(table));
        for (String kv : DEFAULTS.getOrDefault(table, "").split(" ")) if (!kv.isEmpty() && empty(r.get(kv.split("=")[0]))) r.put(kv.split("=")[0], kv.substring(kv.indexOf('=') + 1));
        if (!uid.isEmpty()) r.put("userId", uid);
        String parent = PARENT.get(table);
        Map<String, String> on = null;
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
            on = db.get(r.get(parent));
            db.insert(table, r);
            if (to != null) notify("comment", to.get("userId"), on, "5", "回复了你的评论", r, to);
            else notify("comment", on == null ? "" : on.get("userId"), on, "2", "评论了你", r, null);
        } else {
            db.insert(table, r);
        }
        for (String at : p("atUserIds").split(",")) if (!at.isEmpty()) notify("at", at, on == null ? r : on, "8", "提到了你", on == null ? null : r, null);
        return r;
    }

    /** Updates the record the call names by id with the call's other parameters. */
    Map<String, String> update(String table) {
        Map<String, String> r = byId(table, Db.idKey(table), "commentId", "id", "applyId");
        boolean apply = table.equals("communityApply");
        if (apply && Views.role(this, r.get("scNumber"), uid) > 2) throw new Fail("无权操作");
        // A manager of the author's school may take a market item down (status 2).
        boolean takeDown = table.equals("flea") && "2".equals(p("status")) && Views.schoolmate(this, r.get("userId"))
                && "1".equals(db.find("user", "userId", uid).get("isSchoolManager"));
        if (!apply && !takeDown) mine(r);
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("userId") && !NO_STORE.contains(e.getKey())) r.put(e.getKey(), e.getValue());
        if (apply && "1".equals(r.get("applyStatus")) && Views.role(this, r.get("scNumber"), r.get("userId")) == 4)
            db.insert("member", map("scId", r.get("scId"), "scNumber", r.get("scNumber"), "userId", r.get("userId"), "role", "3"));
        return r;
    }

    private void mine(Map<String, String> r) {
        if (!empty(r.get("userId")) && !uid.isEmpty() && !r.get("userId").equals(uid)) throw new Fail("无权操作");
    }

    /** Deletes the named records (a comment also by the owner of what it is on), with their replies. */
    Object delete(String table) {
        for (String id : first(Db.idKey(table), "commentId", "ids", "id").split(",")) {
            Map<String, String> r = byIdOf(table, id);
            Map<String, String> on = PARENT.containsKey(table) ? db.get(r.get(PARENT.get(table))) : null;
            if (on == null || !uid.equals(on.get("userId"))) mine(r);
            db.remove(r);
            for (Map<String, String> c : PARENT.containsKey(table) ? db.where(table, "parentId", id) : new ArrayList<Map<String, String>>()) db.remove(c);
        }
        return "删除成功";
    }

    Object praise(String table, boolean on) {
        Map<String, String> r = byId(table, Db.idKey(table), "commentId", "id");
        String id = Db.id(r);
        if (!db.set("praise", id, uid, on)) throw new Fail(on ? "您已点赞过了" : "您已取消点赞");
        boolean comment = PARENT.containsKey(table);
        if (on) notify("zan", r.get("userId"), comment ? db.get(r.get(PARENT.get(table))) : r, comment ? "2" : "1",
                comment ? "赞了你的评论" : "赞了你", comment ? r : null, null);
        return map("isPraise", on ? "1" : "0", "praiseCount", str(db.count("praise", id)));
    }

    /** One record when the call names it by id and the verb reads one; else a page of the matching records. */
    Object read(String table, String verb) {
        String key = Db.idKey(table), id = p(key), of = p("id");
        if (!id.isEmpty() && (verb.matches(".*(Detail|Info).*|get|find|select") || verb.toLowerCase().endsWith("by" + key.toLowerCase())))
            return out(byId(table, key));
        List<Map<String, String>> rows = OWN.contains(table) ? db.where(table, "userId", uid) : new ArrayList<>(db.t(table));
        if (verb.contains("Recommend") && !id.isEmpty()) {
            rows.remove(db.get(id));
            p.remove(key);
        }
        if (!of.isEmpty() && CATALOG.contains(table)) rows = keep(rows, r -> of(r, of));
        return show(filter(rows));
    }

    /** Whether a catalog record is of the organisation, sport user or counsellor of the id. */
    static boolean of(Map<String, String> r, String id) {
        return id.equals(r.get("organId")) || id.equals(r.get("sportUserId")) || id.equals(r.get("counselorId")) || str(r.get("counselorIds")).contains(id);
    }

    // ---------------------------------------------------------------- lists

    /** The rows matching the call's parameters that name their fields; hidden rows and others' private diaries (isPrivate "0") left out. */
    List<Map<String, String>> filter(List<Map<String, String>> rows) {
        return keep(rows, r -> {
            if (hidden(r)) return false;
            boolean lenient = !Db.ID_KEY.containsKey(str(r.get("_t"))) || CATALOG.contains(r.get("_t"));
            for (Map.Entry<String, String> e : p.entrySet()) {
                String k = e.getKey(), v = e.getValue();
                if (empty(v) || NO_FILTER.contains(k)) continue;
                // The price bounds come typed in yuan, 0 (an empty field) for none; prices are kept in fen, a sport user's from its lowest.
                if (SEARCH.contains(k) ? !matches(r, v) : k.equals("minPrice") ? price(r) < num(v) * 100
                        : k.equals("maxPrice") ? num(v) > 0 && price(r) > num(v) * 100
                        : (r.containsKey(k) || !lenient) && !(TEXT.contains(k) ? str(r.get(k)).contains(v) : v.equals(r.get(k)))) return false;
            }
            return true;
        });
    }

    /** Whether the caller hid the record, or it is another's private diary (isPrivate "0"). */
    boolean hidden(Map<String, String> r) {
        return db.has("none", Db.id(r), uid) || "0".equals(r.get("isPrivate")) && "4".equals(r.get("smdType")) && !uid.equals(r.get("userId"));
    }

    private double price(Map<String, String> r) {
        return num("sportUser".equals(r.get("_t")) ? Views.lowPrice(Views.products(this, Db.id(r))) : r.get("price"));
    }

    private static boolean matches(Map<String, String> r, String term) {
        for (Map.Entry<String, String> e : r.entrySet())
            if (!e.getKey().startsWith("_") && e.getValue() != null && e.getValue().toLowerCase().contains(term.toLowerCase())) return true;
        return false;
    }

    /** One page of rows by the app's page parameters: pageNum/pageSize or page/limit, both from 1 (0 read as 1). */
    <T> List<T> page(List<T> rows) {
        String size = first("pageSize", "limit");
        int n = size.isEmpty() ? 20 : (int) num(size), from = (Math.max(1, (int) num(first("pageNum", "page"))) - 1) * n;
        if (n <= 0 || from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + n)));
    }

    List<Map<String, String>> show(List<Map<String, String>> rows) {
        return outAll(page(rows));
    }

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
        Map<String, String> u = db.find("user", "userId", owner), to = db.find("user", "userId", r.get("toUserId"));
        if (t.equals("user")) m.remove("userPwd");
        else if (u != null) for (String k : JOIN) if (k.startsWith("user") || empty(r.get(k))) m.put(k, str(u.getOrDefault(k, "")));
        Map<String, String> toComment = db.get(r.get("toCommentId"));
        // A reply to an anonymous comment (anonymousFlag 0) names its writer as the app does.
        if (to != null) m.put("toUserNickName", toComment != null && "0".equals(toComment.get("anonymousFlag")) ? "某同学" : to.get("userNickName"));
        if (!empty(owner)) {
            boolean focus = db.has("focus", owner, uid);
            m.put("isFocus", focus ? "1" : "0");
            m.put("isFocusOn", m.get("isFocus"));
            m.put("isFriend", focus && db.has("focus", uid, owner) ? "1" : "0");
        }
        if (CONTENT.contains(t)) {
            int comments = 0;
            for (Map.Entry<String, String> e : PARENT.entrySet()) comments += db.where(e.getKey(), e.getValue(), id).size();
            m.putAll(map("praiseCount", str(db.count("praise", id)), "isPraise", db.has("praise", id, uid) ? "1" : "0",
                    "collectCount", str(db.count("collect", id)), "isCollect", db.has("collect", id, uid) ? "1" : "0",
                    "commentsCount", str(comments), "commentCount", str(comments)));
            m.putIfAbsent("forwardCount", "0");
        }
        if (r.containsKey("atUserIds")) {
            List<Map<String, String>> at = new ArrayList<>();
            for (String a : str(r.get("atUserIds")).split(",")) {
                Map<String, String> x = db.find("user", "userId", a);
                if (x != null) at.add(map("userId", a, "userNickName", x.get("userNickName"), "userImg", x.get("userImg")));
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
            String t = str(on.get("_t")), img = "";
            for (String k : new String[]{"imgs", "smdImgs", "smdMainImg"}) if (!empty(on.get(k))) img = on.get(k);
            n.putAll(map("objId", Db.id(on), "objType", t.equals("flea") ? "13" : t.equals("treeHole") ? "14" : t.equals("dynamic") ? str(on.get("smdType")) : "0",
                    "smdType", str(on.get("smdType")), "smdVideo", str(on.getOrDefault("smdVideo", "")), "mainImg", img.split(",")[0]));
        }
        if (comment != null) n.putAll(map("commentId", Db.id(comment), "commentContent", str(comment.getOrDefault("comment", ""))));
        if (toComment != null) n.putAll(map("toCommentId", Db.id(toComment), "toCommentContent", str(toComment.getOrDefault("comment", ""))));
        db.insert("notification", n);
    }

    /** The sign-in service stand-in: keeps a code for the phone and logs it instead of sending it. */
    private Object sendCode() {
        if (p("phone").isEmpty()) throw new Fail("请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        Map<String, String> vc = db.insert("sms", map("phone", p("phone"), "areaCode", p("areaCode"), "code", code));
        System.out.println("SMS to " + p("areaCode") + " " + p("phone") + ": verification code " + code);
        return map("vcId", vc.get("vcId"));
    }

    String lastCode(String phone) {
        for (Map<String, String> vc : db.where("sms", "phone", phone)) return vc.get("code");
        return null;
    }

    /** Fails unless the code was sent to the phone under that vcId. */
    void checkCode(String vcId, String phone, String code) {
        Map<String, String> vc = db.find("sms", "vcId", vcId);
        if (vc == null || !vc.get("code").equals(code) || !empty(phone) && !phone.equals(vc.get("phone"))) throw new Fail("验证码错误");
    }
}
