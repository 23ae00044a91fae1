/*
 * Checks ToolUtil and the model classes against the inputs their callers pass in. Covered are JSON
 * text to string maps and lists and back, the backend's success/result envelope as read into
 * ActionResult, money and time text, and the rules that turn backend maps into display values.
 * Each test builds plain input, often with map, and compares the output with literal expected
 * strings. The tests share no state; the relative-time checks read the system clock.
 */
package com.lorrorix.kingsuper.rules;

import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.PushModel;
import com.lorrorix.kingsuper.model.sys.PushModelForList;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's own helpers as their callers use them: JSON maps, the server reply, times, money and model rules. */
public class HelpersTest {

	/**
	 * Builds a HashMap from alternating keys and values, so map("a", "1") is {a=1}. An odd
	 * argument count throws ArrayIndexOutOfBoundsException on the last key. A repeated key keeps
	 * its later value.
	 */
	static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void jsonMapsKeepNestedJsonAsTextAndRoundTrip() {
		// Values that are not strings come back as text: the number 5 as "5", and the nested
		// object and array as their JSON text, which the next asserts parse again. A key whose
		// value is null is dropped.
		Map<String, String> m = ToolUtil.jsonToMap("{\"a\":\"x\",\"n\":5,\"obj\":{\"k\":\"v\"},\"list\":[{\"i\":\"1\"},{\"i\":\"2\"}],\"gone\":null}");
		assertEquals("x", m.get("a"));
		assertEquals("5", m.get("n"));
		assertFalse(m.containsKey("gone"));
		assertEquals(map("k", "v"), ToolUtil.jsonToMap(m.get("obj")));
		assertEquals(Arrays.asList(map("i", "1"), map("i", "2")), ToolUtil.jsonToList(m.get("list")));
		// Writing the map to JSON and reading it back must give an equal map, even where a value
		// is itself JSON text.
		assertEquals(m, ToolUtil.jsonToMap(ToolUtil.mapToJson(m)));
		// The second row holds JSON-looking text with a numeric array; after the list round trip
		// it must still be the same string, not a parsed value.
		List<Map<String, String>> rows = Arrays.asList(m, map("b", "{\"c\":[1]}"));
		assertEquals(rows, ToolUtil.jsonToList(ToolUtil.listToJson(rows)));
		// Null, empty, blank and the literal word null all give an empty map and an empty list
		// instead of throwing.
		for (String blank : new String[]{null, "", "  ", "null"}) {
			assertTrue(ToolUtil.jsonToMap(blank).isEmpty());
			assertTrue(ToolUtil.jsonToList(blank).isEmpty());
		}
		// A truncated object, an unclosed array and a bare word must each throw a
		// RuntimeException; fail is reached only if parsing returns.
		for (String broken : new String[]{"{\"a\":", "[{\"a\":1}", "error"}) {
			try {
				ToolUtil.jsonToMap(broken);
				fail("read broken JSON " + broken);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void parseResultReadsTheBackendEnvelope() {
		// The envelope carries success as the string "true" and result as escaped JSON text. An
		// object result fills getMapList and is also kept word for word as the message.
		ActionResult object = ToolUtil.parseResult("{\"success\":\"true\",\"result\":\"{\\\"vcId\\\":\\\"7\\\"}\"}");
		assertTrue(object.isSuccess());
		assertEquals("7", object.getMapList().get("vcId"));
		assertEquals("{\"vcId\":\"7\"}", object.getMessage());
		// An array result fills getResultList instead.
		ActionResult array = ToolUtil.parseResult("{\"success\":\"true\",\"result\":\"[{\\\"a\\\":\\\"1\\\"},{\\\"a\\\":\\\"2\\\"}]\"}");
		assertTrue(array.isSuccess());
		assertEquals(Arrays.asList(map("a", "1"), map("a", "2")), array.getResultList());
		// a page with figures of its own holds its rows as "resultList"
		String page = ToolUtil.mapToJson(map("totalSize", "1", "resultList", "[{\"a\":\"1\"}]"));
		// When the result object carries its own resultList, the page figures stay in the map and
		// the nested rows go to the result list.
		ActionResult paged = ToolUtil.parseResult(ToolUtil.mapToJson(map("success", "true", "result", page)));
		assertEquals("1", paged.getMapList().get("totalSize"));
		assertEquals(Arrays.asList(map("a", "1")), paged.getResultList());
		// A plain-text result becomes the message only; both collections are empty, not null.
		ActionResult text = ToolUtil.parseResult("{\"success\":\"true\",\"result\":\"删除成功\"}");
		assertTrue(text.isSuccess());
		assertEquals("删除成功", text.getMessage());
		assertTrue(text.getMapList().isEmpty() && text.getResultList().isEmpty());
		// With success "false" the result is not parsed even though it is JSON: the map stays
		// empty and the raw text is the message.
		ActionResult refused = ToolUtil.parseResult("{\"success\":\"false\",\"result\":\"{\\\"a\\\":\\\"1\\\"}\"}");
		assertFalse(refused.isSuccess());
		assertEquals("{\"a\":\"1\"}", refused.getMessage());
		assertTrue(refused.getMapList().isEmpty());
		// A reply that is not JSON at all gives a failed result with the fixed text 操作失败 instead
		// of an exception.
		ActionResult transport = ToolUtil.parseResult("error");
		assertFalse(transport.isSuccess());
		assertEquals("操作失败", transport.getMessage());
	}

	@Test
	public void actionResultParseVariantsFillTheirOwnShape() {
		String obj = "{\"success\":\"true\",\"result\":\"{\\\"a\\\":\\\"1\\\"}\"}";
		String arr = "{\"success\":\"true\",\"result\":\"[{\\\"a\\\":\\\"1\\\"}]\"}";
		// Each variant fills only its own shape: the map variant fills the map, and the list
		// variant fills the list.
		assertEquals(map("a", "1"), ActionResult.parseResultForMap(obj).getMapList());
		assertEquals(Arrays.asList(map("a", "1")), ActionResult.parseResultForList(arr).getResultList());
		// The plain variant keeps the raw result text as the message and leaves the map empty,
		// even for an object result.
		ActionResult plain = ActionResult.parseResult(obj);
		assertTrue(plain.isSuccess());
		assertEquals("{\"a\":\"1\"}", plain.getMessage());
		assertTrue(plain.getMapList().isEmpty());
		// A refusal read through the list variant still surfaces its text as the message.
		ActionResult no = ActionResult.parseResultForList("{\"success\":\"false\",\"result\":\"请先登录\"}");
		assertFalse(no.isSuccess());
		assertEquals("请先登录", no.getMessage());
		// All three variants turn an unparseable reply into the same failure with the same
		// message.
		for (ActionResult error : new ActionResult[]{ActionResult.parseResult("error"), ActionResult.parseResultForMap("error"), ActionResult.parseResultForList("error")}) {
			assertFalse(error.isSuccess());
			assertEquals("操作失败", error.getMessage());
		}
	}

	@Test
	public void timesAndMoneyInTheCallersFormats() throws Exception {
		// The amount is in hundredths and is shown with two decimals: 5000 gives "50.00", "1999"
		// gives "19.99" and 5 gives "0.05". Long, String and int inputs are accepted, and null
		// gives "0.00".
		assertEquals("50.00", ToolUtil.getMoneyName(5000L));
		assertEquals("19.99", ToolUtil.getMoneyName("1999"));
		assertEquals("0.05", ToolUtil.getMoneyName(5));
		assertEquals("0.00", ToolUtil.getMoneyName(null));
		// The time is parsed in the default time zone, so its epoch millis format back to the same
		// wall time below.
		long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 10:30:00").getTime();
		// getTime takes either a date text or epoch millis as a string and reformats it to the
		// given pattern; empty input gives empty output.
		assertEquals("2024-05-01 10:30", ToolUtil.getTime("yyyy-MM-dd HH:mm", "2024-05-01 10:30:00"));
		assertEquals("2024-05-01 10:30", ToolUtil.getTime("yyyy-MM-dd HH:mm", "" + begin));
		assertEquals("2024/05/01", ToolUtil.getTime("yyyy/MM/dd", "2024-05-01"));
		assertEquals("", ToolUtil.getTime("yyyy-MM-dd", ""));
		// Relative time from now: 20 s ago gives "刚刚", 5 min 1 s gives "5分钟前", and 3 h 1 s gives
		// "3小时前". Three days back falls through to the plain yyyy-MM-dd date. Both long and String
		// inputs are accepted.
		long now = System.currentTimeMillis();
		assertEquals("刚刚", ToolUtil.timeToStr(now - 20_000));
		assertEquals("5分钟前", ToolUtil.timeToStr("" + (now - 5 * 60_000 - 1000)));
		assertEquals("3小时前", ToolUtil.timeToStr(now - 3 * 3600_000 - 1000));
		assertEquals(ToolUtil.getTime("yyyy-MM-dd", now - 3 * 86400_000L), ToolUtil.timeToStr(now - 3 * 86400_000L));
		// daysBetween counts calendar days, not 24-hour spans. From 23:00 on 1 March to 01:00 on 2
		// March is two hours but 1 day, and 00:10 to 23:00 on the same day is 0. Seconds and
		// millis carried from getInstance are the same in every set value, so they cancel out.
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 1, 23, 0);
		long late = c.getTimeInMillis();
		c.set(2024, Calendar.MARCH, 2, 1, 0);
		assertEquals(1, ToolUtil.daysBetween(late, c.getTimeInMillis()));
		c.set(2024, Calendar.MARCH, 1, 0, 10);
		assertEquals(0, ToolUtil.daysBetween(c.getTimeInMillis(), late));
		c.set(2024, Calendar.MARCH, 11, 8, 0);
		assertEquals(10, ToolUtil.daysBetween(late, c.getTimeInMillis()));
		// getTimeNameByS takes seconds. 5400 is 1 h 30 min, and 90061 is 86400 + 3600 + 60 + 1,
		// shown without the leftover second. Under a minute shows seconds, and null gives "".
		assertEquals("1小时30分钟", ToolUtil.getTimeNameByS("5400"));
		assertEquals("1天1小时1分钟", ToolUtil.getTimeNameByS("90061"));
		assertEquals("45秒", ToolUtil.getTimeNameByS("45"));
		assertEquals("", ToolUtil.getTimeNameByS(null));
		// getTimeName takes milliseconds: 900000 is 15 minutes.
		assertEquals("15分钟", ToolUtil.getTimeName("900000"));
		// 65000 ms shows as padded minutes and seconds. 3725000 ms is 1 h 2 min 5 s, with the hour
		// unpadded.
		assertEquals("01:05", ToolUtil.millsToString(65_000));
		assertEquals("1:02:05", ToolUtil.millsToString(3_725_000));
		assertEquals("850m", ToolUtil.getDistance("850"));
	}

	@Test
	public void modelRulesReadTheBackendsMaps() {
		// getLastEdu picks the entry with the latest endEducationTime. The non-numeric "x" does
		// not stop the pick. C wins the tie at 2019 over the later-listed D. Tags are joined by
		// commas.
		SportUser sportUser = new SportUser(map("sportUserEduVos", "[{\"schoolName\":\"A\",\"endEducationTime\":\"2015\"},"
				+ "{\"schoolName\":\"B\",\"endEducationTime\":\"x\"},{\"schoolName\":\"C\",\"endEducationTime\":\"2019\"},"
				+ "{\"schoolName\":\"D\",\"endEducationTime\":\"2019\"}]", "sportUserTagList", "[{\"tagName\":\"雅思\"},{\"tagName\":\"签证\"}]"));
		assertEquals("C", sportUser.getLastEdu().getSchoolName());
		assertEquals("雅思,签证", sportUser.getUserTagString());
		// An empty education list gives an education object with an empty school name, not null.
		assertEquals("", new SportUser(map("sportUserEduVos", "[]")).getLastEdu().getSchoolName());

		// The status name depends on both codes: "5" reads as closed with "0" and as refunded with
		// "4". Two nulls give "".
		assertEquals("待付款", Order.getStatusName("0", "0"));
		assertEquals("已关闭", Order.getStatusName("5", "0"));
		assertEquals("已退款", Order.getStatusName("5", "4"));
		assertEquals("退款中", Order.getStatusName("6", "1"));
		assertEquals("", Order.getStatusName(null, null));

		// Gender "0" maps to 女, birth keeps only its date part, and isAuthentication is parsed to
		// an Integer. An empty map gives an empty gender name.
		UserInfo info = new UserInfo(map("gender", "0", "birth", "1999-02-03 00:00:00", "isAuthentication", "1"));
		assertEquals("女", info.getGenderName());
		assertEquals("1999-02-03", info.getBirthName());
		assertEquals(Integer.valueOf(1), info.getIsAuthentication());
		assertEquals("", new UserInfo(map()).getGenderName());
		// The literal text "null" as a graduation code gives "".
		assertEquals("准备入学", UserInfo.getGraduationName("3"));
		assertEquals("", UserInfo.getGraduationName("null"));

		// The push uses the capitalized keys Url and Alert.
		Map<String, String> push = map("type", "3", "smdId", "9", "Url", "http://page", "Alert", "新消息");
		// With the flag true, Url and Alert are read as url and title, and toMap gives back a map
		// equal to the input. The one-argument constructor leaves url null.
		PushModelForList bound = new PushModelForList(push, true);
		assertEquals(Integer.valueOf(3), bound.getType());
		assertEquals("http://page", bound.getUrl());
		assertEquals("新消息", bound.getTitle());
		assertEquals(push, bound.toMap());
		assertNull(new PushModelForList(push).getUrl());
		// A type that is not a number becomes -1.
		assertEquals(Integer.valueOf(-1), new PushModelForList(map("type", "x"), true).getType());
		// PushModel reads the lowercase keys type, smdId and url.
		PushModel routed = new PushModel(map("type", "12", "smdId", "9", "url", "u"));
		assertEquals(Integer.valueOf(12), routed.getType());
		assertEquals("9", routed.getSmdId());
	}
}
