/*
 * Joined views and relations of the backend stand-in: feeds, comment trees, follows, collects,
 * footprints, communities, daybooks, orders, cart, notifications and the wallet. route returns
 * null for a call the generic verb rules of Api handle.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Api.keep;
import static server.Api.num;
import static server.Api.str;
import static server.Db.empty;
import static server.Db.map;

final class Views {

    private Views() {
    }

    /** The app's content category of a dynamic type: 1 posts, 2 diaries, 3 long graphics. */
    static String category(String smdType) {
        return "4".equals(smdType) ? "2" : "5".equals(smdType) || "6".equals(smdType) ? "3" : "1";
    }

    static Object route(Api a, String ctrl, String verb) {
        Db db = a.db;
        String uid = a.uid;
        switch (ctrl + "/" + verb) {
            // ---------------------------------------------------------- dynamics
            case "MyDynamic/saveMyDynamic": case "MyDynamic/addMyDynamicByImgTag": case "MyDynamic/addMyDynamicByVideo":
            case "MyDynamic/saveLongGraphic": case "Diary/saveMyDiary":
                return a.out(addDynamic(a, ctrl.equals("Diary")));
            case "MyDynamic/findDynamicImgRelationBySmdId":
                return a.list(a.byId("dynamic", "smdId").get("imgTagJson"));
            case "MyDynamic/findDynamicCommentsBySmdId": return tree(a, "dcomment", "smdId", a.p("smdId"));
            case "TreeHoleComments/findCommentsById": return tree(a, "thcomment", "thId", a.p("id"));
            case "FleaMarketComments/findCommentsById": return tree(a, "fcomment", "sfmId", a.p("id"));
            case "FleaMarket/findList": // the items on sale (a sold one has idleStatus 0); one taken down (status 2) leaves the lists
                a.p.put("idleStatus", "1");
                return a.show(keep(a.filter(db.t("flea")), r -> !"2".equals(r.get("status"))));
            case "Dynamic/findDynamicRecommend": case "Dynamic/searchDynamic":
                return map("dynamicVos", a.json(byCategory(a, dynamics(a), null)), "ssTopic", "");
            case "MyDynamic/search":
                return map("myDynamicVos", a.json(byCategory(a, dynamics(a), null)));
            case "MyDynamic/dynamicHome": case "Diary/findAllCaseList": case "Diary/findAllDiaryList":
                return byCategory(a, dynamics(a), ctrl.equals("Diary") ? "2" : null);
            case "Diary/findCaseListByFilter": {
                // caseType names which of the diary's ids "id" is (1 organ, 2 counsellor, 3 sport user, 4 product); it and commentsType are no fields.
                int caseType = (int) num(a.p.remove("caseType"));
                a.p.remove("commentsType");
                if (caseType > 0) a.p.put(new String[]{"organId", "counselorId", "sportUserId", "productId"}[caseType - 1], a.p.remove("id"));
                List<Map<String, String>> rows = byCategory(a, dynamics(a), "2");
                return map("filterDiary", "全部(" + rows.size() + ")", "resultList", a.json(rows));
            }
            case "Dynamic/findDynamicVideoRecommend": {
                Map<String, String> start = db.get(a.p.remove("smdId"));
                return a.show(keep(dynamics(a), d -> !empty(d.get("smdVideo")) && d != start));
            }
            case "Dynamic/findFocusUserDynamic":
                return a.show(keep(dynamics(a), d -> db.has("focus", d.get("userId"), uid)));
            case "Dynamic/schoolfellowDynamicRecommend":
                return a.show(keep(dynamics(a), d -> schoolmate(a, d.get("userId"))));
            case "Dynamic/findDynamicListByTopicId": {
                Map<String, String> topic = db.get(a.p("topicId"));
                String title = topic != null ? topic.get("topicTitle") : a.p("topicTitle");
                return a.show(keep(db.t("dynamic"), d -> topics(d).contains(title)));
            }
            case "MyDynamic/hotDynamicContent": case "MyDynamic/hotDynamicHome": {
                List<Map<String, String>> rows = a.page(sorted(a.outAll(dynamics(a)), "praiseCount"));
                return verb.equals("hotDynamicHome") ? map("hotList", a.json(rows)) : rows;
            }
            case "MyDynamic/personalHomepage": {
                Map<String, String> u = Accounts.user(a, a.first("toUserId", "userId"));
                if ("0".equals(a.p("pageSize"))) return map("userVo", a.json(Accounts.counts(a, u)));
                String type = a.p("type");
                return a.show(keep(a.filter(db.where("dynamic", "userId", u.get("userId"))), d -> type.matches("0?") || category(d.get("smdType")).equals(type)));
            }
            case "MyDynamic/searchAll": {
                a.p.put("pageSize", "10");
                return map("topicList", a.json(a.show(a.filter(db.t("topic")))), "friendList", a.json(a.show(a.filter(db.t("user")))),
                        "productList", a.json(a.show(a.filter(db.t("product")))));
            }
            case "MyDynamic/findTopicBySearchName":
                return a.show(a.filter(db.t("topic")));
            case "Topic/findTopicByMore": {
                List<Map<String, String>> hot = sorted(a.outAll(db.t("topic")), "topicJoin");
                return map("hotTopicList", a.json(hot.subList(0, Math.min(10, hot.size()))), "topicList", a.json(a.show(a.filter(db.t("topic")))));
            }
            case "Dynamic/focusTopic": case "Dynamic/cancelFocusTopic": {
                Map<String, String> topic = a.byId("topic", "topicId");
                db.set("topic", Db.id(topic), uid, verb.equals("focusTopic"));
                return a.out(topic);
            }
            case "MyDynamicNone/saveMyDynamicNone": case "FleaMarket/saveNone": case "TreeHole/saveNone":
                db.set("none", a.first("smdId", "sfmId", "thId", "id"), uid, true);
                return "屏蔽成功";
            // ---------------------------------------------------------- users and relations
            case "FocusFan/saveFocusFan": case "FocusFan/cancelFocusFan": {
                String target = Accounts.user(a, a.p("ffUserId")).get("userId");
                boolean on = verb.equals("saveFocusFan");
                if (target.equals(uid)) throw new Api.Fail("不能关注自己");
                if (!db.set("focus", target, uid, on)) throw new Api.Fail(on ? "您已关注该用户" : "您已取消关注");
                if (on) a.notify("focus", target, null, "0", "关注了你", null, null);
                return map("isFocus", on ? "1" : "0", "fansCount", str(db.targets("focus", target, true).size()));
            }
            case "FocusFan/findMySelfFanUserByUserId": case "FocusFan/findOtherFanUserByUserId":
                return users(a, db.targets("focus", a.first("toUserId", "userId"), true));
            case "FocusFan/findMySelfFocusUserByUserId": case "FocusFan/findOtherFocusUserByUserId":
                return users(a, db.targets("focus", a.first("toUserId", "userId"), false));
            case "Friend/findFriendByUserId": case "Friend/findFriendMore": {
                String who = a.first("toUserId", "userId");
                List<String> ids = new ArrayList<>();
                for (String f : db.targets("focus", who, false)) if (db.has("focus", who, f)) ids.add(f);
                return users(a, ids);
            }
            case "Friend/recommendFriend": case "Dynamic/findNoFocusUserDynamicRecommend": case "Dynamic/schoolfellowRecommend":
            case "Dynamic/schoolfellowMoreDynamic": case "Dynamic/searchUser": case "Ocean/getUserList": {
                boolean school = verb.startsWith("schoolfellow"), all = verb.equals("searchUser") || ctrl.equals("Ocean");
                List<String> ids = new ArrayList<>();
                for (Map<String, String> u : db.t("user")) {
                    String id = u.get("userId");
                    if (!id.equals(uid) && (all || !db.has("focus", id, uid)) && (!school || schoolmate(a, id))) ids.add(id);
                }
                return users(a, ids);
            }
            case "Collect/collect": {
                Map<String, String> on = a.byId(null, "collectContentId");
                String id = Db.id(on);
                boolean now = !db.has("collect", id, uid);
                db.set("collect", id, uid, now);
                for (Map<String, String> c : db.where("collect", "collectContentId", id, "userId", uid)) db.remove(c);
                if (now) db.insert("collect", map("collectContentId", id, "collectType", a.p("collectType"), "userId", uid));
                if (now) a.notify("collect", on.get("userId"), on, "1", "收藏了你的内容", null, null);
                return map("isCollect", now ? "1" : "0", "collectCount", str(db.count("collect", id)));
            }
            case "Collect/getCollectByType": return contents(a, "collect", "collectContentId", a.p("collectType"));
            case "Footprint/selectFootprintByType": return contents(a, "footprint", "smdId", a.p("footprintType"));
            case "Footprint/saveFootprint":
                for (Map<String, String> f : db.where("footprint", "smdId", a.p("smdId"), "userId", uid)) db.remove(f);
                db.insert("footprint", map("smdId", a.p("smdId"), "footprintType", a.p("footprintType"), "userId", uid));
                return "保存成功";
            // ---------------------------------------------------------- communities
            case "Community/createCommunity": {
                if (a.p("scName").isEmpty()) throw new Api.Fail("请输入社群名称");
                Map<String, String> c = a.add("community"), type = db.find("communityType", "stId", c.get("scType"));
                c.putAll(map("scNumber", Db.id(c), "scTypeName", type == null ? "" : type.get("stName")));
                db.insert("member", map("scId", Db.id(c), "scNumber", c.get("scNumber"), "userId", uid, "role", "1"));
                return a.out(c);
            }
            case "Community/findDetailCommunity": case "Community/findDetailCommunityItemByScNumber": {
                Map<String, String> c = community(a), r = a.out(c);
                r.put("communityVo", a.json(a.out(c)));
                String[] roles = {"roleItemGroupOwner", "1", "roleItemManager", "2", "roleItemMembers", "3"};
                for (int i = 0; i < roles.length; i += 2) {
                    List<Map<String, String>> m = a.outAll(db.where("member", "scNumber", c.get("scNumber"), "role", roles[i + 1]));
                    r.put(roles[i], a.json(m));
                    r.put(roles[i] + "Count", str(m.size()));
                }
                return r;
            }
            case "Community/lookMyCommunity": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> m : db.where("member", "userId", a.first("toUserId", "userId"))) rows.add(db.get(m.get("scId")));
                return a.show(rows);
            }
            case "Community/searchCommunity": case "Community/searchHotCommunity":
                // type 1 is the user's school: communities whose owner is a schoolmate.
                return a.page(sorted(a.outAll(keep(a.filter(db.t("community")), c -> !"1".equals(a.p("type")) || schoolmate(a, c.get("userId")))), "totalCount"));
            case "Community/firstPage": {
                List<Map<String, String>> all = a.page(sorted(a.outAll(db.t("community")), "totalCount"));
                return map("bannerList", a.json(a.outAll(db.where("banner", "bannerType", "community"))), "allHotCommunity", a.json(all),
                        "schoolHotCommunity", a.json(keep(all, c -> schoolmate(a, c.get("userId")))), "activityHot", a.json(a.outAll(db.t("communityActivity"))));
            }
            case "CommunityActivity/createCommunityActivity": case "CommunityActivity/updateCommunityActivity": {
                // The add and update screens send the times as text; the screens read them as milliseconds.
                for (String k : new String[]{"beginTime", "endTime"}) if (!a.p(k).isEmpty()) a.p.put(k, millis(a.p(k)));
                Map<String, String> c = community(a), r = verb.startsWith("create") ? a.add("communityActivity") : a.update("communityActivity");
                r.putAll(map("scId", Db.id(c), "scaStatus", "2", "createUserId", r.get("userId")));
                return a.out(r);
            }
            case "CommunityActivity/findActivityByScNumber": case "CommunityActivity/searchHotCommunityActivity":
                if ("0".equals(a.p("scaStatus"))) a.p.remove("scaStatus");
                return a.show(a.filter(db.t("communityActivity")));
            case "CommunityApply/applyJoinCommunity": {
                Map<String, String> c = community(a);
                if (role(a, c.get("scNumber"), uid) < 4) throw new Api.Fail("您已是社群成员");
                if (!db.where("communityApply", "scNumber", c.get("scNumber"), "userId", uid, "applyStatus", "0").isEmpty()) throw new Api.Fail("您已申请，请等待审核");
                Map<String, String> r = a.add("communityApply");
                r.putAll(map("applyId", Db.id(r), "scId", Db.id(c), "applyStatus", "0", "isRead", "0", "applyTime", r.get("createTime")));
                return a.out(r);
            }
            case "CommunityApply/findCommunityApply":
                return a.show(keep(db.t("communityApply"), r -> uid.equals(r.get("userId")) || role(a, r.get("scNumber"), uid) < 3));
            case "CommunityMessage/setRead": case "Message/clearCountMessageByType": case "Notification/setRead": case "PushMessage/setRead":
            case "MsgAt/setRead": case "MsgDynamic/setRead": case "MsgZan/setRead":
                for (String id : a.first("ids", "snIds", "pushMessageIds", "msgAtIds", "msgDynamicIds", "msgZanIds", "smId").split(",")) {
                    Map<String, String> r = db.get(id);
                    if (r != null) r.put("isRead", "1");
                    db.set("read", id, uid, true);
                }
                return "操作成功";
            case "CommunityItem/addManager": {
                Map<String, String> c = community(a);
                if (role(a, c.get("scNumber"), uid) != 1) throw new Api.Fail("只有群主可以设置管理员");
                setRole(a, c, a.p("newUserIds"), "2");
                setRole(a, c, a.p("removeUserIds"), "3");
                return "设置成功";
            }
            case "CommunityItem/delMember": {
                Map<String, String> c = community(a);
                if (role(a, c.get("scNumber"), uid) > 2) throw new Api.Fail("无权操作");
                setRole(a, c, a.p("userIds"), null);
                return "删除成功";
            }
            case "CommunityItem/exitMemberByMySelf": case "CommunityItem/exit": {
                Map<String, String> c = community(a);
                boolean owner = role(a, c.get("scNumber"), uid) == 1;
                for (String t : owner ? new String[]{"member", "communityActivity", "communityApply"} : new String[]{"member"})
                    for (Map<String, String> m : db.where(t, "scNumber", c.get("scNumber"))) if (owner || uid.equals(m.get("userId"))) db.remove(m);
                if (owner) db.remove(c);
                return "退出成功";
            }
            // ---------------------------------------------------------- daybooks and diaries
            case "Daybook/updateDaybook": {
                Map<String, String> d = db.get(a.p("daybookId"));
                if (d == null) return a.out(a.add("daybook"));
                if (num(d.get("updateCount")) > 0) throw new Api.Fail("您已无法修改");
                a.update("daybook").put("updateCount", "1");
                return a.out(d);
            }
            case "Daybook/deleteDaybook": {
                Map<String, String> d = a.byId("daybook", "daybookId");
                if (!uid.equals(d.get("userId"))) throw new Api.Fail("无权操作");
                for (Map<String, String> diary : db.where("dynamic", "daybookId", Db.id(d))) db.remove(diary);
                db.remove(d);
                return "删除成功";
            }
            case "Daybook/selectDaybookByUserId":
                return map("daybookList", a.json(a.show(db.where("daybook", "userId", uid))));
            case "Daybook/selectDaybookByDaybookId": {
                Map<String, String> d = a.out(a.byId("daybook", "daybookId")), r = new LinkedHashMap<>(d);
                r.put("daybookVo", a.json(d));
                return r;
            }
            case "Diary/selectDiaryByDaybookId": case "Diary/selectDiaryByDaybookIdAndMonth": {
                // The date names a day (yyyy-MM-dd) or a month (yyyy-M, unpadded from the calendar).
                String date = a.p("date"), pattern = date.length() > 7 ? "yyyy-MM-dd" : "yyyy-M";
                List<Map<String, String>> rows = keep(a.filter(db.where("dynamic", "daybookId", a.p("daybookId"))), d ->
                        (date.isEmpty() || new SimpleDateFormat(pattern).format(new Date(Long.parseLong(d.get("createTime")))).equals(date))
                                && !("true".equals(a.p("videoFlag")) && empty(d.get("smdVideo"))));
                if ("1".equals(a.p("asc"))) Collections.reverse(rows);
                return verb.endsWith("Month") ? a.outAll(rows) : a.show(rows);
            }
            // ---------------------------------------------------------- reviews of orders
            case "ObjectComments/commentsOrganOrder": case "ObjectComments/commentsSportUserOrder": {
                Map<String, String> o = a.byId("order", "orderId"), r = a.add("ocomment");
                for (String k : new String[]{"productId", "organId", "sportUserId", "counselorId", "productTitle", "organName"}) if (!empty(o.get(k))) r.put(k, o.get(k));
                o.put("status", "4");
                return a.out(r);
            }
            case "ObjectComments/findComments": {
                String id = a.p("id");
                List<Map<String, String>> all = keep(db.t("ocomment"), r -> empty(r.get("parentId")) && (id.isEmpty() || about(r, id)));
                // The keyword filters shown above the reviews come with the page.
                return map("filterComment", "全部(" + all.size() + ")", "totalSize", str(all.size()), "resultList", a.json(a.show(all)));
            }
            case "ObjectComments/findCommentsByOrderId":
                for (Map<String, String> r : db.where("ocomment", "orderId", a.p("orderId"))) if (empty(r.get("parentId"))) return a.out(r);
                throw new Api.Fail("该订单还没有评价");
            case "ObjectComments/findObjectCommentsBySocId": {
                Map<String, String> r = a.out(a.byId("ocomment", "socId"));
                List<Map<String, String>> replies = db.where("ocomment", "parentId", a.p("socId")), out = a.show(replies);
                for (Map<String, String> m : out) m.put("list", "[]");
                r.put("replyCount", str(replies.size()));
                return map("myDynamicCommentsVo", a.json(r), "discussCommentsList", a.json(out));
            }
            // ---------------------------------------------------------- orders and cart
            case "Order/submitOrder":
                return a.out(order(a, a.p("productId"), a.p("buyCount"), db.nextId(), a.p));
            case "Order/submitOrderList": {
                String header = db.nextId();
                List<Map<String, String>> rows = new ArrayList<>();
                for (String id : a.p("shoppingCartIds").split(",")) {
                    Map<String, String> cart = a.byIdOf("cart", id);
                    rows.add(a.out(order(a, cart.get("productId"), cart.get("buyCount"), header, cart)));
                    db.remove(cart);
                }
                return rows;
            }
            case "Order/sumOrderMoney": case "Order/createPayOrderList": {
                List<Map<String, String>> orders = orders(a);
                long sum = 0;
                for (Map<String, String> o : orders) sum += due(o);
                Map<String, String> o = orders.get(0), r = map("orderHeaderId", o.get("orderHeaderId"), "orderHeaderNo", o.get("orderHeaderNo"),
                        "orderId", o.get("orderId"), "organName", o.get("organName"), "productTitle", o.get("productTitle"), "payMoney", str(sum), "payStatus", o.get("payStatus"));
                if (verb.equals("createPayOrderList")) {
                    r.put("payNo", db.nextId());
                    for (Map<String, String> each : orders) each.put("payNo", r.get("payNo"));
                    r.put("orderString", "out_trade_no=" + r.get("payNo") + "&total_amount=" + sum + "&pay_type=" + a.p("payType"));
                }
                return r;
            }
            case "Order/aliPayNotify": // the payment service's notice that the trade out_trade_no is paid
                for (Map<String, String> o : db.where("order", "payNo", a.p("out_trade_no"))) {
                    boolean deposit = depositDue(o);
                    o.put("payMoney", str((long) num(o.get("payMoney")) + due(o)));
                    o.putAll(deposit ? map("payStatus", "3", "status", "1") : map("payStatus", "1", "status", "2"));
                }
                return "success";
            case "Order/cancelOrder": case "Order/orderFinishService": case "Order/orderApplyRefund":
                for (Map<String, String> o : orders(a)) {
                    if (!uid.equals(o.get("userId"))) throw new Api.Fail("无权操作");
                    o.put("status", verb.equals("cancelOrder") ? "5" : verb.equals("orderFinishService") ? "3" : "6");
                    if (verb.equals("orderApplyRefund")) o.putAll(map("refundReason", a.p("refundReason"), "refundImgs", a.p("refundImgs")));
                }
                return "操作成功";
            case "Order/orderComplain": {
                Map<String, String> c = a.add("complain"), o = db.get(c.get("orderId"));
                if (o != null) for (String k : new String[]{"productTitle", "productLogo", "organName", "sportUserId", "price"}) c.putIfAbsent(k, str(o.getOrDefault(k, "")));
                if (o != null) c.putIfAbsent("orderMoney", str(o.getOrDefault("money", "0")));
                if (o != null) c.putIfAbsent("orderCount", str(o.getOrDefault("buyCount", "1")));
                if (o != null) o.putAll(map("complainStatus", "1", "ocId", Db.id(c)));
                c.put("complainConsultList", a.json(Arrays.asList(map("description", c.get("description"), "imgs", c.get("imgs"), "createTime", c.get("createTime")))));
                return a.out(c);
            }
            case "Order/orderGoOnComplain": case "Order/orderCancelComplain": case "Order/orderFinishComplain": {
                Map<String, String> c = a.byId("complain", "ocId"), o = db.get(c.get("orderId"));
                if (!uid.equals(c.get("userId"))) throw new Api.Fail("无权操作");
                List<Map<String, String>> consult = a.list(c.get("complainConsultList"));
                if (verb.equals("orderGoOnComplain")) consult.add(map("description", a.p("description"), "imgs", a.p("imgs"), "createTime", str(System.currentTimeMillis())));
                c.put("status", verb.equals("orderGoOnComplain") ? "2" : verb.equals("orderFinishComplain") ? "3" : "4");
                c.put("complainConsultList", a.json(consult));
                if (o != null) o.put("complainStatus", c.get("status").equals("4") ? "0" : c.get("status"));
                return a.out(c);
            }
            case "Order/findOrderComplainList":
                return a.show(db.where("complain", "userId", uid));
            case "ShoppingCart/addShoppingCart": {
                List<Map<String, String>> same = db.where("cart", "userId", uid, "productId", a.p("productId"));
                if (db.get(a.p("shoppingCartId")) == null && same.isEmpty()) return a.out(a.add("cart"));
                if (db.get(a.p("shoppingCartId")) == null) a.p.put("shoppingCartId", Db.id(same.get(0)));
                return a.out(a.update("cart"));
            }
            case "ShoppingCart/getByProductIdAndUserId": {
                List<Map<String, String>> same = db.where("cart", "userId", uid, "productId", a.p("productId"));
                return same.isEmpty() ? map("shoppingCartId", "") : a.out(same.get(0));
            }
            case "ShoppingCart/getShoppingCartCount":
                return str(db.where("cart", "userId", uid).size());
            case "ShoppingCart/delShoppingCartByShoppingCartId": case "ShoppingCart/moveCollect":
                for (String id : a.p("shoppingCartIds").split(",")) {
                    Map<String, String> cart = a.byIdOf("cart", id);
                    if (!uid.equals(cart.get("userId"))) throw new Api.Fail("无权操作");
                    if (verb.equals("moveCollect") && db.set("collect", cart.get("productId"), uid, true))
                        db.insert("collect", map("collectContentId", cart.get("productId"), "collectType", "7", "userId", uid));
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
            case "PushMessage/findPushMsg": case "PushMessage/findSysMsg": case "Message/findMessageByType": {
                String kind = ctrl.equals("Message") ? "" : verb.equals("findSysMsg") ? "sys" : "push";
                List<Map<String, String>> rows = keep(a.filter(db.t(ctrl.equals("Message") ? "message" : "pushMessage")), m ->
                        (empty(m.get("receiverId")) || uid.equals(m.get("receiverId"))) && (kind.isEmpty() || empty(m.get("msgType")) || kind.equals(m.get("msgType"))));
                // The notices also hold (smSonType 1) the join requests to the communities the caller runs and the answers to the caller's own.
                if (ctrl.equals("Message")) rows.addAll(keep(db.t("communityApply"), r -> role(a, r.get("scNumber"), uid) < 3 || uid.equals(r.get("userId")) && !"0".equals(r.get("applyStatus"))));
                rows.sort((x, y) -> Double.compare(num(y.get("createTime")), num(x.get("createTime"))));
                List<Map<String, String>> out = a.show(rows);
                for (Map<String, String> m : out) {
                    m.put("smTime", m.get("createTime"));
                    if (m.containsKey("applyId")) m.putAll(map("smId", m.get("applyId"), "smSonType", "1", "inviteUserId", m.get("userId"), "smStatus", "0"));
                    m.put("smStatus", db.has("read", m.get("smId"), uid) || "1".equals(m.get("smStatus")) ? "1" : "0");
                }
                return out;
            }
            // ---------------------------------------------------------- wallet, labels, settings
            case "UserMoney/findUserMoneyList":
                return a.show(keep(db.where("userMoney", "userId", uid), m -> a.p("type").isEmpty() || a.p("type").equals(m.get("type"))));
            case "UserMoney/getMyMoneyInfo":
                return map("balance", str(balance(a)));
            case "UserCash/getMyCashInfo": {
                List<Map<String, String>> acc = db.where("cashAccount", "userId", uid);
                Map<String, String> r = acc.isEmpty() ? map("account", "", "realName", "", "type", "") : a.out(acc.get(0));
                r.put("balance", str(balance(a)));
                return r;
            }
            case "UserCash/submitCash": {
                long money = Math.round(num(a.p("money")) * 100); // typed in yuan, kept in fen
                if (money <= 0) throw new Api.Fail("请输入提现金额");
                if (money > balance(a)) throw new Api.Fail("余额不足");
                Map<String, String> r = a.add("userCash");
                db.insert("userMoney", map("userId", uid, "money", str(money), "type", "0", "status", "0", "desc", "提现"));
                return a.out(r);
            }
            case "UserCashAccount/saveOrUpdate": {
                List<Map<String, String>> acc = db.where("cashAccount", "userId", uid);
                if (acc.isEmpty()) return a.out(a.add("cashAccount"));
                a.p.put("ucaId", Db.id(acc.get(0)));
                return a.out(a.update("cashAccount"));
            }
            case "StudentAuth/submitAuth": case "OfficialCertificationLabel/applyPersonOfficialLabel": case "OfficialCertificationLabel/applyBusinessOfficialLabel": {
                if (verb.equals("applyBusinessOfficialLabel")) a.checkCode(a.p("vcId"), a.p("phone"), a.p("codeNum"));
                Map<String, String> r = a.add(ctrl.equals("StudentAuth") ? "studentAuth" : "officialLabel");
                r.putAll(map(ctrl.equals("StudentAuth") ? "status" : "certificationStatus", "0", "typeFlag", verb.contains("Business") ? "2" : "1"));
                return a.out(r);
            }
            case "OfficialCertificationLabel/resubmitPersonOfficialLabel": case "OfficialCertificationLabel/resubmitBusinessOfficialLabel":
            case "OfficialCertificationLabel/findCurrentRecord": case "StudentAuth/getByUserId": {
                List<Map<String, String>> own = db.where(ctrl.equals("StudentAuth") ? "studentAuth" : "officialLabel", "userId", uid);
                if (own.isEmpty() && verb.startsWith("resubmit")) throw new Api.Fail("没有可重新提交的申请");
                if (own.isEmpty()) return map("status", "", "reason", "", "certificationStatus", "");
                if (verb.startsWith("resubmit")) a.p.put("oclId", Db.id(own.get(0)));
                if (verb.startsWith("resubmit")) a.update("officialLabel").put("certificationStatus", "0");
                return a.out(own.get(0));
            }
            case "Set/findSet":
                return db.t("set").isEmpty() ? map() : a.out(db.t("set").get(0));
            case "Banner/findLoginAdvImg": {
                List<Map<String, String>> rows = a.filter(db.t("banner"));
                if (rows.isEmpty()) throw new Api.Fail("暂无广告");
                return a.out(rows.get(0));
            }
            case "Type/findHotSearchType": case "Article/findSearchHotLabel": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Map<String, String> s : db.t("search")) counts.merge(s.get("labelName"), 1, Integer::sum);
                List<Map<String, String>> rows = a.outAll(db.t("hotSearchType")), terms = new ArrayList<>();
                for (Map.Entry<String, Integer> e : counts.entrySet()) terms.add(map("stName", e.getKey(), "labelName", e.getKey(), "searchCount", str(e.getValue())));
                rows.addAll(sorted(terms, "searchCount"));
                return a.page(rows);
            }
            case "UserSignService/selectUserSignServices":
                return a.out(a.byId("userSign", "signId"));
            case "ProductActivity/selectHotProductActivity":
                return a.show(keep(db.t("productActivity"), r -> !Db.id(r).equals(a.p("productActivityId"))));
            case "Product/getProductList":
                // productType names whose id "id" is (1 an organisation's, 2 a counsellor's, 3 a sport user's), not a product field.
                a.p.remove("productType");
                return null;
            case "Product/updateAskCount": {
                Map<String, String> r = a.byId(null, "id");
                r.put("askCount", str((long) num(r.get("askCount")) + 1));
                return "操作成功";
            }
        }
        return null;
    }

    /** Extra fields of a record as the app reads them, by table. */
    static Map<String, String> extra(Api a, String t, Map<String, String> r, Map<String, String> m) {
        Db db = a.db;
        String id = Db.id(r);
        if (t.matches("product|organ|counselor|sportUser")) { // their reviews are made on orders and name them by their own ids
            m.put("commentsCount", str(keep(db.t("ocomment"), c -> empty(c.get("parentId")) && about(c, id)).size()));
            m.put("commentCount", m.get("commentsCount"));
        }
        if (t.equals("dynamic")) {
            List<Map<String, String>> comments = keep(db.where("dcomment", "smdId", id), c -> empty(c.get("parentId")));
            m.put("commentList", a.json(a.outAll(comments.subList(Math.max(0, comments.size() - 3), comments.size()))));
            m.put("jointTitle", !empty(r.get("title")) ? r.get("title") : !empty(r.get("diaryTitle")) ? r.get("diaryTitle") : str(r.getOrDefault("smdContent", "")));
            List<Map<String, String>> tags = a.list(r.get("imgTagJson")), rel = new ArrayList<>();
            for (Map<String, String> img : a.list(r.get("smdImgsJson"))) {
                img.put("tagRelationList", a.json(keep(tags, tag -> str(tag.get("imgUrl")).equals(img.get("imgUrl")))));
                rel.add(img);
            }
            m.put("dynamicImgRelations", a.json(rel));
            m.put("tagRelationList", a.json(tags));
            Map<String, String> daybook = db.get(r.get("daybookId"));
            if (daybook != null) m.put("studyAbroadTime", abroad(daybook));
        } else if (t.equals("topic")) {
            m.put("topicJoin", str(keep(db.t("dynamic"), d -> topics(d).contains(r.get("topicTitle"))).size()));
            m.put("topicCount", m.get("topicJoin"));
            m.putIfAbsent("topicImg", str(r.getOrDefault("icon", "")));
            m.put("isFocus", db.has("topic", id, a.uid) ? "1" : "0");
        } else if (t.equals("community")) {
            int role = role(a, r.get("scNumber"), a.uid);
            m.put("totalCount", str(db.where("member", "scNumber", r.get("scNumber")).size()));
            m.put("itemCount", m.get("totalCount"));
            m.put("isJoin", role < 4 ? "1" : db.where("communityApply", "scNumber", r.get("scNumber"), "userId", a.uid, "applyStatus", "0").isEmpty() ? "0" : "2");
            m.put("roleType", str(role));
        } else if (t.matches("communityActivity|communityApply|member")) {
            Map<String, String> c = db.find("community", "scNumber", r.get("scNumber"));
            if (c != null) for (String k : new String[]{"scId", "scName", "scLogo", "scTypeName"}) m.putIfAbsent(k, str(c.getOrDefault(k, "")));
            if (!empty(r.get("disposeUserNickName"))) m.put("operateUserNickName", r.get("disposeUserNickName"));
            if (t.equals("communityActivity") && num(r.get("endTime")) < System.currentTimeMillis() && !empty(r.get("endTime")))
                m.put("scaStatus", "4");
        } else if (t.equals("flea")) {
            Map<String, String> type = db.find("idleType", "stId", r.get("idleTypeId"));
            if (type != null) m.put("stName", type.get("stName"));
        } else if (t.matches("organ|counselor|sportUser")) {
            List<Map<String, String>> reviews = reviews(a, t, id), products = products(a, id);
            m.put("valStar", str(star(reviews, "")));
            // The means by kind, under the names the models read (counsellors valMajor, organisations and sport users valProfessional).
            for (String[] v : new String[][]{{"valService", "Service"}, {"valMajor", "Major"}, {"valProfessional", "Major"}, {"valPrice", "Price"}}) m.put(v[0], str(star(reviews, v[1])));
            // Up to three of its products, as many as the ranking and the rows show.
            m.put("productVoList", a.json(a.outAll(products.subList(0, Math.min(3, products.size())))));
            if (t.equals("sportUser") && !products.isEmpty()) m.put("lowPrice", lowPrice(products));
            m.putAll(figures(a, t, r, reviews, products));
        } else if (t.equals("ocomment")) {
            // The scores the row shows: those given the counsellor the call names, else the sport user's, else the organisation's.
            int at = a.p("id").isEmpty() ? -1 : Arrays.asList(str(r.get("counselorIds")).split(",")).indexOf(a.p("id"));
            String of = empty(r.get("sportUserService")) ? "organ" : "sportUser";
            String[] scores = {"valService", at >= 0 ? item(r.get("counselorServices"), at) : r.get(of + "Service"),
                    "valMajor", at >= 0 ? item(r.get("counselorMajors"), at) : r.get(of + "Major"), "valPrice", r.get("organPrice")};
            List<String> given = new ArrayList<>();
            for (int i = 0; i < scores.length; i += 2) if (!empty(scores[i + 1])) {
                m.put(scores[i], scores[i + 1]);
                given.add(scores[i + 1]);
            }
            if (!given.isEmpty()) m.put("valStar", str(mean(given))); // the review's own stars: the mean of its scores
        } else if (t.equals("feedback")) {
            m.put("sfTime", r.get("createTime"));
        } else if (t.equals("daybook")) {
            List<Map<String, String>> diaries = db.where("dynamic", "daybookId", id);
            m.putAll(map("diaryCount", str(diaries.size()), "studyAbroadTime", abroad(r)));
            Map<String, String> school = db.find("school", "schoolId", r.get("daybookSchoolId")), area = db.get(r.get("daybookCountryId"));
            if (school != null) m.put("schoolName", school.get("schoolName"));
            if (area != null) m.put("areaName", str(area.getOrDefault("areaName", area.get("name"))));
            m.put("ssMyDynamic", diaries.isEmpty() ? "{}" : a.json(a.out(diaries.get(0))));
        } else if (t.matches("cart|order") && db.get(r.get("productId")) != null) {
            Map<String, String> product = db.get(r.get("productId"));
            for (Map.Entry<String, String> e : product.entrySet()) if (!e.getKey().matches("_.*|userId|create.*")) m.putIfAbsent(e.getKey(), e.getValue());
            m.putIfAbsent("productTitle", str(product.getOrDefault("title", "")));
            m.putIfAbsent("productName", m.get("productTitle"));
            m.putIfAbsent("productPrice", str(product.getOrDefault("price", "0")));
            m.putIfAbsent("productApplyPrice", str(product.getOrDefault("applyPrice", "0")));
            m.putIfAbsent("productLogo", str(product.getOrDefault("logo", "")));
        }
        return m;
    }

    // ---------------------------------------------------------------- helpers

    /** A new dynamic: the diary type and daybook for a diary, and its topics created as they are first named. */
    private static Map<String, String> addDynamic(Api a, boolean diary) {
        Map<String, String> r = a.add("dynamic");
        if (diary) r.put("smdType", "4");
        if (!empty(r.get("siteName"))) r.putIfAbsent("address", r.get("siteName"));
        if (diary && empty(r.get("daybookId"))) {
            List<Map<String, String>> own = a.db.where("daybook", "userId", a.uid);
            r.put("daybookId", Db.id(own.isEmpty() ? a.db.insert("daybook", map("userId", a.uid)) : own.get(0)));
        }
        for (String title : topics(r)) {
            Map<String, String> topic = a.db.find("topic", "topicTitle", title);
            if (topic == null) topic = a.db.insert("topic", map("topicTitle", title, "icon", str(r.getOrDefault("smdMainImg", "")), "userId", a.uid));
            r.putIfAbsent("topicId", Db.id(topic));
        }
        return r;
    }

    /** The daybook's study-abroad date ("date", yyyy-MM-dd) in milliseconds, else its creation time. */
    private static String abroad(Map<String, String> daybook) {
        try {
            return str(new SimpleDateFormat("yyyy-MM-dd").parse(daybook.get("date")).getTime());
        } catch (Exception e) {
            return daybook.get("createTime");
        }
    }

    /** A time the screens send as yyyy-MM-dd HH:mm:ss, in milliseconds. */
    private static String millis(String time) {
        try {
            return str(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
        } catch (Exception e) {
            return time;
        }
    }

    private static List<Map<String, String>> dynamics(Api a) {
        return a.filter(a.db.t("dynamic"));
    }

    private static List<String> topics(Map<String, String> d) {
        List<String> out = new ArrayList<>();
        for (String s : str(d.getOrDefault("topicTitle", "")).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** Dynamics within a content category when given, videos only when asked, on the product/organ/... the call names by id. */
    private static List<Map<String, String>> byCategory(Api a, List<Map<String, String>> rows, String category) {
        String id = a.p("id");
        return a.show(keep(rows, d -> (category == null || category.equals(category(d.get("smdType")))) && !("1".equals(a.p("isVideo")) && empty(d.get("smdVideo")))
                && (id.isEmpty() || id.equals(d.get("productId")) || id.equals(d.get("organId")) || id.equals(d.get("counselorId")) || id.equals(d.get("sportUserId")))));
    }

    /** Top-level comments on a record, newest first, each with its replies as "list". */
    private static List<Map<String, String>> tree(Api a, String table, String parent, String on) {
        List<Map<String, String>> out = a.show(keep(a.db.where(table, parent, on), c -> empty(c.get("parentId"))));
        for (Map<String, String> m : out) {
            List<Map<String, String>> replies = a.db.where(table, "parentId", m.get(Db.idKey(table)));
            Collections.reverse(replies);
            m.put("list", a.json(a.outAll(replies)));
        }
        return out;
    }

    /** User rows with their three latest dynamics. */
    private static List<Map<String, String>> users(Api a, List<String> ids) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : ids) if (a.db.find("user", "userId", id) != null) rows.add(a.db.find("user", "userId", id));
        List<Map<String, String>> out = a.show(a.filter(rows));
        for (Map<String, String> m : out) {
            m.remove("userPhone");
            List<Map<String, String>> latest = a.db.where("dynamic", "userId", m.get("userId"));
            m.put("dynamicVoList", a.json(a.outAll(latest.subList(0, Math.min(3, latest.size())))));
        }
        return out;
    }

    static boolean schoolmate(Api a, String userId) {
        Map<String, String> me = a.db.find("user", "userId", a.uid), other = a.db.find("user", "userId", userId);
        return me != null && other != null && !me.equals(other) && !empty(me.get("schoolId")) && me.get("schoolId").equals(other.get("schoolId"));
    }

    /** The records the caller collected or visited, within the app's category of the type (7-14 name the catalog tables). */
    private static List<Map<String, String>> contents(Api a, String table, String key, String type) {
        String[] tables = {"7", "product", "8", "productActivity", "9", "sportUser", "10", "organ", "11", "counselor", "13", "flea", "14", "treeHole"};
        String want = "dynamic";
        for (int i = 0; i < tables.length; i += 2) if (tables[i].equals(type)) want = tables[i + 1];
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> x : a.db.where(table, "userId", a.uid)) {
            Map<String, String> r = a.db.get(x.get(key));
            if (r != null && (type.isEmpty() || want.equals(r.get("_t")) && (!want.equals("dynamic") || category(r.get("smdType")).equals(type) || type.equals(r.get("smdType")))))
                rows.add(r);
        }
        return a.show(rows);
    }

    /** The caller's notifications of the given kinds, with the app's id alias and the state of the comment they name. */
    private static List<Map<String, String>> notes(Api a, String alias, String... kinds) {
        List<Map<String, String>> out = a.show(keep(a.db.where("notification", "receiverId", a.uid),
                n -> Arrays.asList(kinds).contains(n.get("kind")) && (a.p("isRead").isEmpty() || a.p("isRead").equals(n.get("isRead")))));
        for (Map<String, String> m : out) {
            String comment = m.get("commentId");
            m.putAll(map(alias, m.get("snId"), "createTime1", m.get("createTime"), "isDelete",
                    !empty(comment) && a.db.get(comment) == null || !empty(m.get("objId")) && a.db.get(m.get("objId")) == null ? "1" : "0"));
            if (!empty(comment)) m.putAll(map("isPraise", a.db.has("praise", comment, a.uid) ? "1" : "0", "praiseCount", str(a.db.count("praise", comment))));
            if (!alias.startsWith("msg")) continue;
            // The messages tab's pages name the post and the users their own way; @ rows name the one who wrote the @.
            Map<String, String> on = a.db.get(m.get("objId")), owner = on == null || alias.equals("msgAtId") ? null : a.db.find("user", "userId", on.get("userId"));
            if (on != null) for (String k : new String[]{"smdId", "smdContent", "smdImgs", "smdType"}) m.putIfAbsent(k, str(on.getOrDefault(k, "")));
            String nick = str(m.get("userNickName")), img = str(m.get("userImg"));
            m.putAll(map("commentsUserNickName1", nick, "zanUserNickName", nick, "comments1", str(m.getOrDefault("commentContent", "")), "userId1", m.get("userId"),
                    "userId2", m.get("userId"), "userImg2", img, "smdcId", str(m.getOrDefault("commentId", "")),
                    "dynamicUserNickName", owner == null ? nick : owner.get("userNickName"), "dynamicUserImg", owner == null ? img : str(owner.get("userImg"))));
        }
        return out;
    }

    private static Map<String, String> community(Api a) {
        Map<String, String> c = a.db.get(a.p("scId"));
        if (c == null || !"community".equals(c.get("_t"))) c = a.db.find("community", "scNumber", a.p("scNumber"));
        if (c == null) throw new Api.Fail("社群不存在");
        return c;
    }

    /** 1 owner, 2 manager, 3 member, 4 not a member. */
    static int role(Api a, String scNumber, String userId) {
        List<Map<String, String>> m = a.db.where("member", "scNumber", str(scNumber), "userId", str(userId));
        return m.isEmpty() ? 4 : (int) num(m.get(0).get("role"));
    }

    /** Gives the listed members (not the owner) a role, or removes them with null. */
    private static void setRole(Api a, Map<String, String> c, String ids, String role) {
        for (String id : ids.split(","))
            for (Map<String, String> m : a.db.where("member", "scNumber", c.get("scNumber"), "userId", id)) {
                if ("1".equals(m.get("role"))) continue;
                if (role == null) a.db.remove(m);
                else m.put("role", role);
            }
    }

    /** Sorted by a count field, most first. */
    private static List<Map<String, String>> sorted(List<Map<String, String>> rows, String field) {
        rows.sort((x, y) -> Double.compare(num(y.get(field)), num(x.get(field))));
        return rows;
    }

    /** The scores each review gave an organisation, counsellor or sport user, by their kinds ("organService", ...). */
    private static List<Map<String, String>> reviews(Api a, String t, String id) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : a.db.t("ocomment")) {
            Map<String, String> scores = new LinkedHashMap<>();
            int at = Arrays.asList(str(r.get("counselorIds")).split(",")).indexOf(id);
            if (t.equals("organ") && id.equals(r.get("organId"))) for (String k : new String[]{"organService", "organPrice", "organMajor"}) scores.put(k, r.get(k));
            if (t.equals("sportUser") && id.equals(r.get("sportUserId"))) for (String k : new String[]{"sportUserService", "sportUserMajor"}) scores.put(k, r.get(k));
            if (t.equals("counselor") && at >= 0) for (String k : new String[]{"counselorServices", "counselorMajors"}) scores.put(k, item(r.get(k), at));
            if (!scores.isEmpty()) out.add(scores);
        }
        return out;
    }

    /** The mean of the scores of its reviews, of one kind ("Service", "Major", "Price") or "" all, 0 before any. */
    private static double star(List<Map<String, String>> reviews, String kind) {
        List<String> given = new ArrayList<>();
        for (Map<String, String> scores : reviews)
            for (Map.Entry<String, String> e : scores.entrySet()) if (e.getKey().contains(kind)) given.add(e.getValue());
        return mean(given);
    }

    /** The products an organisation's, counsellor's or sport user's product list returns. */
    static List<Map<String, String>> products(Api a, String id) {
        return keep(a.db.t("product"), p -> Api.of(p, id));
    }

    /** The lowest price of a sport user's services, null without any. */
    static String lowPrice(List<Map<String, String>> products) {
        String low = null;
        for (Map<String, String> p : products) if (low == null || num(p.get("price")) < num(low)) low = str(p.get("price"));
        return low;
    }

    /**
     * The counts and rates the pages of an organisation, counsellor or sport user show, from the diaries and orders
     * that name it by its id, the follows of the user behind it, its products and its reviews' scores; rates in whole percent, 0 with nothing to count.
     */
    private static Map<String, String> figures(Api a, String t, Map<String, String> r, List<Map<String, String>> reviews, List<Map<String, String>> products) {
        Db db = a.db;
        String id = Db.id(r), key = Db.idKey(t);
        List<Map<String, String>> orders = db.where("order", key, id), paid = keep(orders, o -> !"0".equals(o.get("payStatus")));
        Map<String, Integer> buys = new LinkedHashMap<>();
        for (Map<String, String> o : paid) buys.merge(o.get("userId"), 1, Integer::sum);
        int praised = 0, again = 0;
        for (Map<String, String> scores : reviews) if (mean(new ArrayList<>(scores.values())) >= 4) praised++;
        for (int n : buys.values()) if (n > 1) again++;
        double asks = num(r.get("askCount"));
        return map("caseCount", str(keep(db.where("dynamic", key, id), d -> "4".equals(d.get("smdType")) && !a.hidden(d)).size()),
                "fanCount", str(empty(r.get("userId")) ? 0 : db.targets("focus", r.get("userId"), true).size()),
                "productCount", str(products.size()), "counselorCount", str(db.where("counselor", "organId", id).size()),
                "reserveCount", str(orders.size()), "serviceCount", str(paid.size()), "servicePersonCount", str(buys.size()),
                "askRanking", str(1 + keep(db.t(t), x -> num(x.get("askCount")) > asks).size()),
                "ratePraise", percent(praised, reviews.size()),
                "rateComplaint", percent(keep(orders, o -> !"0".equals(o.get("complainStatus"))).size(), orders.size()),
                "rateRepay", percent(again, buys.size()));
    }

    private static String percent(int part, int whole) {
        return str(whole == 0 ? 0 : Math.round(100.0 * part / whole));
    }

    /** The mean of the scores given (empty ones left out) to one decimal, 0 before any. */
    private static double mean(List<String> scores) {
        double sum = 0;
        int n = 0;
        for (String s : scores) if (!empty(s)) {
            sum += num(s);
            n++;
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** Whether a review is on the product, organisation, sport user or counsellor of the id. */
    private static boolean about(Map<String, String> review, String id) {
        return id.equals(review.get("productId")) || id.equals(review.get("organId")) || id.equals(review.get("sportUserId"))
                || Arrays.asList(str(review.get("counselorIds")).split(",")).contains(id);
    }

    /** The i-th item of a comma-separated list, null past its end. */
    private static String item(String list, int i) {
        String[] items = str(list).split(",");
        return i < items.length ? items[i] : null;
    }

    /** Creates one order of a product for the caller under an order header. */
    private static Map<String, String> order(Api a, String productId, String count, String header, Map<String, String> extra) {
        Map<String, String> product = a.byIdOf(null, productId), activity = a.db.get(extra.get("productActivityId"));
        // An activity's order costs the activity's price.
        Map<String, String> priced = activity != null ? activity : product;
        long n = Math.max(1, (long) num(count)), price = (long) num(priced.get("price")), applyPrice = (long) num(priced.get("applyPrice"));
        Map<String, String> o = map("orderHeaderId", header, "orderHeaderNo", "NO" + header, "userId", a.uid, "productId", productId,
                "buyCount", str(n), "price", str(price), "applyPrice", str(applyPrice), "money", str(price * n),
                "payMoney", "0", "status", "0", "payStatus", "0", "complainStatus", "0", "buyType", "1", "productTitle", str(product.getOrDefault("title", "")),
                "shopName", str(product.getOrDefault("organName", "")));
        for (String k : new String[]{"organId", "organName", "shopId", "shopName", "counselorId", "sportUserId", "spRealName", "productType", "title", "logo"})
            if (!empty(product.get(k))) o.put(k, product.get(k));
        for (String k : new String[]{"linkName", "linkPhone", "productActivityId", "spasId", "buyType", "createUserId"})
            if (!empty(extra.get(k))) o.put(k, extra.get(k));
        Map<String, String> session = a.db.find("session", "spasId", o.get("spasId"));
        if (session != null) o.putAll(map("beginTime", str(session.get("beginTime")), "endTime", str(session.get("endTime"))));
        return a.db.insert("order", o);
    }

    /** What an order asks to pay now: buyType 0 books with the deposit (applyPrice) first, then the rest of money; 1 pays money at once. */
    private static long due(Map<String, String> o) {
        if (depositDue(o)) return (long) num(o.get("applyPrice")) * (long) num(o.get("buyCount"));
        return (long) num(o.get("money")) - (long) num(o.get("payMoney"));
    }

    /** Whether an order books with the deposit (buyType 0) and has paid nothing yet. */
    private static boolean depositDue(Map<String, String> o) {
        return "0".equals(o.get("buyType")) && "0".equals(o.get("payStatus"));
    }

    /** The orders the call names by orderIds, orderId or orderHeaderId. */
    private static List<Map<String, String>> orders(Api a) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : a.first("orderIds", "orderId").split(",")) if (!id.isEmpty()) rows.add(a.byIdOf("order", id));
        if (rows.isEmpty()) rows.addAll(a.db.where("order", "orderHeaderId", a.p("orderHeaderId")));
        if (rows.isEmpty()) throw new Api.Fail("订单不存在");
        return rows;
    }

    private static long balance(Api a) {
        long sum = 0;
        for (Map<String, String> m : a.db.where("userMoney", "userId", a.uid)) sum += (long) num(m.get("money")) * ("0".equals(m.get("type")) ? -1 : 1);
        return sum;
    }
}
