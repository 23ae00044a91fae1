/*
 * Each test walks a real chain of account screens against the backend, then checks both the
 * backend's user rows and what the app persisted. Codes come from server.lastCode after sendCode,
 * so no test guesses them. Every test uses its own phone number, since the backend and its tables
 * live for the whole sandbox and rows from other tests stay. Screen results are handed back with
 * back in reverse order of opening, and follow then checks which screen the app opened next.
 */
package com.lorrorix.kingsuper.account;

import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;
import com.lorrorix.kingsuper.activity.sys.SystemSettingActivity;
import com.lorrorix.kingsuper.activity.user.*;
import com.lorrorix.kingsuper.activity.user.completeUser.*;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.MD5;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.*;

/** Register, log in by code, auto login, passwords, phone change, logout. */
public class AccountTest extends AccountBase {

	/**
	 * Same suffix the app and AppTest.register add before hashing, so the result equals the stored
	 * userPwd.
	 */
	static String md5(String pwd) {
		return new MD5().strToMD5_32(pwd + "cjxb");
	}

	static void sendCode(android.app.Activity a) {
		// After the success toast the backend has a code for this phone that server.lastCode
		// returns.
		click(a, R.id.btnCode);
		toast("已向您的手机发送验证码，注意查收");
	}

	@Test
	public void registerFromLoginThenCompleteTheProfileIntoMain() {
		String phone = "13900100001";
		// One country and one school are inserted so the first row of each picker is theirs, as
		// the closing asserts on countryId and schoolId require.
		Map<String, String> uk = server.insert("country", map("areaName", "英国", "code", "+44"));
		Map<String, String> ucl = server.insert("school", map("schoolName", "伦敦大学学院", "schoolArea", uk.get("id")));
		LoginActivity login = start(LoginActivity.class);
		login.toRegister(null);
		RegisterActivity reg = follow(RegisterActivity.class);
		type(reg, R.id.txtPhone, phone);
		sendCode(reg);
		type(reg, R.id.txtCode, server.lastCode(phone));
		type(reg, R.id.txtLoginPwd, PWD);
		// A mismatched confirmation must be refused before the real submit.
		type(reg, R.id.txtLoginPwd2, PWD + "x");
		reg.submit(null);
		toast("两次输入的登录密码不一致");
		type(reg, R.id.txtLoginPwd2, PWD);
		reg.submit(null);
		// The register screen finishes, and its result is what makes the login screen open the
		// profile chain.
		waitFor(reg::isFinishing);
		back(reg, login);

		// The user is studying ("在读"), which the app stores as isGraduation 2.
		CompleteSelectCurrentStatusActivity status = follow(CompleteSelectCurrentStatusActivity.class);
		clickText(status, "在读");
		CompleteSelectCountryActivity country = follow(CompleteSelectCountryActivity.class);
		pickRow(country);
		CompleteSelectSchoolActivity school = follow(CompleteSelectSchoolActivity.class);
		pickRow(school);
		FillUserInfoActivity fill = follow(FillUserInfoActivity.class);
		type(fill, R.id.txtNickName, "小红");
		((View) fill.findViewById(R.id.imgXuanzhongWomen).getParent()).performClick();
		fill.submit(null);
		toast("用户信息完善成功");
		// Results go back innermost first until login receives them and opens the main screen.
		back(fill, school);
		back(school, country);
		back(country, status);
		back(status, login);
		follow(MainActivity.class);

		Map<String, String> u = user(phone);
		assertEquals(md5(PWD), u.get("userPwd"));
		assertEquals("1", u.get("isComplete"));
		assertEquals("2", u.get("isGraduation"));
		assertEquals(uk.get("id"), u.get("countryId"));
		assertEquals(ucl.get("schoolId"), u.get("schoolId"));
		assertEquals("小红", u.get("userNickName"));
		assertEquals("0", u.get("gender"));
		// Registration leaves the phone remembered for the login form.
		assertEquals(phone, stored(SysConstant.remeberLoginPhone));
	}

	@Test
	public void logInByCodeAndAutoLoginOnlyAfterAPassword() {
		String phone = "13900100003";
		signIn(phone);
		LoginActivity login = start(LoginActivity.class);
		// Switches to the code-login tab, whose phone field is txtPhone2.
		login.setTab(login.findViewById(R.id.contentTab2));
		type(login, R.id.txtPhone2, phone);
		login.submit2(null);
		// Submitting before any code was sent is refused.
		toast("请先发送验证码");
		sendCode(login);
		type(login, R.id.txtCode, "x");
		login.submit2(null);
		toast("验证码错误");
		type(login, R.id.txtCode, server.lastCode(phone));
		login.submit2(null);
		follow(MainActivity.class);
		// After a code login the remembered password holds this fixed value rather than a hash.
		assertEquals("cjxb_modemlogin", stored(SysConstant.remeberLoginPwd));

		// A code login is not remembered: the next start shows the login screen.
		LoginActivity again = start(LoginActivity.class);
		assertFalse(again.isFinishing());
		type(again, R.id.txtPhone1, phone);
		type(again, R.id.txtLoginPwd, PWD);
		click(again, R.id.btnLogin);
		follow(MainActivity.class);
		// After a password login the next start goes straight to the main screen.
		assertTrue(start(LoginActivity.class).isFinishing());
		// The login screen finished at once and started the main screen, which next() returns.
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void changePasswordChecksTheOldOneAndForgetsTheRememberedOne() {
		String id = signIn("13900100004");
		AccountManagerActivity account = start(AccountManagerActivity.class);
		assertEquals("13900100004", text(account, R.id.txtPhone));
		account.toUpdatePwd(null);
		UpdatePwdActivity pwd = follow(UpdatePwdActivity.class);
		type(pwd, R.id.txtOldPwd, "wrong1");
		type(pwd, R.id.txtLoginPwd, "newpass1");
		type(pwd, R.id.txtLoginPwd2, "newpass1");
		pwd.submit(null);
		toast("原密码错误");
		type(pwd, R.id.txtOldPwd, PWD);
		pwd.submit(null);
		// Accepting the dialog saves the new hash and clears the remembered password, then the
		// screen finishes and its result closes the account screen.
		confirm();
		assertEquals(md5("newpass1"), user(id).get("userPwd"));
		assertEquals("", stored(SysConstant.remeberLoginPwd));
		back(pwd, account);
		assertTrue(account.isFinishing());
	}

	@Test
	public void aCodeOnlyUserCompletesLaterAndSetsAPassword() {
		String phone = "13900100005";
		LoginActivity login = start(LoginActivity.class);
		// This phone was never registered, so a code login creates an account without password or
		// profile.
		type(login, R.id.txtPhone2, phone);
		sendCode(login);
		type(login, R.id.txtCode, server.lastCode(phone));
		login.submit2(null);
		confirm(); // the profile is not complete yet
		follow(CompleteSelectCurrentStatusActivity.class);

		AccountManagerActivity account = start(AccountManagerActivity.class);
		// With no password yet, the account screen offers to set one and opens SetPwdActivity, not
		// UpdatePwdActivity.
		assertEquals("设置密码", text(account, R.id.txtUpdatePwdTip));
		account.toUpdatePwd(null);
		SetPwdActivity set = follow(SetPwdActivity.class);
		type(set, R.id.txtLoginPwd, "mypass12");
		type(set, R.id.txtLoginPwd2, "mypass12");
		set.submit(null);
		confirm();
		assertEquals(md5("mypass12"), user(phone).get("userPwd"));
		assertEquals(phone, stored(SysConstant.remeberLoginPhone));
	}

	@Test
	public void changePhoneVerifiesBothNumbers() {
		String id = signIn("13900100006");
		AccountManagerActivity account = start(AccountManagerActivity.class);
		account.toUpdatePhone(null);
		UpdatePhone1Activity one = follow(UpdatePhone1Activity.class);
		// Step one verifies the current number.
		assertEquals("验证当前绑定的手机号 13900100006", text(one, R.id.txtTip));
		sendCode(one);
		type(one, R.id.txtCode, server.lastCode("13900100006"));
		one.submit(null);
		UpdatePhone2Activity two = follow(UpdatePhone2Activity.class);
		// Registers the target number so step two must refuse it as taken.
		register("13900100026", PWD);
		type(two, R.id.txtPhone, "13900100026");
		click(two, R.id.btnCode);
		toast("该手机号已注册");
		// The inserted country is the first row of the picker, so the new number gets code +44.
		server.insert("country", map("areaName", "英国", "code", "+44"));
		two.selectCountry(null);
		SelectCountryActivity country = follow(SelectCountryActivity.class);
		pickRow(country);
		back(country, two);
		type(two, R.id.txtPhone, "13900100016");
		sendCode(two);
		type(two, R.id.txtCode, server.lastCode("13900100016"));
		two.submit(null);
		toast("手机号更换成功");
		assertEquals("13900100016", user(id).get("userPhone"));
		// The new number's country code is kept with it, so the next change verifies it there.
		account.toUpdatePhone(null);
		UpdatePhone1Activity again = follow(UpdatePhone1Activity.class);
		sendCode(again);
		// The step-one code request now carries the +44 the new number was saved with.
		assertEquals("+44", server.table("sms").get(0).get("areaCode"));
		// The account screen shows the new number only after it reloads on coming back.
		reopen(account);
		assertEquals("13900100016", text(account, R.id.txtPhone));
	}

	@Test
	public void logoutFromTheMineTabClearsTheLogin() {
		signIn("13900100007");
		LoginActivity login = start(LoginActivity.class);
		// A password login fills all three stored keys, so the checks below show that logout
		// empties each one.
		type(login, R.id.txtPhone1, "13900100007");
		type(login, R.id.txtLoginPwd, PWD);
		click(login, R.id.btnLogin);
		// Tab 4 of the main screen is the mine page.
		Mine2Activity mine = tab(follow(MainActivity.class), 4);
		mine.toSystemSettings(null);
		SystemSettingActivity settings = follow(SystemSettingActivity.class);
		settings.loginOut(null);
		confirm();
		back(settings, mine);
		follow(LoginActivity.class);
		for (String key : new String[]{SysConstant.DATA_KEY_USER, SysConstant.remeberLoginPhone, SysConstant.remeberLoginPwd})
			assertEquals("", stored(key));
	}
}
