/*
 * End-to-end launch tests: IndexActivity is built from a launcher intent, the consent dialog is
 * accepted, and the main looper is advanced past the ad or launch delay. The location permission
 * request is then answered, and the intents each screen starts are followed to LoginActivity and
 * MainActivity. The static helpers chain in a fixed order. launchToPermission stops at the
 * permission request, grantLocation answers it, launchToLogin combines both and builds the login
 * screen from the started intent, and logIn submits credentials and returns the next explicit
 * intent. Users are registered and completed over HTTP before launch, and shot() takes a
 * screenshot at each stage.
 */
package com.lorrorix.kingsuper.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;

import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.user.LoginActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as a user meets it: the launcher opens IndexActivity, the consent dialog is agreed to,
 * the location permission is granted, and the login screen logs a user in by password.
 */
public class StartTest extends AppTest {

	/**
	 * The password that completedUser registers with; the wrong-password test deliberately sends a
	 * different string.
	 */
	static final String PASSWORD = "secret123";

	/** Registers a user the backend holds, with a completed profile; returns the phone number. */
	static String completedUser(String phone) {
		// The register result's message is JSON whose "user" field is itself a JSON string, so two
		// jsonToMap calls are needed to reach userId.
		ActionResult registered = register(phone, PASSWORD);
		Map<String, String> user = ToolUtil.jsonToMap(ToolUtil.jsonToMap(registered.getMessage()).get("user"));
		Map<String, String> data = new HashMap<>();
		data.put("userId", user.get("userId"));
		data.put("gender", "1");
		data.put("userNickName", "小明");
		// The profile is completed with gender "1" and a nickname through apiUser/completeUser,
		// and the call must succeed.
		assertTrue(HttpUtil.doPost("apiUser/completeUser", data).isSuccess());
		return phone;
	}

	/**
	 * Launches the app as the launcher does, agrees to the consent dialog and grants the location
	 * permission when asked; returns the login screen.
	 */
	static LoginActivity launchToLogin() {
		// Only the IndexActivity is used here, so the controller's later lifecycle steps are not
		// needed.
		IndexActivity index = launchToPermission().get();
		grantLocation(index);
		// Once permission is granted, the index screen must have started LoginActivity and be
		// finishing.
		Intent next = shadowOf(index).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());
		// LoginActivity is built from the captured intent, so whatever IndexActivity put in it
		// reaches the login screen.
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/** Launches the app as the launcher does and agrees to the consent dialog, up to the location permission's request. */
	static ActivityController<IndexActivity> launchToPermission() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), IndexActivity.class);
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class, launcher).setup();
		IndexActivity index = controller.get();
		// Waits until a dialog exists and is showing before taking it as the consent dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog consent = ShadowDialog.getLatestDialog();
		shot(index, "1-index");
		shot(consent, "1-consent");
		consent.findViewById(R.id.btnOk).performClick();
		// Idling after the click runs the posted work, so contentAdv's visibility is settled
		// before it is checked.
		shadowOf(index.getMainLooper()).idle();
		// Each branch idles 100 ms past the screen's delay: 3100 ms for the 3 s ad and 2600 ms for
		// the 2.5 s launch screen. This lets the posted transition to the permission request run.
		if (index.findViewById(R.id.contentAdv).getVisibility() == View.VISIBLE) {
			// The ad shows for 3 s with its countdown.
			waitFor(() -> ((ImageView) index.findViewById(R.id.imgAdv)).getDrawable() != null);
			shot(index, "2-ad");
			shadowOf(index.getMainLooper()).idleFor(Duration.ofMillis(3100));
		} else {
			// Without an ad the launch screen moves on after 2.5 s.
			shadowOf(index.getMainLooper()).idleFor(Duration.ofMillis(2600));
		}
		return controller;
	}

	static void grantLocation(Activity activity) {
		// Reads the most recent permission request; its first permission must be
		// ACCESS_FINE_LOCATION.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertNotNull(request);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		// The permission is granted on the shadow application as well as reported to the callback,
		// so later permission checks by the app agree with the grant.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
	}

	/**
	 * Fills phone and password and clicks login. It waits until the screen finishes or any toast
	 * appears. It then drains started intents, skipping those without a component. It returns the
	 * first explicit intent, or null when none was started, which the wrong-password test relies
	 * on.
	 */
	static Intent logIn(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.txtPhone1)).setText(phone);
		((EditText) login.findViewById(R.id.txtLoginPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		Intent next;
		do {
			next = shadowOf(login).getNextStartedActivity();
		} while (next != null && next.getComponent() == null);
		return next;
	}

	/** Uploads a picture through the app's upload call and makes it the launch ad. */
	static void launchAd() throws Exception {
		// A 360×640 orange PNG is uploaded with doPostFile. The returned url becomes the content
		// of a banner row with advType "0", which the launch test uses as its ad.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(255, 152, 0));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Map<String, Object> files = new HashMap<>();
		files.put("file", picture);
		ActionResult upload = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", files);
		// The upload's message is the assertion text, so a failed upload reports the backend's
		// reason.
		assertTrue(upload.getMessage(), upload.isSuccess());
		Map<String, String> banner = new HashMap<>();
		banner.put("content", upload.getMapList().get("url"));
		banner.put("advType", "0");
		server.insert("banner", banner);
	}

	@Test
	public void launchAgreeAndLogInReachesMainActivity() throws Exception {
		launchAd();
		String phone = completedUser("13800000001");
		LoginActivity login = launchToLogin();
		shot(login, "3-login");
		Intent main = logIn(login, phone, PASSWORD);
		assertNotNull(main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Tab 0 is the home page; one second of idling lets it load before the screenshot.
		DefaultPageActivityNew home = openTab(mainActivity, 0);
		shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shot(mainActivity, "4-main");
	}

	@Test
	public void wrongPasswordShowsTheBackendMessageAndStays() {
		String phone = completedUser("13800000002");
		LoginActivity login = launchToLogin();
		Intent next = logIn(login, phone, "wrong-password");
		// Null means no explicit activity was started, so the login screen stayed.
		assertEquals(null, next);
		assertFalse(login.isFinishing());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchRefusedThenAllowedInSettingsReachesLogin() {
		ActivityController<IndexActivity> launch = launchToPermission();
		IndexActivity index = launch.get();
		ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
		// Refused for good: the app offers its settings page.
		index.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(index.getMainLooper()).idle();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		shot(settings, "1-permission-settings");
		while (shadowOf(index).getNextStartedActivity() != null) ; // the permission request itself
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(index.getMainLooper()).idle();
		// The positive button must open the app's details page in system settings.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(index).getNextStartedActivity().getAction());
		// Pausing and stopping stands for leaving to Settings. The permission is granted while
		// away, and restart, start and resume bring the screen back, where it must move on to
		// LoginActivity.
		launch.pause().stop();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		launch.restart().start().resume();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());
	}
}
