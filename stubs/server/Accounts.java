/*
 * Account rules of the backend stand-in (apiUser/..., apiUserInfo/...): register and log in by
 * password or SMS code, passwords, phone change, profile. One user record holds both the app's
 * User and UserInfo fields; a login reply carries them as "user" and "userInfo" JSON text.
 * Passwords arrive already hashed by the app and are compared as sent.
 */
package server;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Api.str;
import static server.Db.empty;
import static server.Db.map;

final class Accounts {

    /** Kept on the user record as the app's User; the other fields make up its UserInfo. */
    private static final List<String> USER_KEYS = Arrays.asList("userId", "userPhone", "userPhoneCode", "userPwd",
            "userNickName", "userImg", "userType", "gender", "selfIntroduction", "schoolId", "isSchoolManager");

    private Accounts() {
    }

    static Object route(Api a, String verb) {
        Db db = a.db;
        switch (verb) {
            case "phoneIsExist":
                if (byPhone(a, a.p("phone")) != null) throw new Api.Fail("该手机号已注册");
                return "手机号可用";
            case "registerByPhoneAndCode": {
                a.checkCode(a.p("vcId"), a.p("phone"), a.p("codeNum"));
                if (byPhone(a, a.p("phone")) != null) throw new Api.Fail("该手机号已注册");
                if (a.p("pwd").isEmpty() || !a.p("pwd").equals(a.p("againPwd"))) throw new Api.Fail("两次输入的密码不一致");
                return login(a, create(a, a.p("phone"), a.p("areaCode"), a.p("pwd")));
            }
            case "accountByPwd": {
                Map<String, String> u = byPhone(a, a.first("account", "phone"));
                if (u == null || a.p("pwd").isEmpty() || !a.p("pwd").equals(u.get("userPwd"))) throw new Api.Fail("账号或密码错误");
                return login(a, u);
            }
            case "loginByCode": {
                a.checkCode(a.p("vcId"), a.p("phone"), a.p("codeNum"));
                Map<String, String> u = byPhone(a, a.p("phone"));
                return login(a, u != null ? u : create(a, a.p("phone"), a.p("areaCode"), ""));
            }
            case "checkCode":
                a.checkCode(a.p("vcId"), a.p("phone"), a.p("codeNum"));
                return "验证成功";
            case "findUserDetail": {
                Map<String, String> u = user(a, a.first("toUserId", "userId"));
                Map<String, String> r = new LinkedHashMap<>(map("user", a.json(a.out(u))));
                Map<String, String> c = db.find("community", "scNumber", a.p("scNumber"));
                if (c != null) r.putAll(a.out(c));
                return r;
            }
            case "selectUserInfoCount": case "checkApplyForUser":
                return counts(a, user(a, a.first("userId")));
        }
        Map<String, String> u = user(a, a.uid);
        switch (verb) {
            case "updatePwd":
                if (!a.p("vcId").isEmpty()) a.checkCode(a.p("vcId"), u.get("userPhone"), a.p("codeNum"));
                else if (!a.p("pwd").equals(u.get("userPwd"))) throw new Api.Fail("原密码错误");
                if (a.p("newPwd").isEmpty() || !a.p("newPwd").equals(a.first("againPwd", "newPwd"))) throw new Api.Fail("两次输入的密码不一致");
                u.put("userPwd", a.p("newPwd"));
                return "密码修改成功";
            case "setPwd":
                if (a.p("pwd").isEmpty()) throw new Api.Fail("请输入密码");
                u.put("userPwd", a.p("pwd"));
                return "密码设置成功";
            case "changePhone": {
                a.checkCode(a.p("vcId"), u.get("userPhone"), a.p("codeNum"));
                a.checkCode(a.p("vcIdNew"), a.p("phoneNew"), a.p("codeNumNew"));
                if (byPhone(a, a.p("phoneNew")) != null) throw new Api.Fail("该手机号已注册");
                u.putAll(map("userPhone", a.p("phoneNew"), "userPhoneCode", a.p("areaCodeNew")));
                return "手机号更换成功";
            }
            case "identity":
                u.putAll(map("realName", a.p("realName"), "cardId", a.p("cardId"), "cardImg", a.p("cardImg"), "isAuthentication", "0"));
                return "提交成功，请等待审核";
            case "completeInformation": case "completeUser": case "updateUserInfo": case "updateSelfIntroduction":
                for (Map.Entry<String, String> e : a.p.entrySet())
                    if (!e.getKey().matches("userId|userPwd|userPhone.*|userType|file|is(Complete|Authentication|SchoolManager)")) u.put(e.getKey(), e.getValue());
                profile(a, u);
                if (verb.equals("completeUser")) u.put("isComplete", "1");
                return login(a, u);
        }
        throw new Api.Fail("未知接口：apiUser/" + verb);
    }

    static Map<String, String> user(Api a, String id) {
        Map<String, String> u = a.db.find("user", "userId", id);
        if (u == null) throw new Api.Fail(empty(id) ? "请先登录" : "用户不存在");
        return u;
    }

    private static Map<String, String> byPhone(Api a, String phone) {
        if (phone.isEmpty()) throw new Api.Fail("请输入手机号");
        return a.db.find("user", "userPhone", phone);
    }

    private static Map<String, String> create(Api a, String phone, String areaCode, String pwd) {
        return a.db.insert("user", map("userPhone", phone, "userPhoneCode", areaCode, "userPwd", pwd,
                "userNickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)), "userImg", "", "userType", "1",
                "gender", "", "selfIntroduction", "", "schoolId", "", "isSchoolManager", "0", "isAuthentication", "3",
                "isComplete", "0", "realName", "", "countryId", "", "countryName", "", "schoolName", "", "major", "",
                "educationBackground", "", "isGraduation", "", "schoolYear", "", "birth", "", "birthName", "", "genderName", ""));
    }

    /** Names derived from the stored ids and codes. */
    private static void profile(Api a, Map<String, String> u) {
        Map<String, String> country = a.db.find("country", "id", u.get("countryId"));
        if (country == null) country = a.db.find("area", "id", u.get("countryId"));
        if (country != null) u.put("countryName", str(country.getOrDefault("areaName", country.get("name"))));
        Map<String, String> school = a.db.find("school", "schoolId", u.get("schoolId"));
        if (school != null) u.put("schoolName", str(school.getOrDefault("schoolName", school.get("name"))));
        u.put("genderName", "1".equals(u.get("gender")) ? "男" : "0".equals(u.get("gender")) ? "女" : "");
        String birth = u.get("birth");
        u.put("birthName", empty(birth) ? "" : birth.substring(0, Math.min(10, birth.length())));
    }

    /** The login reply: the user's User and UserInfo parts as JSON text. The chat service learns the user's name. */
    static Map<String, String> login(Api a, Map<String, String> u) {
        io.rong.imlib.RongIMClient.refreshUser(u.get("userId"), u.get("userNickName"));
        Map<String, String> user = new LinkedHashMap<>(), info = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : u.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            if (USER_KEYS.contains(e.getKey())) user.put(e.getKey(), e.getValue());
            else info.put(e.getKey(), e.getValue());
        }
        info.putAll(map("userId", u.get("userId"), "schoolId", u.get("schoolId"), "gender", u.get("gender")));
        return map("user", a.json(user), "userInfo", a.json(info));
    }

    /** The user's public record with the counts the profile, mine tab and label pages show. */
    static Map<String, String> counts(Api a, Map<String, String> u) {
        Db db = a.db;
        String id = u.get("userId");
        Map<String, String> m = a.out(u);
        int[] n = new int[4];
        for (Map<String, String> d : db.where("dynamic", "userId", id)) {
            n[0] += db.count("praise", Db.id(d));
            n[Integer.parseInt(Views.category(d.get("smdType")))]++;
        }
        m.putAll(map("praiseCount", str(n[0]), "publishCount", str(n[1] + n[2] + n[3]), "dynamicCount", str(n[1]), "diaryCount", str(n[2]),
                "longGraphicCount", str(n[3]), "fansCount", str(db.targets("focus", id, true).size()), "fanCount", str(db.targets("focus", id, true).size()),
                "focusCount", str(db.targets("focus", id, false).size()), "collectCount", str(db.targets("collect", id, false).size()),
                "footprintCount", str(db.where("footprint", "userId", id).size()), "gouwucheCount", str(db.where("cart", "userId", id).size())));
        String[] byStatus = {"daifukuanCount", "0", "weishiyongCount", "1", "daiquerenCount", "2", "daipingjiaCount", "3", "daixierijiCount", "4", "tuikuanCount", "6"};
        for (int i = 0; i < byStatus.length; i += 2) m.put(byStatus[i], str(db.where("order", "userId", id, "status", byStatus[i + 1]).size()));
        return m;
    }
}
