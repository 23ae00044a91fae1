package com.lorrorix.kingsuper.account;

import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;
import com.lorrorix.kingsuper.activity.sys.SystemSettingActivity;
import com.lorrorix.kingsuper.activity.user.AccountManagerActivity;
import com.lorrorix.kingsuper.activity.user.FillUserInfoActivity;
import com.lorrorix.kingsuper.activity.user.LoginActivity;
import com.lorrorix.kingsuper.activity.user.RegisterActivity;
import com.lorrorix.kingsuper.activity.user.SetPwdActivity;
import com.lorrorix.kingsuper.activity.user.UpdatePhone1Activity;
import com.lorrorix.kingsuper.activity.user.UpdatePhone2Activity;
import com.lorrorix.kingsuper.activity.user.UpdatePwdActivity;
import com.lorrorix.kingsuper.activity.user.completeUser.CompleteSelectCountryActivity;
import com.lorrorix.kingsuper.activity.user.completeUser.CompleteSelectCurrentStatusActivity;
import com.lorrorix.kingsuper.activity.user.completeUser.CompleteSelectSchoolActivity;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.MD5;

import org.junit.Test;

import java.util.Map;

import static com.lorrorix.kingsuper.util.ToolUtil.createMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 2: register, log in by code, auto login, passwords, phone change, logout. */
public class AccountTest extends AccountBase {

	static String md5(String pwd) {
		return new MD5().strToMD5_32(pwd + "cjxb");
	}

	@Test
	public void registerFromLoginThenCompleteTheProfileIntoMain() {
		String phone = "13900100001";
		Map<String, String> uk = server.insert("country", createMap(new String[]{"areaName", "code"}, new String[]{"英国", "+44"}));
		Map<String, String> ucl = server.insert("school", createMap(new String[]{"schoolName", "schoolArea"}, new String[]{"伦敦大学学院", uk.get("id")}));
		LoginActivity login = start(LoginActivity.class);
		login.toRegister(null);
		RegisterActivity reg = follow(RegisterActivity.class);
		type(reg, R.id.txtPhone, phone);
		click(reg, R.id.btnCode);
		toast("已向您的手机发送验证码，注意查收");
		type(reg, R.id.txtCode, server.lastCode(phone));
		type(reg, R.id.txtLoginPwd, PWD);
		type(reg, R.id.txtLoginPwd2, PWD);
		reg.submit(null);
		waitFor(reg::isFinishing);
		back(reg, login);

		CompleteSelectCurrentStatusActivity status = follow(CompleteSelectCurrentStatusActivity.class);
		View studying = null;
		for (String tag : new String[]{"1", "2", "3"}) {
			View v = status.findViewById(R.id.rootView).findViewWithTag(tag);
			if (text(v).equals("在读")) studying = v;
		}
		assertTrue(studying.performClick());
		CompleteSelectCountryActivity country = follow(CompleteSelectCountryActivity.class);
		pickRow(country);
		CompleteSelectSchoolActivity school = follow(CompleteSelectSchoolActivity.class);
		pickRow(school);
		FillUserInfoActivity fill = follow(FillUserInfoActivity.class);
		type(fill, R.id.txtNickName, "小红");
		((View) fill.findViewById(R.id.imgXuanzhongWomen).getParent()).performClick();
		fill.submit(null);
		toast("用户信息完善成功");
		back(fill, school);
		back(school, country);
		back(country, status);
		back(status, login);
		follow(MainActivity.class);

		Map<String, String> u = user(phone);
		assertEquals(phone, u.get("userPhone"));
		assertEquals(md5(PWD), u.get("userPwd"));
		assertEquals("1", u.get("isComplete"));
		assertEquals("2", u.get("isGraduation"));
		assertEquals(uk.get("id"), u.get("countryId"));
		assertEquals(ucl.get("schoolId"), u.get("schoolId"));
		assertEquals("小红", u.get("userNickName"));
		assertEquals("0", u.get("gender"));
		assertEquals(phone, stored(SysConstant.remeberLoginPhone));
	}

	@Test
	public void registerRefusesAKnownPhoneAndMismatchedPasswords() {
		String phone = "13900100002";
		signIn(phone);
		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.txtPhone, phone);
		click(reg, R.id.btnCode);
		toast("该手机号已注册");
		type(reg, R.id.txtCode, "123456");
		type(reg, R.id.txtLoginPwd, PWD);
		type(reg, R.id.txtLoginPwd2, PWD + "x");
		reg.submit(null);
		toast("两次输入的登录密码不一致");
	}

	@Test
	public void logInByCodeAndAutoLoginOnlyAfterAPassword() {
		String phone = "13900100003";
		signIn(phone);
		LoginActivity login = start(LoginActivity.class);
		login.setTab(login.findViewById(R.id.contentTab2));
		type(login, R.id.txtPhone2, phone);
		login.submit2(null);
		toast("请先发送验证码");
		click(login, R.id.btnCode);
		toast("已向您的手机发送验证码，注意查收");
		type(login, R.id.txtCode, "x");
		login.submit2(null);
		toast("验证码错误");
		type(login, R.id.txtCode, server.lastCode(phone));
		login.submit2(null);
		follow(MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("cjxb_modemlogin", stored(SysConstant.remeberLoginPwd));

		// A code login is not remembered: the next start shows the login screen.
		LoginActivity again = start(LoginActivity.class);
		assertTrue(!again.isFinishing());
		type(again, R.id.txtPhone1, phone);
		type(again, R.id.txtLoginPwd, PWD);
		click(again, R.id.btnLogin);
		follow(MainActivity.class);
		// After a password login the next start goes straight to the main screen.
		LoginActivity auto = start(LoginActivity.class);
		assertTrue(auto.isFinishing());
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
		type(pwd, R.id.txtLoginPwd, "short");
		type(pwd, R.id.txtLoginPwd2, "short");
		pwd.submit(null);
		toast("密码长度必须大于等于6个字符");
		type(pwd, R.id.txtLoginPwd, "newpass1");
		type(pwd, R.id.txtLoginPwd2, "newpass1");
		pwd.submit(null);
		confirm();
		assertEquals(md5("newpass1"), user(id).get("userPwd"));
		assertEquals("", stored(SysConstant.remeberLoginPwd));
		back(pwd, account);
		assertTrue(account.isFinishing());
	}

	@Test
	public void aCodeOnlyUserSetsAPasswordAndLogsInWithIt() {
		String phone = "13900100005";
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.txtPhone2, phone);
		click(login, R.id.btnCode);
		toast("已向您的手机发送验证码，注意查收");
		type(login, R.id.txtCode, server.lastCode(phone));
		login.submit2(null);
		confirm(); // not complete yet: the app asks to complete the profile
		follow(CompleteSelectCurrentStatusActivity.class);

		AccountManagerActivity account = start(AccountManagerActivity.class);
		assertEquals("设置密码", text(account, R.id.txtUpdatePwdTip));
		account.toUpdatePwd(null);
		SetPwdActivity set = follow(SetPwdActivity.class);
		type(set, R.id.txtLoginPwd, "mypass12");
		type(set, R.id.txtLoginPwd2, "mypass12");
		set.submit(null);
		confirm();
		Map<String, String> u = user(phone);
		assertEquals(phone, u.get("userPhone"));
		assertEquals(md5("mypass12"), u.get("userPwd"));
		assertEquals(phone, stored(SysConstant.remeberLoginPhone));
	}

	@Test
	public void changePhoneVerifiesBothNumbers() {
		String id = signIn("13900100006");
		AccountManagerActivity account = start(AccountManagerActivity.class);
		account.toUpdatePhone(null);
		UpdatePhone1Activity one = follow(UpdatePhone1Activity.class);
		assertEquals("验证当前绑定的手机号 13900100006", text(one, R.id.txtTip));
		click(one, R.id.btnCode);
		toast("已向您的手机发送验证码，注意查收");
		type(one, R.id.txtCode, server.lastCode("13900100006"));
		one.submit(null);
		UpdatePhone2Activity two = follow(UpdatePhone2Activity.class);
		type(two, R.id.txtPhone, "13900100026");
		register("13900100026", PWD);
		click(two, R.id.btnCode);
		toast("手机号已被注册");
		type(two, R.id.txtPhone, "13900100016");
		click(two, R.id.btnCode);
		waitFor(() -> server.lastCode("13900100016") != null);
		type(two, R.id.txtCode, server.lastCode("13900100016"));
		two.submit(null);
		toast("手机号更换成功");
		assertEquals("13900100016", user(id).get("userPhone"));
		reopen(account);
		assertEquals("13900100016", text(account, R.id.txtPhone));
	}

	@Test
	public void logoutFromTheMineTabClearsTheLogin() {
		signIn("13900100007");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.txtPhone1, "13900100007");
		type(login, R.id.txtLoginPwd, PWD);
		click(login, R.id.btnLogin);
		MainActivity main = follow(MainActivity.class);
		Mine2Activity mine = tab(main, 4);
		mine.toSystemSettings(null);
		SystemSettingActivity settings = follow(SystemSettingActivity.class);
		settings.loginOut(null);
		confirm();
		back(settings, mine);
		follow(LoginActivity.class);
		assertEquals("", stored(SysConstant.DATA_KEY_USER));
		assertEquals("", stored(SysConstant.remeberLoginPhone));
		assertEquals("", stored(SysConstant.remeberLoginPwd));
		SysConstant.user = null;
		assertNull(start(LoginActivity.class).getCurrentUser());
	}
}
