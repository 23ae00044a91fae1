/*
 * In-memory tables of the backend stand-in. A record is a map of strings; ids come from one
 * counter, so an id names one record across all tables. Relations (praise, collect, focus, ...)
 * are kept as "kind|target|user" entries.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Db {

    /** Table name to the key its records carry their id under. */
    static final Map<String, String> ID_KEY = new HashMap<>();

    static {
        String[] pairs = ("user userId dynamic smdId dcomment smdcId treeHole thId thcomment sthcId flea sfmId "
                + "fcomment sfmcId ocomment socId community scId communityActivity scaId communityApply id "
                + "member itemId daybook daybookId feedback sfId order orderId complain ocId cart shoppingCartId "
                + "product productId organ organId counselor counselorId sportUser sportUserId sportUserEdu sueId "
                + "productActivity productActivityId session spasId topic topicId country id school schoolId "
                + "major majorId area id banner bannerId question sqId set setId placeholder spId "
                + "pushMessage pushMessageId message smId notification snId userMoney umId userCash ucId "
                + "cashAccount ucaId studentAuth saId officialLabel oclId userSign signId userSignService ussId "
                + "footprint fpId collect collectId report reportId type stId sms vcId search searchId").split(" ");
        for (int i = 0; i < pairs.length; i += 2) ID_KEY.put(pairs[i], pairs[i + 1]);
    }

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Map<String, String>> byId = new HashMap<>();
    private final Set<String> rel = new LinkedHashSet<>();
    private long seq = 10000;

    String nextId() {
        return String.valueOf(++seq);
    }

    static String idKey(String table) {
        return table.endsWith("Type") ? "stId" : ID_KEY.getOrDefault(table, "id");
    }

    List<Map<String, String>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Stores a record, giving it an id and a creation time unless it has them. */
    Map<String, String> insert(String table, Map<String, String> rec) {
        String key = idKey(table);
        // A sport user is a user an operator made a coach: its row goes by that user's id.
        if (empty(rec.get(key)) && table.equals("sportUser")) rec.put(key, rec.get("userId"));
        if (empty(rec.get(key))) rec.put(key, nextId());
        long now = System.currentTimeMillis();
        rec.putIfAbsent("createTime", String.valueOf(now));
        rec.putIfAbsent("createTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
        rec.put("_t", table);
        t(table).add(0, rec);
        byId.put(rec.get(key), rec);
        return rec;
    }

    Map<String, String> get(String id) {
        return id == null ? null : byId.get(id);
    }

    /** The record of the table whose field equals the value (a sport user and its user share an id). */
    Map<String, String> find(String table, String field, String value) {
        if (field.equals(idKey(table))) {
            Map<String, String> r = get(value);
            if (r != null && table.equals(r.get("_t"))) return r;
        }
        for (Map<String, String> r : t(table)) if (value != null && value.equals(r.get(field))) return r;
        return null;
    }

    /** The records of the table whose fields equal the given field/value pairs. */
    List<Map<String, String>> where(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        outer:
        for (Map<String, String> r : t(table)) {
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] == null || !kv[i + 1].equals(r.get(kv[i]))) continue outer;
            out.add(r);
        }
        return out;
    }

    void remove(Map<String, String> rec) {
        if (rec == null) return;
        t(rec.get("_t")).remove(rec);
        byId.remove(rec.get(idKey(rec.get("_t"))));
    }

    static String id(Map<String, String> rec) {
        return rec.get(idKey(rec.get("_t")));
    }

    boolean has(String kind, String target, String user) {
        return rel.contains(kind + "|" + target + "|" + user);
    }

    /** Sets or clears a relation; false when it was already so. */
    boolean set(String kind, String target, String user, boolean on) {
        String k = kind + "|" + target + "|" + user;
        return on ? rel.add(k) : rel.remove(k);
    }

    int count(String kind, String target) {
        return targets(kind, target, true).size();
    }

    /** With byTarget, the users related to the target; else the targets the user is related to. Newest first. */
    List<String> targets(String kind, String key, boolean byTarget) {
        List<String> out = new ArrayList<>();
        for (String r : rel) {
            String[] p = r.split("\\|", -1);
            if (!p[0].equals(kind)) continue;
            if (byTarget && p[1].equals(key)) out.add(0, p[2]);
            if (!byTarget && p[2].equals(key)) out.add(0, p[1]);
        }
        return out;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
