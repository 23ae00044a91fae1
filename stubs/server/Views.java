/*
 * Joined views and relations of the backend stand-in: feeds, comment trees, follows, collects,
 * footprints, communities, daybooks, orders, carts, notifications and the wallet. Route returns
 * null for a call the generic verb rules of Api handle.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Db.empty;
import static server.Db.map;

final class Views {

    private Views() {
    }

    /** Tables whose lists hold only the caller's own records. */
    private static final Set<String> OWN = new HashSet<>(Arrays.asList("feedback", "order", "cart", "daybook", "userMoney",
            "userCash", "cashAccount", "studentAuth", "officialLabel", "complain", "userSign"));

    /** The app's content category of a dynamic type: 1 posts, 2 diaries, 3 long graphics. */
    static String category(String smdType) {
        return "4".equals(smdType) ? "2" : "5".equals(smdType) || "6".equals(smdType) ? "3" : "1";
    }

    /** Table holding the content a collect or footprint type names. */
    private static String contentTable(String type) {
        switch (String.valueOf(type)) {
            case "7": return "product";
            case "8": return "productActivity";
            case "9": return "sportUser";
            case "10": return "organ";
            case "11": return "counselor";
            case "13": return "flea";
            case "14": return "treeHole";
            default: return "dynamic";
        }
    }

    static Object route(Api a, String ctrl, String verb) {
        Db db = a.db;
        String uid = a.uid();
        switch (ctrl + "/" + verb) {
            // ---------------------------------------------------------- dynamics
            case "MyDynamic/saveMyDynamic":
            case "MyDynamic/addMyDynamicByImgTag":
            case "MyDynamic/addMyDynamicByVideo":
            case "MyDynamic/saveLongGraphic":
            case "Diary/saveMyDiary":
                return a.out(addDynamic(a, ctrl.equals("Diary")));
            case "MyDynamic/findDynamicImgRelationBySmdId":
                return a.fromJson(a.byId("dynamic", "smdId").get("imgTagJson"));
            case "MyDynamic/findDynamicCommentsBySmdId":
                return tree(a, "dcomment", "smdId", a.param("smdId"));
            case "TreeHoleComments/findCommentsById":
                return tree(a, "thcomment", "thId", a.param("id"));
            case "FleaMarketComments/findCommentsById":
                return tree(a, "fcomment", "sfmId", a.param("id"));
            case "Dynamic/findDynamicRecommend":
            case "Dynamic/searchDynamic":
                return map("dynamicVos", a.toJson(dynamics(a, null)), "ssTopic", "");
            case "MyDynamic/search":
                return map("myDynamicVos", a.toJson(dynamics(a, null)));
            case "MyDynamic/dynamicHome":
            case "Diary/findAllCaseList":
            case "Diary/findAllDiaryList":
            case "Diary/findCaseListByFilter":
                return dynamics(a, ctrl.equals("Diary") ? "2" : null);
            case "Dynamic/findDynamicVideoRecommend": {
                List<Map<String, String>> rows = new ArrayList<>();
                Map<String, String> start = db.get(a.param("smdId"));
                if (start != null && Api.num(a.any("pageNum", "page")) <= 1) rows.add(start);
                for (Map<String, String> d : a.filter(db.t("dynamic"))) if (!empty(d.get("smdVideo")) && d != start) rows.add(d);
                return a.outAll(a.page(rows));
            }
            case "Dynamic/findFocusUserDynamic": {
                List<String> focus = db.targets("focus", uid, false);
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> d : a.filter(db.t("dynamic"))) if (focus.contains(d.get("userId"))) rows.add(d);
                return a.outAll(a.page(rows));
            }
            case "Dynamic/schoolfellowDynamicRecommend": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> d : a.filter(db.t("dynamic"))) if (schoolmate(a, d.get("userId"))) rows.add(d);
                return a.outAll(a.page(rows));
            }
            case "Dynamic/findDynamicListByTopicId": {
                Map<String, String> topic = db.get(a.param("topicId"));
                String title = topic != null ? topic.get("topicTitle") : a.param("topicTitle");
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> d : db.t("dynamic"))
                    if (Arrays.asList(String.valueOf(d.get("topicTitle")).split(",")).contains(title)) rows.add(d);
                return a.outAll(a.page(rows));
            }
            case "MyDynamic/hotDynamicContent":
            case "MyDynamic/hotDynamicHome": {
                List<Map<String, String>> rows = a.outAll(a.filter(db.t("dynamic")));
                rows.sort((x, y) -> Integer.parseInt(y.get("praiseCount")) - Integer.parseInt(x.get("praiseCount")));
                rows = a.page(rows);
                return verb.equals("hotDynamicHome") ? map("hotList", a.toJson(rows)) : rows;
            }
            case "MyDynamic/personalHomepage": {
                Map<String, String> u = Accounts.user(a, a.any("toUserId", "userId"));
                if ("0".equals(a.param("pageSize"))) return map("userVo", a.toJson(Accounts.counts(a, u)));
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> d : a.filter(db.where("dynamic", "userId", u.get("userId"))))
                    if (a.param("type").isEmpty() || a.param("type").equals("0") || category(d.get("smdType")).equals(a.param("type"))) rows.add(d);
                return a.outAll(a.page(rows));
            }
            case "MyDynamic/searchAll": {
                Map<String, String> keep = new LinkedHashMap<>(a.params());
                a.params().put("pageSize", "10");
                List<Map<String, String>> topics = a.outAll(a.page(a.filter(db.t("topic"))));
                List<Map<String, String>> friends = a.outAll(a.page(a.filter(db.t("user"))));
                List<Map<String, String>> products = a.outAll(a.page(a.filter(db.t("product"))));
                a.params().clear();
                a.params().putAll(keep);
                return map("topicList", a.toJson(topics), "friendList", a.toJson(friends), "productList", a.toJson(products));
            }
            case "MyDynamic/findTopicBySearchName":
                return a.outAll(a.page(a.filter(db.t("topic"))));
            case "Topic/findTopicByMore": {
                List<Map<String, String>> hot = a.outAll(db.t("topic"));
                hot.sort((x, y) -> Integer.parseInt(y.get("topicJoin")) - Integer.parseInt(x.get("topicJoin")));
                return map("hotTopicList", a.toJson(hot.subList(0, Math.min(10, hot.size()))), "topicList", a.toJson(a.outAll(a.page(a.filter(db.t("topic"))))));
            }
            case "Dynamic/focusTopic":
            case "Dynamic/cancelFocusTopic": {
                Map<String, String> topic = a.byId("topic", "topicId");
                db.set("topic", Db.id(topic), uid, verb.equals("focusTopic"));
                return a.out(topic);
            }
            case "MyDynamicNone/saveMyDynamicNone":
            case "FleaMarket/saveNone":
            case "TreeHole/saveNone":
                db.set("none", a.any("smdId", "sfmId", "thId", "id"), uid, true);
                return "屏蔽成功";

            // ---------------------------------------------------------- users and relations
            case "FocusFan/saveFocusFan":
            case "FocusFan/cancelFocusFan": {
                String target = Accounts.user(a, a.param("ffUserId")).get("userId");
                boolean on = verb.equals("saveFocusFan");
                if (target.equals(uid)) throw new Api.Fail("不能关注自己");
                if (!db.set("focus", target, uid, on)) throw new Api.Fail(on ? "您已关注该用户" : "您已取消关注");
                if (on) a.notify("focus", target, null, "0", "关注了你", null, null);
                return map("isFocus", on ? "1" : "0", "fansCount", String.valueOf(db.targets("focus", target, true).size()));
            }
            case "FocusFan/findMySelfFanUserByUserId":
            case "FocusFan/findOtherFanUserByUserId":
                return users(a, db.targets("focus", a.any("toUserId", "userId"), true));
            case "FocusFan/findMySelfFocusUserByUserId":
            case "FocusFan/findOtherFocusUserByUserId":
                return users(a, db.targets("focus", a.any("toUserId", "userId"), false));
            case "Friend/findFriendByUserId":
            case "Friend/findFriendMore": {
                String who = a.any("toUserId", "userId");
                List<String> ids = new ArrayList<>();
                for (String f : db.targets("focus", who, false)) if (db.has("focus", who, f)) ids.add(f);
                return users(a, ids);
            }
            case "Friend/recommendFriend":
            case "Dynamic/findNoFocusUserDynamicRecommend":
            case "Dynamic/schoolfellowRecommend":
            case "Dynamic/schoolfellowMoreDynamic":
            case "Dynamic/searchUser":
            case "Ocean/getUserList": {
                List<String> ids = new ArrayList<>();
                boolean school = verb.startsWith("schoolfellow"), all = verb.equals("searchUser") || ctrl.equals("Ocean");
                for (Map<String, String> u : db.t("user")) {
                    String id = u.get("userId");
                    if (id.equals(uid) || !all && db.has("focus", id, uid) || school && !schoolmate(a, id)) continue;
                    ids.add(id);
                }
                return users(a, ids);
            }
            case "Collect/collect": {
                String id = a.param("collectContentId");
                Map<String, String> on = db.get(id);
                if (on == null) throw new Api.Fail("记录不存在");
                boolean now = !db.has("collect", id, uid);
                db.set("collect", id, uid, now);
                for (Map<String, String> c : db.where("collect", "collectContentId", id, "userId", uid)) db.remove(c);
                if (now) {
                    db.insert("collect", map("collectContentId", id, "collectType", a.param("collectType"), "userId", uid));
                    a.notify("collect", on.get("userId"), on, "1", "收藏了你的内容", null, null);
                }
                return map("isCollect", now ? "1" : "0", "collectCount", String.valueOf(db.count("collect", id)));
            }
            case "Collect/getCollectByType":
                return contents(a, "collect", "collectContentId", a.param("collectType"));
            case "Footprint/saveFootprint": {
                for (Map<String, String> f : db.where("footprint", "smdId", a.param("smdId"), "userId", uid)) db.remove(f);
                db.insert("footprint", map("smdId", a.param("smdId"), "footprintType", a.param("footprintType"), "userId", uid));
                return "保存成功";
            }
            case "Footprint/selectFootprintByType":
                return contents(a, "footprint", "smdId", a.param("footprintType"));

            // ---------------------------------------------------------- communities
            case "Community/createCommunity": {
                if (a.param("scName").isEmpty()) throw new Api.Fail("请输入社群名称");
                Map<String, String> c = a.add("community");
                c.put("scNumber", String.valueOf(100000 + db.t("community").size() * 7 + (int) (Long.parseLong(Db.id(c)) % 7)));
                Map<String, String> type = db.find("communityType", "stId", c.get("scType"));
                c.put("scTypeName", type == null ? "" : type.get("stName"));
                db.insert("member", map("scId", Db.id(c), "scNumber", c.get("scNumber"), "userId", uid, "role", "1"));
                return a.out(c);
            }
            case "Community/findDetailCommunity":
            case "Community/findDetailCommunityItemByScNumber": {
                Map<String, String> c = community(a);
                Map<String, String> r = a.out(c);
                r.put("communityVo", a.toJson(a.out(c)));
                String[] roles = {"roleItemGroupOwner", "1", "roleItemManager", "2", "roleItemMembers", "3"};
                for (int i = 0; i < roles.length; i += 2) {
                    List<Map<String, String>> m = a.outAll(db.where("member", "scNumber", c.get("scNumber"), "role", roles[i + 1]));
                    r.put(roles[i], a.toJson(m));
                    r.put(roles[i] + "Count", String.valueOf(m.size()));
                }
                return r;
            }
            case "Community/lookMyCommunity": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> m : db.where("member", "userId", a.any("toUserId", "userId"))) rows.add(db.get(m.get("scId")));
                return a.outAll(a.page(rows));
            }
            case "Community/searchCommunity":
            case "Community/searchHotCommunity":
                return hot(a, a.outAll(a.filter(db.t("community"))), "totalCount");
            case "Community/firstPage": {
                List<Map<String, String>> all = hot(a, a.outAll(db.t("community")), "totalCount"), school = new ArrayList<>();
                for (Map<String, String> c : all) if (schoolmate(a, c.get("userId"))) school.add(c);
                return map("bannerList", a.toJson(a.outAll(db.where("banner", "bannerType", "community"))), "allHotCommunity", a.toJson(all),
                        "schoolHotCommunity", a.toJson(school), "activityHot", a.toJson(a.outAll(db.t("communityActivity"))));
            }
            case "CommunityActivity/createCommunityActivity": {
                Map<String, String> c = community(a);
                Map<String, String> r = a.add("communityActivity");
                r.put("scId", Db.id(c));
                r.put("scaStatus", "2");
                return a.out(r);
            }
            case "CommunityActivity/findActivityByScNumber":
            case "CommunityActivity/searchHotCommunityActivity": {
                if ("0".equals(a.param("scaStatus"))) a.params().remove("scaStatus");
                return a.outAll(a.page(a.filter(db.t("communityActivity"))));
            }
            case "CommunityApply/applyJoinCommunity": {
                Map<String, String> c = community(a);
                if (!db.where("member", "scNumber", c.get("scNumber"), "userId", uid).isEmpty()) throw new Api.Fail("您已是社群成员");
                if (!db.where("communityApply", "scNumber", c.get("scNumber"), "userId", uid, "applyStatus", "0").isEmpty()) throw new Api.Fail("您已申请，请等待审核");
                Map<String, String> r = a.add("communityApply");
                r.put("applyId", Db.id(r));
                r.put("scId", Db.id(c));
                r.put("applyStatus", "0");
                r.put("isRead", "0");
                r.put("applyTime", r.get("createTime"));
                return a.out(r);
            }
            case "CommunityApply/findCommunityApply": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> r : db.t("communityApply"))
                    if (uid.equals(r.get("userId")) || role(a, r.get("scNumber"), uid) < 3) rows.add(r);
                return a.outAll(a.page(rows));
            }
            case "CommunityMessage/setRead":
            case "Message/clearCountMessageByType":
            case "Notification/setRead":
            case "PushMessage/setRead":
            case "MsgAt/setRead":
            case "MsgDynamic/setRead":
            case "MsgZan/setRead":
                for (String id : a.any("ids", "snIds", "pushMessageIds", "msgAtId", "msgDynamicId", "msgZanId", "smId").split(",")) {
                    Map<String, String> r = db.get(id);
                    if (r != null) r.put("isRead", "1");
                }
                return "操作成功";
            case "CommunityItem/addManager": {
                Map<String, String> c = community(a);
                if (role(a, c.get("scNumber"), uid) != 1) throw new Api.Fail("只有群主可以设置管理员");
                setRole(a, c, a.param("newUserIds"), "2");
                setRole(a, c, a.param("removeUserIds"), "3");
                return "设置成功";
            }
            case "CommunityItem/delMember": {
                Map<String, String> c = community(a);
                if (role(a, c.get("scNumber"), uid) > 2) throw new Api.Fail("无权操作");
                for (String id : a.param("userIds").split(","))
                    for (Map<String, String> m : db.where("member", "scNumber", c.get("scNumber"), "userId", id)) if (!"1".equals(m.get("role"))) db.remove(m);
                return "删除成功";
            }
            case "CommunityItem/exitMemberByMySelf":
            case "CommunityItem/exit": {
                Map<String, String> c = community(a);
                if (role(a, c.get("scNumber"), uid) == 1) {
                    for (String t : new String[]{"member", "communityActivity", "communityApply"})
                        for (Map<String, String> m : db.where(t, "scNumber", c.get("scNumber"))) db.remove(m);
                    db.remove(c);
                } else {
                    for (Map<String, String> m : db.where("member", "scNumber", c.get("scNumber"), "userId", uid)) db.remove(m);
                }
                return "退出成功";
            }

            // ---------------------------------------------------------- daybooks and diaries
            case "Daybook/updateDaybook": {
                Map<String, String> d = db.get(a.param("daybookId"));
                if (d == null) return a.out(a.add("daybook"));
                return a.out(a.update("daybook"));
            }
            case "Daybook/deleteDaybook": {
                Map<String, String> d = a.byId("daybook", "daybookId");
                if (!uid.equals(d.get("userId"))) throw new Api.Fail("无权操作");
                for (Map<String, String> diary : db.where("dynamic", "daybookId", Db.id(d))) db.remove(diary);
                db.remove(d);
                return "删除成功";
            }
            case "Daybook/selectDaybookByUserId":
                return map("daybookList", a.toJson(a.outAll(a.page(db.where("daybook", "userId", uid)))));
            case "Daybook/selectDaybookByDaybookId": {
                Map<String, String> d = a.out(a.byId("daybook", "daybookId"));
                Map<String, String> r = new LinkedHashMap<>(d);
                r.put("daybookVo", a.toJson(d));
                return r;
            }
            case "Diary/selectDiaryByDaybookId":
            case "Diary/selectDiaryByDaybookIdAndMonth": {
                String month = a.param("date").length() >= 7 ? a.param("date").substring(0, 7) : "";
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> d : a.filter(db.where("dynamic", "daybookId", a.param("daybookId")))) {
                    if (!month.isEmpty() && !new SimpleDateFormat("yyyy-MM").format(new Date(Long.parseLong(d.get("createTime")))).equals(month)) continue;
                    if ("true".equals(a.param("videoFlag")) && empty(d.get("smdVideo"))) continue;
                    if ("1".equals(a.param("asc"))) rows.add(0, d);
                    else rows.add(d);
                }
                return a.outAll(verb.endsWith("Month") ? rows : a.page(rows));
            }

            // ---------------------------------------------------------- reviews of orders
            case "ObjectComments/commentsOrganOrder":
            case "ObjectComments/commentsSportUserOrder": {
                Map<String, String> o = a.byId("order", "orderId");
                Map<String, String> r = a.add("ocomment");
                for (String k : new String[]{"productId", "organId", "sportUserId", "counselorId", "productTitle", "organName"})
                    if (!empty(o.get(k))) r.put(k, o.get(k));
                o.put("status", "4");
                return a.out(r);
            }
            case "ObjectComments/findComments": {
                String id = a.param("id");
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> r : db.t("ocomment"))
                    if (empty(r.get("parentId")) && (id.isEmpty() || id.equals(r.get("productId")) || id.equals(r.get("organId"))
                            || id.equals(r.get("sportUserId")) || Arrays.asList(String.valueOf(r.get("counselorIds")).split(",")).contains(id))) rows.add(r);
                return a.outAll(a.page(rows));
            }
            case "ObjectComments/findCommentsByOrderId": {
                for (Map<String, String> r : db.where("ocomment", "orderId", a.param("orderId"))) if (empty(r.get("parentId"))) return a.out(r);
                throw new Api.Fail("该订单还没有评价");
            }
            case "ObjectComments/findObjectCommentsBySocId": {
                Map<String, String> r = a.out(a.byId("ocomment", "socId"));
                List<Map<String, String>> replies = a.outAll(a.page(db.where("ocomment", "parentId", a.param("socId"))));
                for (Map<String, String> m : replies) m.put("list", "[]");
                r.put("replyCount", String.valueOf(db.where("ocomment", "parentId", a.param("socId")).size()));
                return map("myDynamicCommentsVo", a.toJson(r), "discussCommentsList", a.toJson(replies));
            }

            // ---------------------------------------------------------- orders and cart
            case "Order/submitOrder":
                return a.out(order(a, a.param("productId"), a.param("buyCount"), db.nextId(), a.params()));
            case "Order/submitOrderList": {
                String header = db.nextId();
                List<Map<String, String>> rows = new ArrayList<>();
                for (String id : a.param("shoppingCartIds").split(",")) {
                    Map<String, String> cart = a.byIdOf("cart", id);
                    rows.add(a.out(order(a, cart.get("productId"), cart.get("buyCount"), header, cart)));
                    db.remove(cart);
                }
                return rows;
            }
            case "Order/sumOrderMoney":
            case "Order/createPayOrderList": {
                List<Map<String, String>> orders = orders(a);
                long sum = 0;
                for (Map<String, String> o : orders) sum += (long) Api.num(o.get("money"));
                Map<String, String> first = orders.get(0);
                Map<String, String> r = map("orderHeaderId", first.get("orderHeaderId"), "orderHeaderNo", first.get("orderHeaderNo"),
                        "orderId", first.get("orderId"), "organName", first.get("organName"), "productTitle", first.get("productTitle"),
                        "payMoney", String.valueOf(sum), "payStatus", first.get("payStatus"));
                if (verb.equals("createPayOrderList")) {
                    r.put("payNo", db.nextId());
                    r.put("orderString", "out_trade_no=" + r.get("payNo") + "&total_amount=" + sum + "&pay_type=" + a.param("payType"));
                }
                return r;
            }
            case "Order/cancelOrder":
            case "Order/orderFinishService":
            case "Order/orderApplyRefund": {
                String status = verb.equals("cancelOrder") ? "6" : verb.equals("orderFinishService") ? "3" : "5";
                for (Map<String, String> o : orders(a)) {
                    if (!uid.equals(o.get("userId"))) throw new Api.Fail("无权操作");
                    o.put("status", status);
                    if (status.equals("5")) {
                        o.put("refundReason", a.param("refundReason"));
                        o.put("refundImgs", a.param("refundImgs"));
                    }
                }
                return "操作成功";
            }
            case "Order/orderComplain": {
                Map<String, String> c = a.add("complain");
                c.put("status", "0");
                Map<String, String> o = db.get(c.get("orderId"));
                if (o != null) {
                    for (String k : new String[]{"productTitle", "productLogo", "organName", "sportUserId"}) c.putIfAbsent(k, String.valueOf(o.get(k)));
                    o.put("complainStatus", "0");
                    o.put("ocId", Db.id(c));
                }
                c.put("complainConsultList", a.toJson(Arrays.asList(map("description", c.get("description"), "imgs", c.get("imgs"), "createTime", c.get("createTime")))));
                return a.out(c);
            }
            case "Order/orderGoOnComplain":
            case "Order/orderCancelComplain":
            case "Order/orderFinishComplain": {
                Map<String, String> c = a.byId("complain", "ocId");
                if (!uid.equals(c.get("userId"))) throw new Api.Fail("无权操作");
                if (verb.equals("orderGoOnComplain")) {
                    List<Map<String, String>> consult = a.fromJson(c.get("complainConsultList"));
                    consult.add(map("description", a.param("description"), "imgs", a.param("imgs"), "createTime", String.valueOf(System.currentTimeMillis())));
                    c.put("complainConsultList", a.toJson(consult));
                } else {
                    c.put("status", verb.equals("orderCancelComplain") ? "3" : "2");
                    Map<String, String> o = db.get(c.get("orderId"));
                    if (o != null) o.put("complainStatus", c.get("status"));
                }
                return a.out(c);
            }
            case "Order/findOrderComplainList":
                return a.outAll(a.page(db.where("complain", "userId", uid)));
            case "ShoppingCart/addShoppingCart": {
                Map<String, String> cart = db.get(a.param("shoppingCartId"));
                if (cart == null) {
                    List<Map<String, String>> same = db.where("cart", "userId", uid, "productId", a.param("productId"));
                    if (!same.isEmpty()) a.params().put("shoppingCartId", Db.id(same.get(0)));
                    else return a.out(a.add("cart"));
                }
                return a.out(a.update("cart"));
            }
            case "ShoppingCart/getByProductIdAndUserId": {
                List<Map<String, String>> same = db.where("cart", "userId", uid, "productId", a.param("productId"));
                return same.isEmpty() ? map("shoppingCartId", "") : a.out(same.get(0));
            }
            case "ShoppingCart/getShoppingCartCount":
                return String.valueOf(db.where("cart", "userId", uid).size());
            case "ShoppingCart/delShoppingCartByShoppingCartId":
            case "ShoppingCart/moveCollect":
                for (String id : a.param("shoppingCartIds").split(",")) {
                    Map<String, String> cart = a.byIdOf("cart", id);
                    if (verb.equals("moveCollect") && !empty(cart.get("productId"))) {
                        db.set("collect", cart.get("productId"), uid, true);
                        db.insert("collect", map("collectContentId", cart.get("productId"), "collectType", "7", "userId", uid));
                    }
                    db.remove(cart);
                }
                return "操作成功";

            // ---------------------------------------------------------- notifications and messages
            case "Notification/findZanCollect": return notes(a, "snId", "zan", "collect");
            case "Notification/findCommentAt": return notes(a, "snId", "comment", "at");
            case "Notification/findFocus": return notes(a, "snId", "focus");
            case "MsgZan/findMsgZanByUserId": return notes(a, "msgZanId", "zan");
            case "MsgDynamic/findMsgDynamicByUserId": return notes(a, "msgDynamicId", "comment");
            case "MsgAt/findMsgAtByUserId": return notes(a, "msgAtId", "at");
            case "PushMessage/findPushMsg":
            case "PushMessage/findSysMsg":
            case "Message/findMessageByType": {
                String table = ctrl.equals("Message") ? "message" : "pushMessage";
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> m : a.filter(db.t(table)))
                    if (empty(m.get("receiverId")) || uid.equals(m.get("receiverId")))
                        if (!ctrl.equals("PushMessage") || empty(m.get("msgType")) || m.get("msgType").equals(verb.equals("findSysMsg") ? "sys" : "push")) rows.add(m);
                List<Map<String, String>> out = a.outAll(a.page(rows));
                for (Map<String, String> m : out) m.put("smTime", m.get("createTime"));
                return out;
            }

            // ---------------------------------------------------------- wallet, labels, settings
            case "UserMoney/getMyMoneyInfo":
                return map("balance", String.valueOf(balance(a)));
            case "UserCash/getMyCashInfo": {
                List<Map<String, String>> acc = db.where("cashAccount", "userId", uid);
                Map<String, String> r = acc.isEmpty() ? map("account", "", "realName", "", "type", "") : a.out(acc.get(0));
                r.put("balance", String.valueOf(balance(a)));
                return r;
            }
            case "UserCash/submitCash": {
                long money = (long) Api.num(a.param("money"));
                if (money <= 0) throw new Api.Fail("请输入提现金额");
                if (money > balance(a)) throw new Api.Fail("余额不足");
                Map<String, String> r = a.add("userCash");
                r.put("status", "0");
                db.insert("userMoney", map("userId", uid, "money", String.valueOf(-money), "type", "2", "desc", "提现"));
                return a.out(r);
            }
            case "UserCashAccount/saveOrUpdate": {
                List<Map<String, String>> acc = db.where("cashAccount", "userId", uid);
                if (acc.isEmpty()) return a.out(a.add("cashAccount"));
                a.params().put("ucaId", Db.id(acc.get(0)));
                return a.out(a.update("cashAccount"));
            }
            case "StudentAuth/submitAuth":
            case "OfficialCertificationLabel/applyPersonOfficialLabel":
            case "OfficialCertificationLabel/applyBusinessOfficialLabel": {
                if (verb.equals("applyBusinessOfficialLabel")) a.checkCode(a.param("vcId"), a.param("phone"), a.param("codeNum"));
                Map<String, String> r = a.add(ctrl.equals("StudentAuth") ? "studentAuth" : "officialLabel");
                r.put(ctrl.equals("StudentAuth") ? "status" : "certificationStatus", "0");
                r.put("typeFlag", verb.contains("Business") ? "2" : "1");
                return a.out(r);
            }
            case "OfficialCertificationLabel/resubmitPersonOfficialLabel":
            case "OfficialCertificationLabel/resubmitBusinessOfficialLabel":
            case "OfficialCertificationLabel/findCurrentRecord":
            case "StudentAuth/getByUserId": {
                List<Map<String, String>> own = db.where(ctrl.equals("StudentAuth") ? "studentAuth" : "officialLabel", "userId", uid);
                if (own.isEmpty() && verb.startsWith("resubmit")) throw new Api.Fail("没有可重新提交的申请");
                if (own.isEmpty()) return map();
                if (verb.startsWith("resubmit")) {
                    a.params().put("oclId", Db.id(own.get(0)));
                    a.update("officialLabel").put("certificationStatus", "0");
                }
                return a.out(own.get(0));
            }
            case "Set/findSet":
                return db.t("set").isEmpty() ? map() : a.out(db.t("set").get(0));
            case "Banner/findLoginAdvImg": {
                List<Map<String, String>> rows = a.filter(db.t("banner"));
                if (rows.isEmpty()) throw new Api.Fail("暂无广告");
                return a.out(rows.get(0));
            }
            case "Type/findHotSearchType":
            case "Article/findSearchHotLabel": {
                List<Map<String, String>> rows = new ArrayList<>(db.t("hotSearchType"));
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Map<String, String> s : db.t("search")) counts.merge(s.get("labelName"), 1, Integer::sum);
                List<String> terms = new ArrayList<>(counts.keySet());
                terms.sort((x, y) -> counts.get(y) - counts.get(x));
                for (String term : terms) rows.add(map("stName", term, "labelName", term, "searchCount", String.valueOf(counts.get(term))));
                return a.outAll(a.page(rows));
            }
            case "UserSignService/selectUserSignServices":
                return a.out(a.byId("userSign", "signId"));
            case "Product/updateAskCount": {
                Map<String, String> r = a.byId(null, "id");
                r.put("askCount", String.valueOf((long) Api.num(r.get("askCount")) + 1));
                return "操作成功";
            }
        }
        String table = OWN.contains(ctrlTable(ctrl)) ? ctrlTable(ctrl) : null;
        if (table != null && verb.matches("(find|get|select|search).*") && !verb.matches(".*(Detail|Info).*")) {
            return a.outAll(a.page(a.filter(db.where(table, "userId", uid))));
        }
        if (verb.matches("(get|find|search|select).*") && ctrl.matches("Product|Organ|Counselor|SportUser") && !a.param("id").isEmpty() && !verb.matches(".*(Detail|Info).*")) {
            String id = a.param("id");
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> r : a.filter(db.t(ctrlTable(ctrl))))
                if (id.equals(r.get("organId")) || id.equals(r.get("sportUserId")) || id.equals(r.get("counselorId")) || String.valueOf(r.get("counselorIds")).contains(id)) rows.add(r);
            return a.outAll(a.page(rows));
        }
        if (verb.contains("Recommend") && ctrl.matches("Product|Organ|Counselor|SportUser")) {
            Map<String, String> self = db.get(a.any("productId", "organId", "counselorId", "sportUserId"));
            a.params().keySet().removeAll(Arrays.asList("productId", "organId", "counselorId", "sportUserId"));
            List<Map<String, String>> rows = a.filter(db.t(ctrlTable(ctrl)));
            rows.remove(self);
            return a.outAll(a.page(rows));
        }
        return null;
    }

    private static String ctrlTable(String ctrl) {
        switch (ctrl) {
            case "Feedback": return "feedback";
            case "Order": return "order";
            case "ShoppingCart": return "cart";
            case "UserMoney": return "userMoney";
            case "UserSignRelation": return "userSign";
            case "Product": return "product";
            case "Organ": return "organ";
            case "Counselor": return "counselor";
            case "SportUser": return "sportUser";
            default: return "";
        }
    }

    /** Extra fields of a record as the app reads them, by table. */
    static Map<String, String> extra(Api a, String t, Map<String, String> r, Map<String, String> m) {
        Db db = a.db;
        String id = Db.id(r);
        switch (t) {
            case "dynamic": {
                List<Map<String, String>> comments = new ArrayList<>();
                for (Map<String, String> c : db.where("dcomment", "smdId", id))
                    if (empty(c.get("parentId")) && comments.size() < 3) comments.add(0, a.out(c));
                m.put("commentList", a.toJson(comments));
                m.put("jointTitle", !empty(r.get("title")) ? r.get("title") : !empty(r.get("diaryTitle")) ? r.get("diaryTitle") : String.valueOf(r.getOrDefault("smdContent", "")));
                List<Map<String, String>> tags = a.fromJson(r.get("imgTagJson")), rel = new ArrayList<>();
                for (Map<String, String> img : a.fromJson(r.get("smdImgsJson"))) {
                    List<Map<String, String>> own = new ArrayList<>();
                    for (Map<String, String> tag : tags) if (String.valueOf(tag.get("imgUrl")).equals(img.get("imgUrl"))) own.add(tag);
                    Map<String, String> x = new LinkedHashMap<>(img);
                    x.put("tagRelationList", a.toJson(own));
                    rel.add(x);
                }
                m.put("dynamicImgRelations", a.toJson(rel));
                m.put("tagRelationList", a.toJson(tags));
                Map<String, String> daybook = db.get(r.get("daybookId"));
                if (daybook != null) m.put("studyAbroadTime", String.valueOf(daybook.getOrDefault("date", "")));
                break;
            }
            case "topic": {
                int join = 0;
                for (Map<String, String> d : db.t("dynamic")) if (Arrays.asList(String.valueOf(d.get("topicTitle")).split(",")).contains(r.get("topicTitle"))) join++;
                m.put("topicJoin", String.valueOf(join));
                m.put("isFocus", db.has("topic", id, a.uid()) ? "1" : "0");
                break;
            }
            case "community": {
                int members = db.where("member", "scNumber", r.get("scNumber")).size();
                m.put("totalCount", String.valueOf(members));
                m.put("memberCount", m.get("totalCount"));
                int role = role(a, r.get("scNumber"), a.uid());
                m.put("isJoin", role < 4 ? "1" : db.where("communityApply", "scNumber", r.get("scNumber"), "userId", a.uid(), "applyStatus", "0").isEmpty() ? "0" : "2");
                m.put("roleType", String.valueOf(role));
                break;
            }
            case "communityActivity":
            case "communityApply":
            case "member": {
                Map<String, String> c = db.find("community", "scNumber", r.get("scNumber"));
                if (c != null) for (String k : new String[]{"scId", "scName", "scLogo", "scTypeName"}) m.putIfAbsent(k, String.valueOf(c.getOrDefault(k, "")));
                if (t.equals("communityActivity") && !empty(r.get("endTime")) && r.get("endTime").compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) < 0)
                    m.put("scaStatus", "4");
                break;
            }
            case "daybook": {
                List<Map<String, String>> diaries = db.where("dynamic", "daybookId", id);
                m.put("diaryCount", String.valueOf(diaries.size()));
                m.put("ssMyDynamic", diaries.isEmpty() ? "{}" : a.toJson(a.out(diaries.get(0))));
                break;
            }
            case "cart":
            case "order": {
                Map<String, String> product = db.get(r.get("productId"));
                if (product != null) for (Map.Entry<String, String> e : product.entrySet())
                    if (!e.getKey().startsWith("_") && !e.getKey().equals("userId") && !e.getKey().startsWith("create")) m.putIfAbsent(e.getKey(), e.getValue());
                if (product != null) {
                    m.putIfAbsent("productTitle", String.valueOf(product.getOrDefault("title", "")));
                    m.putIfAbsent("productName", m.get("productTitle"));
                    m.putIfAbsent("productPrice", String.valueOf(product.getOrDefault("price", "0")));
                    m.putIfAbsent("productLogo", String.valueOf(product.getOrDefault("logo", "")));
                }
                break;
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> addDynamic(Api a, boolean diary) {
        Map<String, String> r = a.add("dynamic");
        if (diary) r.put("smdType", "4");
        r.putIfAbsent("smdType", "1");
        if (diary && empty(r.get("daybookId"))) {
            List<Map<String, String>> own = a.db.where("daybook", "userId", a.uid());
            r.put("daybookId", own.isEmpty() ? Db.id(a.db.insert("daybook", map("userId", a.uid()))) : Db.id(own.get(0)));
        }
        for (String title : String.valueOf(r.getOrDefault("topicTitle", "")).split(",")) {
            if (title.trim().isEmpty()) continue;
            Map<String, String> topic = a.db.find("topic", "topicTitle", title.trim());
            if (topic == null) topic = a.db.insert("topic", map("topicTitle", title.trim(), "icon", String.valueOf(r.getOrDefault("smdMainImg", "")), "userId", a.uid()));
            r.putIfAbsent("topicId", Db.id(topic));
        }
        return r;
    }

    /** Dynamics filtered by the call, within a content category when given, with the video filter. */
    private static List<Map<String, String>> dynamics(Api a, String category) {
        List<Map<String, String>> rows = new ArrayList<>();
        String id = a.param("id");
        for (Map<String, String> d : a.filter(a.db.t("dynamic"))) {
            if (category != null && !category.equals(category(d.get("smdType")))) continue;
            if ("1".equals(a.param("isVideo")) && empty(d.get("smdVideo"))) continue;
            if (!id.isEmpty() && !id.equals(d.get("productId")) && !id.equals(d.get("organId")) && !id.equals(d.get("counselorId")) && !id.equals(d.get("sportUserId"))) continue;
            rows.add(d);
        }
        return a.outAll(a.page(rows));
    }

    /** Top-level comments on a record, each with its replies as "list". */
    private static List<Map<String, String>> tree(Api a, String table, String parent, String on) {
        List<Map<String, String>> top = new ArrayList<>();
        for (Map<String, String> c : a.db.where(table, parent, on)) if (empty(c.get("parentId"))) top.add(0, c);
        List<Map<String, String>> out = a.outAll(a.page(top));
        for (Map<String, String> m : out) {
            List<Map<String, String>> replies = a.db.where(table, "parentId", Db.id(a.db.get(m.get(Db.idKey(table)))));
            java.util.Collections.reverse(replies);
            m.put("list", a.toJson(a.outAll(replies)));
        }
        return out;
    }

    private static List<Map<String, String>> users(Api a, List<String> ids) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : ids) {
            Map<String, String> u = a.db.find("user", "userId", id);
            if (u != null) rows.add(u);
        }
        List<Map<String, String>> out = a.outAll(a.page(a.filter(rows)));
        for (Map<String, String> m : out) {
            List<Map<String, String>> latest = a.db.where("dynamic", "userId", m.get("userId"));
            m.put("dynamicVoList", a.toJson(a.outAll(latest.subList(0, Math.min(3, latest.size())))));
            m.remove("userPhone");
        }
        return out;
    }

    private static boolean schoolmate(Api a, String userId) {
        Map<String, String> me = a.db.find("user", "userId", a.uid()), other = a.db.find("user", "userId", userId);
        return me != null && other != null && !userId.equals(a.uid()) && !empty(me.get("schoolId")) && me.get("schoolId").equals(other.get("schoolId"));
    }

    /** The records the caller collected or visited, within the app's category of the type. */
    private static List<Map<String, String>> contents(Api a, String table, String key, String type) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> x : a.db.where(table, "userId", a.uid())) {
            Map<String, String> r = a.db.get(x.get(key));
            if (r == null) continue;
            String t = String.valueOf(r.get("_t"));
            boolean match = t.equals("dynamic") ? category(r.get("smdType")).equals(type) || type.equals(r.get("smdType")) : t.equals(contentTable(type));
            if (empty(type) || match) rows.add(r);
        }
        return a.outAll(a.page(rows));
    }

    private static List<Map<String, String>> notes(Api a, String alias, String... kinds) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> n : a.db.where("notification", "receiverId", a.uid()))
            if (Arrays.asList(kinds).contains(n.get("kind")) && (a.param("isRead").isEmpty() || a.param("isRead").equals(n.get("isRead")))) rows.add(n);
        List<Map<String, String>> out = a.outAll(a.page(rows));
        for (Map<String, String> m : out) {
            m.put(alias, m.get("snId"));
            m.put("createTime1", m.get("createTime"));
            Map<String, String> on = a.db.get(m.get("objId"));
            Map<String, String> comment = a.db.get(m.get("commentId"));
            m.put("isDelete", !empty(m.get("commentId")) && comment == null || !empty(m.get("objId")) && on == null ? "1" : "0");
            if (comment != null) {
                m.put("isPraise", a.db.has("praise", m.get("commentId"), a.uid()) ? "1" : "0");
                m.put("praiseCount", String.valueOf(a.db.count("praise", m.get("commentId"))));
            }
        }
        return out;
    }

    private static Map<String, String> community(Api a) {
        Map<String, String> c = a.db.get(a.param("scId"));
        if (c == null || !"community".equals(c.get("_t"))) c = a.db.find("community", "scNumber", a.param("scNumber"));
        if (c == null) throw new Api.Fail("社群不存在");
        return c;
    }

    /** 1 owner, 2 manager, 3 member, 4 not a member. */
    static int role(Api a, String scNumber, String userId) {
        List<Map<String, String>> m = a.db.where("member", "scNumber", String.valueOf(scNumber), "userId", userId);
        return m.isEmpty() ? 4 : (int) Api.num(m.get(0).get("role"));
    }

    private static void setRole(Api a, Map<String, String> c, String ids, String role) {
        for (String id : ids.split(","))
            for (Map<String, String> m : a.db.where("member", "scNumber", c.get("scNumber"), "userId", id)) if (!"1".equals(m.get("role"))) m.put("role", role);
    }

    /** Sorted by the given count field, most first, one page. */
    private static List<Map<String, String>> hot(Api a, List<Map<String, String>> rows, String field) {
        rows.sort((x, y) -> (int) (Api.num(y.get(field)) - Api.num(x.get(field))));
        return a.page(rows);
    }

    /** Creates one order of a product for the caller under an order header. */
    private static Map<String, String> order(Api a, String productId, String count, String header, Map<String, String> extra) {
        Map<String, String> product = a.byIdOf(null, productId);
        int n = Math.max(1, (int) Api.num(count));
        long price = (long) Api.num(product.get("price"));
        Map<String, String> o = map("orderHeaderId", header, "orderHeaderNo", "NO" + header, "userId", a.uid(), "productId", productId,
                "buyCount", String.valueOf(n), "price", String.valueOf(price), "applyPrice", String.valueOf((long) Api.num(product.get("applyPrice"))),
                "money", String.valueOf(price * n), "payMoney", String.valueOf(price * n), "status", "0", "payStatus", "0");
        for (String k : new String[]{"organId", "organName", "shopId", "shopName", "counselorId", "sportUserId", "spRealName", "productType", "title", "logo"})
            if (!empty(product.get(k))) o.put(k, product.get(k));
        for (String k : new String[]{"linkName", "linkPhone", "productActivityId", "spasId", "buyType", "createUserId"})
            if (!empty(extra.get(k))) o.put(k, extra.get(k));
        o.putIfAbsent("shopName", String.valueOf(product.getOrDefault("organName", "")));
        o.put("productTitle", String.valueOf(product.getOrDefault("title", "")));
        return a.db.insert("order", o);
    }

    /** The caller's orders the call names by orderIds, orderId or orderHeaderId. */
    private static List<Map<String, String>> orders(Api a) {
        List<Map<String, String>> rows = new ArrayList<>();
        String ids = a.any("orderIds", "orderId");
        if (!ids.isEmpty()) for (String id : ids.split(",")) rows.add(a.byIdOf("order", id));
        else rows.addAll(a.db.where("order", "orderHeaderId", a.param("orderHeaderId")));
        if (rows.isEmpty()) throw new Api.Fail("订单不存在");
        return rows;
    }

    private static long balance(Api a) {
        long sum = 0;
        for (Map<String, String> m : a.db.where("userMoney", "userId", a.uid())) sum += (long) Api.num(m.get("money"));
        return sum;
    }
}
