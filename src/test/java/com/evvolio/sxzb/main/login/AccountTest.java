/*
 * Drives the account and settings screens under Robolectric: each test starts activities from real
 * intents, types into fields, taps views, and then checks toasts, shared preferences, on-screen
 * text and the server's records. The helpers chain screens. open taps a view, and next takes the
 * intent that activity just started, asserts its target class and builds that screen with setup,
 * so a test walks the app the way a user would. clickFor takes a snapshot of the toast count
 * before it taps, so an older toast with the same text cannot end its wait. The MyContext
 * preferences carry the login state that the screens read and write, and several tests seed or
 * clear it directly.
 */
package com.evvolio.sxzb.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.ServerTestBase;
import com.evvolio.sxzb.main.home.MainActivity;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.my.activity.AccountManagerActivity;
import com.evvolio.sxzb.my.activity.GetCertificateActivity;
import com.evvolio.sxzb.my.activity.PayAccountFActivity;
import com.evvolio.sxzb.my.activity.PayAccountSActivity;
import com.evvolio.sxzb.my.setting.activity.AboutActivity;
import com.evvolio.sxzb.my.setting.activity.AdviceActivity;
import com.evvolio.sxzb.my.setting.activity.BaseSettingActivity;
import com.evvolio.sxzb.my.setting.activity.EditInfoActivity;
import com.evvolio.sxzb.my.setting.activity.MoreSettingActivity;
import com.evvolio.sxzb.my.setting.activity.ReviseInfoActivity;
import com.evvolio.sxzb.my.setting.activity.RevisePwdFActivity;
import com.evvolio.sxzb.my.setting.activity.RevisePwdSActivity;
import com.evvolio.sxzb.my.setting.activity.SettingActivity;
import com.evvolio.sxzb.my.setting.district.activity.DistrictReviseActivity;
import com.evvolio.sxzb.my.setting.district.widget.WheelView;
import com.evvolio.sxzb.util.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The account and settings jobs, through their screens, against the stand-in server. */
public class AccountTest extends ServerTestBase {

	/**
	 * The same SharedPreferences the screens use, so values written here are seen by activities
	 * started afterwards, and values the screens write can be asserted here.
	 */
	private final SharedPreferences prefs = MyContext.getInstance().getSharedPreferences();

	/**
	 * setup drives the activity through create, start, resume and visible before returning it; a
	 * null intent launches it as the app would from scratch.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the activity started last, asserted to be cls, set up. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be taken only once. If the tap started nothing, the intent is null and the
		// next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Taps id and returns the screen that opens, asserted to be cls. */
	private static <T extends Activity> T open(Activity a, int id, Class<T> cls) {
		// Works only when the screen is started inside the click handler itself; screens started
		// after a server reply need a wait on peekNextStartedActivity first, as the registration
		// and password tests do.
		click(a, id);
		return next(a, cls);
	}

	/**
	 * Sets the text directly without key events, which is enough because the screens read the
	 * field when a button is tapped.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps id and waits for the toast text shown after it. */
	private static void clickFor(Activity a, int id, String text) throws InterruptedException {
		// Counting first means a toast with the same text from an earlier step cannot satisfy the
		// wait below.
		int shown = ShadowToast.shownToastCount();
		click(a, id);
		// Both parts must hold: a new toast was shown and the latest one has exactly this text. A
		// different toast after the tap keeps the wait going.
		waitFor(() -> ShadowToast.shownToastCount() > shown && text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The app from its start, on the "me" tab. */
	private static MainActivity me() {
		// A fresh main screen each call, with no intent; idle lets the tab switch finish before
		// callers read the tab's views.
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.main_my);
		idle();
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The settings screen, as the "me" tab opens it. */
	private static SettingActivity settings() {
		return open(me(), R.id.my_setting_layout, SettingActivity.class);
	}

	/**
	 * The server's record of the user, used to check what a screen actually sent rather than what
	 * it displays.
	 */
	private static JSONObject userinfo(String uid) throws Exception {
		return new JSONObject(call("userinfo?uid=" + uid)).getJSONObject("data");
	}

	/** Logs in through the login screen. */
	private LoginActivity logIn(LoginActivity login, String mobile, String password) throws Exception {
		type(login, R.id.login_phone, mobile);
		type(login, R.id.login_password, password);
		click(login, R.id.login_login);
		return login;
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		MainActivity main = me();
		LoginActivity login = open(main, R.id.my_tologin, LoginActivity.class);
		RegisterFirstActivity first = open(login, R.id.login_register, RegisterFirstActivity.class);
		type(first, R.id.registerfirst_phone, "13800001111");
		click(first, R.id.registerfirst_next);
		// The second screen starts only after the server answers, so peek waits without consuming
		// the intent that next then takes.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
		// The code is read from the last SMSSDK log line, in the form "+86 <mobile>: <code>".
		// Everything after the last space is the code.
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
		String message = sms.get(sms.size() - 1).msg;
		assertTrue(message, message.startsWith("+86 13800001111: "));
		String code = message.substring(message.lastIndexOf(' ') + 1);
		type(second, R.id.registersecond_password, "pw1111");
		type(second, R.id.registersecond_passwordagain, "pw1111");

		// Appending a digit makes a code that cannot match the one sent, so the server must refuse
		// it.
		type(second, R.id.registersecond_captcha, code + "9");
		clickFor(second, R.id.registersecond_register, "验证码不正确");
		// After the refused attempt, the server's register query for this mobile still answers
		// with status "success".
		assertEquals("success", new JSONObject(call("register?mobile=13800001111")).getString("status"));

		type(second, R.id.registersecond_captcha, code);
		clickFor(second, R.id.registersecond_register, "注册成功");
		// Success closes both registration screens and leaves the login screen, kept from before,
		// for the next step.
		assertTrue(first.isFinishing() && second.isFinishing());

		waitFor(logIn(login, "13800001111", "pw1111")::isFinishing);
		// A fresh login stores "login" and a "see" of "0", which the visibility test later flips.
		assertEquals("login", prefs.getString("islogin", ""));
		assertEquals("0", prefs.getString("see", ""));
		// The new account's nickname is built from the mobile's last four digits.
		assertEquals("用户1111", text(main, R.id.my_username));
		assertEquals("申请接单人认证（未认证）", text(main, R.id.my_identity_text));
		// An uncertified user's certification row opens the certificate screen, in contrast with
		// the logged-out case in logOutClearsTheLogin.
		open(main, R.id.my_identity_layout, GetCertificateActivity.class);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// Gives the server this mobile with the MD5Util sign of "right", so the screen's attempt
		// with "wrong" does not match it.
		call("login", "mobile", "13800002222", "password", MD5Util.getSign("right"));
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.login_phone, "13800002222");
		type(login, R.id.login_password, "wrong");
		clickFor(login, R.id.login_login, "手机号或密码错误");
		// A refused login keeps the screen open and leaves the preference unchanged.
		assertFalse(login.isFinishing());
		assertFalse("login".equals(prefs.getString("islogin", "")));
	}

	@Test
	public void changePasswordBySmsCodeThenLogInWithIt() throws Exception {
		login("13800003333");
		RevisePwdFActivity first = open(open(settings(), R.id.setting_basicsetting, BaseSettingActivity.class), R.id.basesetting_revisepwd, RevisePwdFActivity.class);
		type(first, R.id.revisepwd_phone, "13800003333");
		click(first, R.id.revisepwd_next);
		// The second password screen is started only after the server sends the code, so the test
		// waits for it without consuming it.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent intent = shadowOf(first).getNextStartedActivity();
		RevisePwdSActivity second = start(RevisePwdSActivity.class, intent);
		// The code travels in the intent's "code" extra, so the test types it from there instead
		// of from the log.
		type(second, R.id.revise_pwds_captcha, intent.getStringExtra("code"));
		type(second, R.id.revise_pwds_password, "newpw");
		type(second, R.id.revise_pwds_passwordagain, "newpw");
		clickFor(second, R.id.revise_pwds_register, "修改成功");

		// Marks the app logged out through the preferences alone, so the new login below has a
		// state to flip back.
		prefs.edit().putString("islogin", "unlogin").commit();
		waitFor(logIn(start(LoginActivity.class, null), "13800003333", "newpw")::isFinishing);
		assertEquals("login", prefs.getString("islogin", ""));
	}

	@Test
	public void nicknameSexAndDistrictReachTheServer() throws Exception {
		String uid = login("13800004444").getString("uid");
		// Seeds the stored address so the place row hands a known value to the district screen.
		prefs.edit().putString("address", "北京市 北京市 东城区").commit();
		MainActivity main = me();
		EditInfoActivity edit = open(main, R.id.my_layout, EditInfoActivity.class);
		ReviseInfoActivity revise = open(edit, R.id.editinfo_name_layout, ReviseInfoActivity.class);
		// The space inside the name must survive the round trip to the server and back.
		type(revise, R.id.reviseinfo_input, "小 王");
		clickFor(revise, R.id.reviseinfo_save, "修改成功");
		assertEquals("小 王", userinfo(uid).getString("uname"));
		assertEquals("小 王", ((TextView) edit.findViewById(R.id.editinfo_name)).getText().toString());

		click(edit, R.id.editinfo_place_layout);
		Intent intent = shadowOf(edit).getNextStartedActivity();
		assertEquals("北京市 北京市 东城区", intent.getStringExtra("content"));
		DistrictReviseActivity district = start(DistrictReviseActivity.class, intent);
		((WheelView) district.findViewById(R.id.districtrevise_province)).setCurrentItem(2);
		((WheelView) district.findViewById(R.id.districtrevise_city)).setCurrentItem(1);
		((WheelView) district.findViewById(R.id.districtrevise_district)).setCurrentItem(2);
		// The wheel positions set just above (province 2, city 1, district 2) must come out as the
		// three names asserted next, both on the server and on the edit screen.
		clickFor(district, R.id.districtrevise_save, "修改成功");
		assertEquals("广东省 深圳市 南山区", userinfo(uid).getString("address"));
		assertEquals("广东省 深圳市 南山区", ((TextView) edit.findViewById(R.id.editinfo_place)).getText().toString());

		// Choosing the sex sends nothing yet; the server gets it when the back button is tapped,
		// which is why the save toast is awaited on editinfo_back.
		edit.findViewById(R.id.editinfo_sex_girl).performClick();
		clickFor(edit, R.id.editinfo_back, "修改成功");
		assertEquals("女", userinfo(uid).getString("sex"));
		// The "me" tab shows every change after the edit screens are left, without being
		// restarted.
		assertEquals("小 王", text(main, R.id.my_username));
		assertEquals("广东省 深圳市 南山区", text(main, R.id.my_place));
	}

	@Test
	public void logOutClearsTheLogin() throws Exception {
		login("13800008888");
		MainActivity main = me();
		SettingActivity settings = open(main, R.id.my_setting_layout, SettingActivity.class);
		click(settings, R.id.setting_out);
		// The logout confirmation is a PopupWindow, so it is found through the application's
		// shadow rather than as a dialog.
		PopupWindow out = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		out.getContentView().findViewById(R.id.loginout_sure).performClick();
		// The confirm tap writes "unlogin" synchronously, so no wait is needed before the check.
		assertEquals("unlogin", prefs.getString("islogin", ""));
		assertTrue(settings.isFinishing());
		// Logging out finishes the settings screen and starts the login screen.
		next(settings, LoginActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_tologin).getVisibility());
		main.findViewById(R.id.my_identity_layout).performClick(); // the certification row opens nothing now
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void visibilityToggleFlipsOnTheServer() throws Exception {
		String uid = login("13800005555").getString("uid");
		BaseSettingActivity settings = open(settings(), R.id.setting_basicsetting, BaseSettingActivity.class);
		click(settings, R.id.basesetting_seebtn);
		// The tap flips "see" from the "0" that login stored; the preference changes only after
		// the server replies, hence the wait.
		waitFor(() -> prefs.getString("see", "").equals("1"));
		assertEquals("1", userinfo(uid).getString("see"));
	}

	@Test
	public void alipayAccountIsSavedOnce() throws Exception {
		login("13800006666");
		// Synchronized because the cache is asked from whichever thread opens the connection,
		// which need not be the test thread.
		List<String> updates = Collections.synchronizedList(new ArrayList<String>());
		// Java's URL connections ask the default ResponseCache before a request when caching is
		// on. Returning null lets every request through to the server, so this only records the
		// query of each userupdatefield call.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				if (uri.getPath().endsWith("userupdatefield")) {
					updates.add(uri.getQuery());
				}
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		// The default ResponseCache is process-wide, so the finally removes it even when an
		// assertion fails, keeping it from counting in other tests.
		try {
			PayAccountFActivity check = open(open(me(), R.id.my_account_layout, AccountManagerActivity.class), R.id.accountmanager_pay, PayAccountFActivity.class);
			type(check, R.id.payaccount_phone, "13800006666");
			// The account's password, the same one the final login call hashes, which the first
			// screen checks before the account may be changed.
			type(check, R.id.payaccount_pwd, "123456");
			click(check, R.id.payaccount_commite);
			// The save screen opens only after the server accepts the password.
			waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
			PayAccountSActivity save = next(check, PayAccountSActivity.class);
			type(save, R.id.payaccounts_account, "pay@example.com");
			clickFor(save, R.id.payaccounts_save, "修改成功");
			assertTrue(check.isFinishing() && save.isFinishing());
		} finally {
			ResponseCache.setDefault(null);
		}
		// Exactly one update request was sent for the single save.
		assertEquals(1, updates.size());
		assertEquals("pay@example.com", prefs.getString("pay", ""));
		// The stored account comes back in the server's login reply, which also proves the value
		// was saved remotely and not only in the preferences.
		assertEquals("pay@example.com", new JSONObject(call("login", "mobile", "13800006666", "password",
				MD5Util.getSign("123456"))).getJSONObject("data").getString("pay"));
	}

	@Test
	public void feedbackReachesTheServerAndEmptyIsRefused() throws Exception {
		login("13800007777");
		AdviceActivity advice = open(settings(), R.id.setting_recommend, AdviceActivity.class);
		// An empty feedback is refused before any request, so the toast is already there without
		// waiting.
		click(advice, R.id.advice_commite);
		assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
		type(advice, R.id.advice_edittext, "很好用");
		clickFor(advice, R.id.advice_commite, "提交成功");
		assertTrue(advice.isFinishing());
	}

	@Test
	public void clearCacheAndAbout() throws Exception {
		login("13800009999");
				// Writes 2048 bytes, which the screen shows as 2048 / 1024 = "2.00KB".
				File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		MoreSettingActivity more = open(settings(), R.id.setting_moresetting, MoreSettingActivity.class);
		TextView size = (TextView) more.findViewById(R.id.moresetting_cachedata);
		assertEquals("2.00KB", size.getText().toString());
		click(more, R.id.moresetting_clearcache);
		// Clearing deletes the file and resets the shown size to "0K".
		assertEquals("0K", size.getText().toString());
		assertFalse(cached.exists());
		open(more, R.id.moresetting_about, AboutActivity.class);
	}
}
