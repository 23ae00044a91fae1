/*
 * Robolectric tests drive the wallet with cash-out, identity and student verification, and the
 * official-label screens against the in-process backend reached through `server`. Each test signs
 * in its own phone number and seeds any rows it needs with `server.insert`. It then starts the
 * screen and calls its click handlers directly with a null view. Validation toasts are checked on
 * incomplete input before the successful submit, and the result is checked both on screen and in
 * the stored rows.
 */
package com.lorrorix.kingsuper.account;

import android.content.Intent;
import android.graphics.Bitmap;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.user.*;
import com.lorrorix.kingsuper.activity.user.money.*;
import com.lorrorix.kingsuper.activity.user.officialLabel.*;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.wildma.idcardcamera.camera.CameraActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Wallet and cash-out; identity, student and official-label applications. */
public class WalletAndLabelTest extends AccountBase {

	/**
	 * Writes a blank 64×40 ARGB bitmap as a JPEG at quality 90 to a fixed name in the app's cache
	 * directory, so every call overwrites the same file and returns its path. It serves as the
	 * card photo and as the student proof picture.
	 */
	static File picture() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void cashOutBindsAnAccountTakesTheBalanceAndTheWalletListsIt() {
		String me = signIn("13900400001");
		// The stored money 1250 is expected to read 12.50 as the balance and +12.50 as a wallet
		// row, a division by 100.
		server.insert("userMoney", map("userId", me, "money", "1250", "type", "1", "status", "1", "desc", "邀请奖励"));
		UserMoneyActivity wallet = start(UserMoneyActivity.class);
		assertEquals("小01的零钱袋", text(wallet.findViewById(R.id.toolbar).findViewById(R.id.txtTitle)));
		waitFor(() -> text(wallet, R.id.txtMoney).equals("12.50"));
		waitShows(wallet, "+12.50");
		wallet.toUserCash(null);
		UserCashActivity cash = follow(UserCashActivity.class);
		// No account yet: the account screen opens first.
		SelectCashAccountActivity account = follow(SelectCashAccountActivity.class);
		// With both account fields empty, the first submit must stop at the account-number toast.
		account.submit(null);
		toast("请输入支付宝账号");
		type(account, R.id.txtAccount, "pay@example.com");
		type(account, R.id.txtRealName, "王小明");
		account.submit(null);
		waitFor(account::isFinishing);
		back(account, cash);
		assertEquals("pay@example.com", text(cash, R.id.txtAccount));
		// 20 is above the 12.50 balance, so the insufficient-balance toast is expected.
		type(cash, R.id.txtMoney, "20");
		cash.submit(null);
		toast("余额不足");
		// setAllMoney fills in the whole balance, here 12.50.
		cash.setAllMoney(null);
		assertEquals("12.50", text(cash, R.id.txtMoney));
		cash.submit(null);
		toast("提现申请已提交，等待后台审核");
		back(cash, wallet);
		// Reopening reloads the wallet, so the balance becomes 12.50 − 12.50 = 0.00 and the list
		// gains a −12.50 row.
		reopen(wallet);
		waitFor(() -> text(wallet, R.id.txtMoney).equals("0.00"));
		waitShows(wallet, "-12.50");
		// Index 0 is read, so this must be the only row in cashAccount.
		assertEquals("pay@example.com", server.table("cashAccount").get(0).get("account"));
	}

	@Test
	public void identityApplicationSendsNameNumberAndBothCardPhotos() throws Exception {
		String me = signIn("13900400002");
		// The static CameraActivity.picture field is set to the generated JPEG before either
		// camera screen opens.
		CameraActivity.picture = picture();
		IdCardAuthActivity auth = start(IdCardAuthActivity.class);
		assertTrue(shown(auth, R.id.contentRenZheng));
		type(auth, R.id.txtRealName, "王小明");
		type(auth, R.id.txtIdCard, "110101200001011234");
		// Name and number are filled but no photo is added yet, so the front-photo toast comes
		// first.
		auth.submit(null);
		toast("请添加身份证正面照片");
		auth.selectFront(null);
		CameraActivity camera = follow(CameraActivity.class);
		clickText(camera, "拍照");
		back(camera, auth);
		auth.selectBack(null);
		camera = follow(CameraActivity.class);
		clickText(camera, "拍照");
		back(camera, auth);
		auth.submit(null);
		// Submitting asks for confirmation, and confirm() accepts it before the success toast can
		// appear.
		confirm();
		toast("身份认证信息已提交，等待审核");
		assertTrue(shown(auth, R.id.contentRenZhengIng));
		Map<String, String> u = user(me);
		assertEquals("110101200001011234", u.get("cardId"));
		// After submitting, the user row holds isAuthentication "0" while contentRenZhengIng shows
		// the in-review panel.
		assertEquals("0", u.get("isAuthentication"));
		// cardImg holds the two photos, front and back, joined by a comma.
		assertEquals(2, u.get("cardImg").split(",").length);
	}

	@Test
	public void studentApplicationNeedsProofThenShowsInReview() throws Exception {
		String me = signIn("13900400003");
		StudentAuthActivity auth = start(StudentAuthActivity.class);
		// Unlike the identity screen, this one shows contentRenZheng only after loading, hence the
		// wait.
		waitFor(() -> shown(auth, R.id.contentRenZheng));
		type(auth, R.id.txtRealName, "王小明");
		type(auth, R.id.txtStudentNo, "S2020001");
		auth.submit(null);
		toast("请选择相关证明");
		auth.addImage(null);
		// The picker hands back the chosen paths as it does on submit.
		Intent picker = next();
		assertEquals(SelectImageActivity.class.getName(), picker.getComponent().getClassName());
		// The picker result is delivered with RESULT_CODE_SELECT_IMAGE_OK and an "imageList" extra
		// holding one path, the shape the screen reads.
		shadowOf(auth).receiveResult(picker, SelectImageActivity.RESULT_CODE_SELECT_IMAGE_OK,
				new Intent().putStringArrayListExtra("imageList", new ArrayList<>(Arrays.asList(picture().getPath()))));
		auth.submit(null);
		confirm();
		waitFor(() -> shown(auth, R.id.contentRenZhengIng));
		Map<String, String> r = null;
		// Scans every studentAuth row and keeps the last one whose userId is this user. If none
		// matches, r stays null and the next assertion throws.
		for (Map<String, String> row : server.table("studentAuth")) if (me.equals(row.get("userId"))) r = row;
		assertEquals("S2020001", r.get("studentNo"));
		assertFalse(r.get("imgs").isEmpty());
	}

	@Test
	public void officialLabelPageShowsTheConditionsAndAPersonalApplicationInReview() {
		String me = signIn("13900400004");
		// One dynamic of smdType "1" makes the first condition show as met (txtOff1Yes), while the
		// second shows as not met (txtOff2No).
		server.insert("dynamic", map("userId", me, "smdType", "1", "smdContent", "视频"));
		OfficialLabelPageActivity page = start(OfficialLabelPageActivity.class);
		waitFor(() -> shown(page, R.id.txtOff1Yes));
		assertTrue(shown(page, R.id.txtOff2No));
		// The personal entry is refused by the fan rule: the count must be at least 200.
		page.toPersonal(null);
		toast("粉丝数量必须大于等于200");

		// The application screen is started directly, because the entry above was refused.
		PersonalOffActivity apply = start(PersonalOffActivity.class);
		// With the label empty, submit must stop at the label toast.
		apply.submit(null);
		toast("请输入认证标签");
		type(apply, R.id.txtContent, "留学博主");
		apply.submit(null);
		// Waits until row 0 of officialLabel exists and belongs to this user before reading its
		// label.
		waitFor(() -> server.table("officialLabel").size() > 0 && me.equals(server.table("officialLabel").get(0).get("userId")));
		assertEquals("留学博主", server.table("officialLabel").get(0).get("label"));
		reopen(page);
		// After reopening, the personal-apply button reads 审核中 for the pending application.
		waitFor(() -> text(page, R.id.btnPersonalApply).equals("审核中"));
	}
}
