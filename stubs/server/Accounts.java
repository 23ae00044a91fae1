/*
 * Account rules of the backend stand-in (apiUser/..., apiUserInfo/...): register and log in by
 * password or SMS code, passwords, phone change, profile. One user record holds both the app's
 * User and UserInfo fields; a login reply carries them as "user" and "userInfo" JSON text.
 * Passwords arrive already hashed by the app and are compared as sent.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static server.Db.empty;
import static server.Db.map;

final class Accounts {

    private Accounts() {
    }

    static Object route(Api a, String verb) {
        Db db = a.db;
        switch (verb) {
            case "phoneIsExist":
                if (byPhone(a, a.param("phone")) != null) throw new Api.Fail("该手机号已注册");
                return "手机号可用";
            case "registerByPhoneAndCode": {
                a.checkCode(a.param("vcId"), a.param("phone"), a.param("codeNum"));
                if (byPhone(a, a.param("phone")) != null) throw new Api.Fail("该手机号已注册");
                if (a.param("pwd").isEmpty() || !a.param("pwd").equals(a.param("againPwd"))) throw new Api.Fail("两次输入的密码不一致");
                return login(a, create(a, a.param("phone"), a.param("areaCode"), a.param("pwd")));
            }
            case "accountByPwd": {
                Map<String, String> u = byPhone(a, a.any("account", "phone"));
                if (u == null || a.param("pwd").isEmpty() || !a.param("pwd").equals(u.get("userPwd"))) throw new Api.Fail("账号或密码错误");
                return login(a, u);
            }
            case "loginByCode": {
                a.checkCode(a.param("vcId"), a.param("phone"), a.param("codeNum"));
                Map<String, String> u = byPhone(a, a.param("phone"));
                return login(a, u != null ? u : create(a, a.param("phone"), a.param("areaCode"), ""));
            }
            case "checkCode":
                a.checkCode(a.param("vcId"), a.param("phone"), a.param("codeNum"));
                return "验证成功";
            case "findUserDetail": {
                Map<String, String> u = user(a, a.any("toUserId", "userId"));
                Map<String, String> r = new LinkedHashMap<>(map("user", a.toJson(a.out(u))));
                Map<String, String> c = db.find("community", "scNumber", a.param("scNumber"));
                if (c != null) r.putAll(a.out(c));
                return r;
            }
            case "selectUserInfoCount":
            case "checkApplyForUser":
                return counts(a, user(a, a.any("userId")));
        }
        Map<String, String> u = user(a, a.any("userId"));
        switch (verb) {
            case "updatePwd":
                if (!a.param("vcId").isEmpty()) a.checkCode(a.param("vcId"), u.get("userPhone"), a.param("codeNum"));
                else if (!a.param("pwd").equals(u.get("userPwd"))) throw new Api.Fail("原密码错误");
                if (a.param("newPwd").isEmpty() || !a.param("newPwd").equals(a.any("againPwd", "newPwd"))) throw new Api.Fail("两次输入的密码不一致");
                u.put("userPwd", a.param("newPwd"));
                return "密码修改成功";
            case "setPwd":
                if (a.param("pwd").isEmpty()) throw new Api.Fail("请输入密码");
                u.put("userPwd", a.param("pwd"));
                return "密码设置成功";
            case "changePhone": {
                a.checkCode(a.param("vcId"), u.get("userPhone"), a.param("codeNum"));
                a.checkCode(a.param("vcIdNew"), a.param("phoneNew"), a.param("codeNumNew"));
                if (byPhone(a, a.param("phoneNew")) != null) throw new Api.Fail("该手机号已注册");
                u.put("userPhone", a.param("phoneNew"));
                u.put("userPhoneCode", a.param("areaCodeNew"));
                return "手机号更换成功";
            }
            case "identity":
                put(a, u, "realName", "cardId", "cardImg");
                u.put("isAuthentication", "0");
                return "提交成功，请等待审核";
            case "completeInformation":
            case "completeUser":
            case "updateUserInfo":
            case "updateSelfIntroduction":
                for (Map.Entry<String, String> e : a.params().entrySet())
                    if (!e.getKey().equals("userId") && !e.getKey().equals("userPwd") && !e.getKey().equals("file")) u.put(e.getKey(), e.getValue());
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

    private static void put(Api a, Map<String, String> u, String... keys) {
        for (String k : keys) u.put(k, a.param(k));
    }

    /** Names derived from the stored ids and codes. */
    private static void profile(Api a, Map<String, String> u) {
        Map<String, String> country = a.db.find("country", "id", u.get("countryId"));
        if (country == null) country = a.db.find("area", "id", u.get("countryId"));
        if (country != null) u.put("countryName", first(country.get("areaName"), country.get("name")));
        Map<String, String> school = a.db.find("school", "schoolId", u.get("schoolId"));
        if (school != null) u.put("schoolName", first(school.get("schoolName"), school.get("name")));
        u.put("genderName", "1".equals(u.get("gender")) ? "男" : "0".equals(u.get("gender")) ? "女" : "");
        String birth = u.get("birth");
        u.put("birthName", empty(birth) ? "" : birth.substring(0, Math.min(10, birth.length())));
    }

    private static String first(String a, String b) {
        return empty(a) ? (b == null ? "" : b) : a;
    }

    /** The login reply: the user's User and UserInfo parts as JSON text. */
    static Map<String, String> login(Api a, Map<String, String> u) {
        Map<String, String> user = new LinkedHashMap<>(), info = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : u.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            if (Api.userKeys().contains(e.getKey())) user.put(e.getKey(), e.getValue());
            else info.put(e.getKey(), e.getValue());
        }
        info.put("userId", u.get("userId"));
        info.put("schoolId", u.get("schoolId"));
        info.put("createTimeStr", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(u.get("createTime")))));
        return map("user", a.toJson(user), "userInfo", a.toJson(info));
    }

    /** The user's public record with the counts the profile, mine tab and label pages show. */
    static Map<String, String> counts(Api a, Map<String, String> u) {
        Db db = a.db;
        String id = u.get("userId");
        Map<String, String> m = a.out(u);
        int praise = 0, dynamics = 0, diaries = 0, longGraphics = 0;
        for (Map<String, String> d : db.where("dynamic", "userId", id)) {
            praise += db.count("praise", Db.id(d));
            String c = Views.category(d.get("smdType"));
            if (c.equals("2")) diaries++;
            else if (c.equals("3")) longGraphics++;
            else dynamics++;
        }
        m.put("praiseCount", String.valueOf(praise));
        m.put("publishCount", String.valueOf(dynamics + diaries + longGraphics));
        m.put("dynamicCount", String.valueOf(dynamics));
        m.put("diaryCount", String.valueOf(diaries));
        m.put("longGraphicCount", String.valueOf(longGraphics));
        m.put("fansCount", String.valueOf(db.targets("focus", id, true).size()));
        m.put("fanCount", m.get("fansCount"));
        m.put("focusCount", String.valueOf(db.targets("focus", id, false).size()));
        m.put("collectCount", String.valueOf(db.targets("collect", id, false).size()));
        m.put("footprintCount", String.valueOf(db.where("footprint", "userId", id).size()));
        m.put("gouwucheCount", String.valueOf(db.where("cart", "userId", id).size()));
        String[] byStatus = {"daifukuanCount", "0", "weishiyongCount", "1", "daiquerenCount", "2", "daipingjiaCount", "3", "daixierijiCount", "4", "tuikuanCount", "5"};
        for (int i = 0; i < byStatus.length; i += 2) m.put(byStatus[i], String.valueOf(db.where("order", "userId", id, "status", byStatus[i + 1]).size()));
        return m;
    }
}
