/*
 * Tests the messages tab of the main screen: pushed notices, how they are kept per logged-in user,
 * deleting one, the login and logout broadcasts, and the chat pane. Notices arrive as an
 * "action_push" broadcast to the app's own package, as the push service would send them, and are
 * read back as NoticeInfo items of the notices list's adapter. Login state is set straight in
 * MyContext's preferences, and open screens learn of a change only from the "action_login" and
 * "action_loginout" broadcasts. Several tests build a second MainActivity to show that notices
 * outlive the screen that first received them.
 */
package com.evvolio.sxzb.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.ServerTestBase;
import com.evvolio.sxzb.head.activity.OrderDetailActivity;
import com.evvolio.sxzb.main.home.MainActivity;
import com.evvolio.sxzb.main.home.MyContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.rong.imkit.RongIM;

public class MessageTabTest extends ServerTestBase {

	/**
	 * The Robolectric application, used to send broadcasts and to reach the notification manager
	 * and the latest popup.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void loginAs(String uid) {
		// Sets only the two preference keys the notice store depends on; nothing is sent to the
		// server.
		MyContext.getInstance().getSharedPreferences().edit().putString("islogin", "login").putString("uid", uid).commit();
	}

	/** The push service's part: one notice to the app's receiver. */
	private void push(String title, String description) {
		// setPackage limits delivery to this app's receivers; idle then lets the receiver run
		// before anything is asserted.
		app.sendBroadcast(new Intent("action_push").setPackage(app.getPackageName())
				.putExtra("title", title).putExtra("description", description));
		idle();
	}

	/** Starts the main screen, opens the messages tab and its notices pane; returns the list. */
	private ListView openNotices(ActivityController<MainActivity> controller) {
		// The caller passes an unstarted controller, because setup may run only once per activity.
		MainActivity activity = controller.setup().get();
		activity.findViewById(R.id.main_message).performClick();
		idle();
		activity.findViewById(R.id.message_notice).performClick();
		idle();
		return (ListView) activity.findViewById(R.id.message_notice_list);
	}

	private static String title(ListView list, int position) {
		// Adapter items are NoticeInfo objects, so rows are checked by their model title rather
		// than by their views.
		return ((NoticeInfo) list.getAdapter().getItem(position)).getTitle();
	}

	@Test
	public void pushedNoticeShowsOpensFromItsNotificationAndReads() {
		loginAs("7");
		ListView list = openNotices(Robolectric.buildActivity(MainActivity.class));
		// A notice pushed while the pane is open appears at once, with no reload of the screen.
		push("认证成功", "您的认证已通过");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("认证成功", title(list, 0));

		// a fresh main screen from the notification's tap lands on the notices, read back from the store
		Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
				.getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The notification's content PendingIntent carries the intent it would start. Starting a
		// new main screen from it opens the notices pane, which reads the notice from the store.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		idle();
		list = (ListView) activity.findViewById(R.id.message_notice_list);
		// The list's parent is the notices pane, so its visibility shows which pane the tapped
		// notification opened.
		assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
		assertEquals(1, list.getAdapter().getCount());

		// A tap on row 0 starts the detail screen with that notice's title and description.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		NoticeDetailActivity screen = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
		assertEquals("认证成功", ((TextView) screen.findViewById(R.id.message_noticedetail_title)).getText().toString());
		assertEquals("您的认证已通过", ((TextView) screen.findViewById(R.id.message_noticedetail_content)).getText().toString());
	}

	@Test
	public void deletingOneNoticeKeepsTheOthers() {
		loginAs("7");
		push("一", "1");
		push("二", "2");
		ListView list = openNotices(Robolectric.buildActivity(MainActivity.class));
		push("三", "3"); // arrives while the list is open
		assertEquals(3, list.getAdapter().getCount());
		// The list shows the newest first, so row 0 is "三", the last notice pushed, and that is
		// the one the popup deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.noticepopwin_delete).performClick();
		assertEquals(2, list.getAdapter().getCount());

		// A fresh main screen reads the store again, proving the deletion was saved and the other
		// two kept their newest-first order.
		list = openNotices(Robolectric.buildActivity(MainActivity.class));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("二", title(list, 0));
		assertEquals("一", title(list, 1));
	}

	@Test
	public void noticesAreThoseOfTheUserLoggedIn() {
		// Notices are stored under the uid logged in when they arrive: "给8" for user 8, then "给7"
		// for user 7.
		loginAs("8");
		push("给8", "8");
		loginAs("7");
		push("给7", "7");
		MyContext.getInstance().getSharedPreferences().edit().putString("islogin", "unlogin").commit();
		ListView list = openNotices(Robolectric.buildActivity(MainActivity.class));
		// The login prompt sits in the same window as the list, so it is reached through the
		// list's root view.
		View prompt = list.getRootView().findViewById(R.id.message_notice_layout);
		assertEquals(View.VISIBLE, prompt.getVisibility());

		// as the login screen and the settings' logout tell the open screens
		loginAs("8");
		// Sent without a package, like the app's own login notice, so every registered screen can
		// react.
		app.sendBroadcast(new Intent("action_login"));
		idle();
		// After the login broadcast the prompt hides and the list shows only user 8's notice, not
		// the one pushed for user 7.
		assertEquals(View.GONE, prompt.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("给8", title(list, 0));
		MyContext.getInstance().getSharedPreferences().edit().putString("islogin", "unlogin").commit();
		// Logging out empties the list and shows the prompt again, though the stored notices
		// remain for their users.
		app.sendBroadcast(new Intent("action_loginout"));
		idle();
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void chatStartedFromAWorkShowsInTheChatPaneAndOpensAgain() throws Exception {
		for (String mobile : new String[] { "13800000001", "13800000003" }) {
			// Two publishers each post one work, so the feed holds two works by different users.
			publish(login(mobile).getString("uid"), "活", "其他");
		}
		// The last login leaves the app's session as this certified user, who opens both chats.
		certify(login("13800000002").getString("uid"));
		RongIM.getInstance().logout();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView works = (ListView) main.findViewById(R.id.head_listview);
		// The feed loads after a server reply, so the test waits for its adapter.
		waitFor(() -> works.getAdapter() != null);
		for (int row = 0; row < 2; row++) { // each work's chat with its publisher
			works.performItemClick(null, row, row);
			OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			// The contact phone is filled from the work's detail reply; tapping the chat row
			// before then would start a chat without the publisher's data.
			waitFor(() -> ((TextView) detail.findViewById(R.id.orderdetail_contactphone)).length() > 0);
			detail.findViewById(R.id.orderdetail_dialoglayout).performClick();
		}
		main.findViewById(R.id.main_message).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.message_dialog_list);
		assertEquals(2, list.getAdapter().getCount());
		// The chat list puts the most recently opened chat last. Feed row 0 was 0003's later work,
		// so its chat opened first, and the list reads 0003 then 0001.
		assertEquals("用户0003 用户0001", list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1));

		// a row opens that chat again, which makes it the newest
		list.performItemClick(null, 0, 0);
		// The chat list reloads on resume, which is when the reopened chat moves to the end.
		controller.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("用户0001 用户0003", list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1));
	}
}
