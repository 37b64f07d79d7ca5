/*
 * Drives MainActivity's home tab and the screens it opens: the category list, the work detail, the
 * report and a publisher's profile. Data is seeded through the server's requests with
 * ServerTestBase's helpers. Each test logs users in by mobile, publishes works, builds screens and
 * taps views, then checks the texts shown, the toasts, the next started activity or the server's
 * replies to direct calls. Replies come from the request pool's threads, so checks go through
 * waitFor. A Thread.sleep before a final idle gives a duplicate reply time to show itself. The
 * fields main and list are set by feed and read afterwards.
 */
package com.evvolio.sxzb.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.ServerTestBase;
import com.evvolio.sxzb.head.activity.AllClassifyActivity;
import com.evvolio.sxzb.head.activity.Head_F;
import com.evvolio.sxzb.head.activity.OrderDetailActivity;
import com.evvolio.sxzb.head.activity.ReportActivity;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.main.home.MainActivity;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.my.activity.MyReceiveDetailActivity;
import com.evvolio.sxzb.my.perinfo.PerInfo_F;
import com.evvolio.sxzb.my.perinfo.PersonalInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

/** The home tab's jobs from the main screen, against the stand-in server. */
public class HomeTest extends ServerTestBase {

	/**
	 * Both are set by feed and read later, even after other screens have been opened from main.
	 */
	private MainActivity main;
	private ListView list;

	/** One work by another user; returns its wid, with 13800000002 logged in. */
	private static String othersWork() throws Exception {
		// The second login replaces the session keys, so the work shown later belongs to someone
		// other than the logged-in user.
		String wid = publish(login("13800000001").getString("uid"), "修水管", "维修安装");
		login("13800000002");
		return wid;
	}

	/** The main screen, its home tab's feed loaded. */
	private void feed() throws Exception {
		// The feed loads from the server after setup, so the adapter is awaited; the extra idle
		// lets the list lay out its rows before tests read its children.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.head_listview);
		waitFor(() -> list.getAdapter() != null);
		idle();
	}

	private static String title(ListView list, int row) {
		return ((OrderInfo) list.getAdapter().getItem(row)).getTitle();
	}

	/** Builds the screen the last tap on from started. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Takes the next queued intent and fails if none was started. The class check catches a
		// tap that started another screen, and the intent's extras reach the new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void liftAtTheBottom(ScrollView scroll) {
		// ScrollView clamps this to its maximum, so any content height ends at the bottom; the
		// bare ACTION_UP then acts as a finger lifted there.
		scroll.scrollTo(0, 100000);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The profile screen that a tap on row 0's head image starts, made but not yet started. */
	private ActivityController<PersonalInfoActivity> profileOfFirstRow() throws Exception {
		feed();
		list.getChildAt(0).findViewById(R.id.head_listitem_headimage).performClick();
		// Only created, so a test can tap before onStart or drive the lifecycle itself.
		return Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(main).getNextStartedActivity()).create();
	}

	private static long shownInfoTabs(PersonalInfoActivity profile) {
		// More than one shown PerInfo_F would mean the info tab was added twice.
		return profile.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PerInfo_F && !f.isHidden()).count();
	}

	private OrderDetailActivity detailOfFirstRow() throws Exception {
		feed();
		list.performItemClick(null, 0, 0);
		OrderDetailActivity detail = open(main, OrderDetailActivity.class);
		// The detail fills in after its own request, so text in the title marks it as loaded.
		waitFor(() -> text(detail, R.id.orderdetail_title).length() > 0);
		return detail;
	}

	@Test
	public void feedListsNewestFirstAndLoadsTheNextPage() throws Exception {
		String uid = login("13800000001").getString("uid");
		for (int i = 1; i <= 11; i++) {
			publish(uid, "任务" + i, "跑腿代办");
		}
		// Clearing the session removes the login keys, so the feed is built without a logged-in
		// user.
		MyContext.getInstance().getSharedPreferences().edit().clear().commit();
		feed();
		// Eleven works against a first page of ten rows, newest first: the eleventh published is
		// row 0, and no toast should appear yet.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("任务11", title(list, 0));
		assertEquals(0, ShadowToast.shownToastCount());

		// a finger lifted at the bottom of the page asks for the next one
		ScrollView scroll = (ScrollView) main.findViewById(R.id.head_scrollview);
		scroll.scrollTo(0, 100000);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The second page holds the one remaining work, the oldest, which lands at index 10.
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("任务1", title(list, 10));
		idle();
		assertEquals(11, list.getChildCount()); // the list in the page shows every row
	}

	@Test
	public void turningTheMainScreenAndBackKeepsOneOfEachTab() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// A second tab is shown and the home list must have loaded, so both tabs exist before the
		// activity is recreated.
		controller.get().findViewById(R.id.main_my).performClick();
		waitFor(() -> controller.get().findViewById(R.id.head_listview) != null
				&& ((ListView) controller.get().findViewById(R.id.head_listview)).getAdapter() != null);
		RuntimeEnvironment.setQualifiers("+land");
		// Each configurationChange recreates the activity with its saved state unless it handles
		// the change itself; controller.get then gives the newest instance.
		controller.configurationChange();
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		main = controller.get();
		main.findViewById(R.id.main_message).performClick();
		main.findViewById(R.id.main_head).performClick();
		idle();
		List<Fragment> tabs = main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f.getId() == R.id.main_content).collect(Collectors.toList());
		// Three tab fragments remain after two recreations and three tab taps; a recreated
		// activity that added its tabs again would leave more.
		assertEquals(3, tabs.size());
		assertEquals(1, tabs.stream().filter(f -> !f.isHidden()).count());
		assertTrue(tabs.stream().filter(f -> !f.isHidden()).allMatch(f -> f instanceof Head_F));
	}

	@Test
	public void aLiftAtTheBottomAsksOnceAndNotWithNoRows() throws Exception {
		feed(); // nothing published yet
		// With no rows there is nothing to page from; any toast caused here would push the final
		// count to two.
		liftAtTheBottom((ScrollView) main.findViewById(R.id.head_scrollview));
		othersWork();
		feed();
		ScrollView scroll = (ScrollView) main.findViewById(R.id.head_scrollview);
		liftAtTheBottom(scroll);
		liftAtTheBottom(scroll); // again before the reply
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// Gives a second request's reply time to arrive and toast, so a count of one shows that
		// only one request went out.
		Thread.sleep(300);
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("加载到底了...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCategoryListAsksForItsNextPageOnceBeforeTheReply() throws Exception {
		publish(login("13800000001").getString("uid"), "遛狗", "跑腿代办");
		feed();
		((AdapterView<?>) main.findViewById(R.id.head_gridview)).performItemClick(null, 0, 0);
		AllClassifyActivity screen = open(main, AllClassifyActivity.class);
		ListView rows = (ListView) screen.findViewById(R.id.head_allclassify_listview);
		waitFor(() -> rows.getAdapter() != null);
		idle();
		// The single row already shows the list's end, so a lift without scrolling asks for the
		// next page; the second lift comes before the first reply.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		Thread.sleep(300);
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("加载到底了...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsStillOpenAfterARefreshWithoutNetwork() throws Exception {
		publish(login("13800000001").getString("uid"), "遛狗", "跑腿代办");
		login("13800000002");
		feed();
		((AdapterView<?>) main.findViewById(R.id.head_gridview)).performItemClick(null, 0, 0);
		AllClassifyActivity screen = open(main, AllClassifyActivity.class);
		ListView rows = (ListView) screen.findViewById(R.id.head_allclassify_listview);
		waitFor(() -> rows.getAdapter() != null);
		// Stopped after both lists have loaded, so every later request fails while the rows
		// already shown stay.
		server.stop();
		// another time order, and the home feed reloading on a login, both find no network
		screen.findViewById(R.id.head_allclassify_time_layout).performClick();
		((ListView) screen.findViewById(R.id.popupwindow_listview)).performItemClick(null, 1, 1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_login"));
		// One toast for each failed request: the category list's reorder and the home feed's
		// reload.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		// Tapping row 0 on both lists must still start a detail screen; open fails on a missing
		// intent or on another class.
		rows.performItemClick(null, 0, 0);
		open(screen, OrderDetailActivity.class);
		list.performItemClick(null, 0, 0);
		open(main, OrderDetailActivity.class);
	}

	@Test
	public void bannerAndCategoryListOnlyThatCategory() throws Exception {
		String uid = login("13800000001").getString("uid");
		publish(uid, "跑腿1", "跑腿代办");
		publish(uid, "保洁1", "家政保洁");
		publish(uid, "跑腿2", "跑腿代办");
		feed();
		// the first banner links to the first category (cate_0)
		((ViewGroup) main.findViewById(R.id.cycle_viewpager)).getChildAt(0).performClick();
		// Read with a default of 0, so a missing extra fails just as a wrong one does.
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("classifyselect", 0));

		((AdapterView<?>) main.findViewById(R.id.head_gridview)).performItemClick(null, 0, 0);
		AllClassifyActivity screen = open(main, AllClassifyActivity.class);
		ListView rows = (ListView) screen.findViewById(R.id.head_allclassify_listview);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals("跑腿代办", text(screen, R.id.allclassify_title));
		// Only the two works of this category, with 跑腿2, the newer one, first.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("跑腿2", title(rows, 0));

		screen.findViewById(R.id.head_allclassify_classify_layout).performClick();
		((ListView) screen.findViewById(R.id.popupwindow_listview)).performItemClick(null, 2, 2);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("保洁1", title(rows, 0));
	}

	@Test
	public void detailShowsTheWorkAndMasksThePhoneForTheUncertified() throws Exception {
		othersWork();
		OrderDetailActivity detail = detailOfFirstRow();
		assertEquals("修水管", text(detail, R.id.orderdetail_title));
		// Money is shown with a currency sign and a space; the contact phone comes back masked
		// because this user is not certified.
		assertEquals("￥ 100", text(detail, R.id.orderdetail_money));
		assertEquals("张三", text(detail, R.id.orderdetail_contactname));
		assertEquals("138****567", text(detail, R.id.orderdetail_contactphone));
	}

	@Test
	public void collectingListsTheWorkInMyCollection() throws Exception {
		String wid = othersWork();
		feed();
		View star = list.getChildAt(0).findViewById(R.id.head_listitem_collection);
		star.performClick();
		// The star's drawable changes only after the server's reply, so it is awaited rather than
		// checked at once.
		waitFor(() -> shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.collection_down);
		// Lists the collection of the logged-in user, whose uid the login stored in the session.
		String mine = "get_collection?uid=" + MyContext.getInstance().getSharedPreferences().getString("uid", "");
		assertTrue(call(mine).contains("\"wid\":\"" + wid + "\""));
		star.performClick();
		waitFor(() -> shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.collection_up);
		assertFalse(call(mine).contains("\"wid\""));
	}

	@Test
	public void certifiedQuoteMakesMeAnApplicantAndAnEmptyOneIsRefused() throws Exception {
		String wid = publish(login("13800000001").getString("uid"), "遛狗", "跑腿代办");
		othersWork(); // newer: the home feed's row 0
		// The session's uid is the second user's, since othersWork logged that user in last;
		// certify also sets power in the session.
		certify(MyContext.getInstance().getSharedPreferences().getString("uid", ""));
		feed();
		// applied to from the category list, whose row 0 is another work than the home feed's
		((AdapterView<?>) main.findViewById(R.id.head_gridview)).performItemClick(null, 0, 0);
		AllClassifyActivity screen = open(main, AllClassifyActivity.class);
		ListView rows = (ListView) screen.findViewById(R.id.head_allclassify_listview);
		waitFor(() -> rows.getAdapter() != null);
		rows.performItemClick(null, 0, 0);
		OrderDetailActivity detail = open(screen, OrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.orderdetail_title).length() > 0);
		detail.findViewById(R.id.orderdetail_surelayout).performClick();
		// The empty quote is refused at once, before any request, so the toast is read without
		// waiting.
		assertEquals("报价不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.orderdetail_inputmoney)).setText("80");
		detail.findViewById(R.id.orderdetail_surelayout).performClick();
		// The detail finishes on success, after the server's reply.
		waitFor(detail::isFinishing);
		assertEquals("已申请订单", ShadowToast.getTextOfLatestToast());
		// The server's applicant list for the first work now names the applying user.
		assertTrue(call("check?wid=" + wid).contains("\"uname\":\"用户0002\""));

		// tapping the work again opens my application, and only that; the home feed's row 0 is unchanged
		rows.performItemClick(null, 0, 0);
		open(screen, MyReceiveDetailActivity.class);
		// Null: the tap started MyReceiveDetailActivity alone, not a detail screen as well.
		assertNull(shadowOf(screen).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		open(main, OrderDetailActivity.class);
	}

	@Test
	public void aQuoteThatIsNoNumberIsRefused() throws Exception {
		othersWork();
		certify(MyContext.getInstance().getSharedPreferences().getString("uid", ""));
		OrderDetailActivity detail = detailOfFirstRow();
		((EditText) detail.findViewById(R.id.orderdetail_inputmoney)).setText(".");
		detail.findViewById(R.id.orderdetail_surelayout).performClick();
		// A lone dot is expected to be refused with its own message, distinct from the empty case.
		assertEquals("报价错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWorkWithTwoApplicantsOpensOneDetailForAThirdUser() throws Exception {
		String wid = othersWork();
		for (String mobile : new String[] { "13800000003", "13800000004" }) {
			String uid = login(mobile).getString("uid");
			certify(uid);
			// These applications go straight to the server as each certified user; the session
			// stays the last one's until the next login.
			call("receive_work", "uid", uid, "wid", wid, "money", "80", "text", "");
		}
		login("13800000002");
		feed();
		list.performItemClick(null, 0, 0);
		open(main, OrderDetailActivity.class);
		// Nothing else started: with two applicants, a non-applicant's tap opens a single detail.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void reportReachesTheServerAndOneWithNoReasonIsRefused() throws Exception {
		othersWork();
		OrderDetailActivity detail = detailOfFirstRow();
		detail.findViewById(R.id.orderdetail_report).performClick();
		ReportActivity report = open(detail, ReportActivity.class);
		report.findViewById(R.id.report_commit).performClick();
		// No reason chosen, so the report is refused at once, without a request.
		assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast());
		// report_three picks a reason; the report is then sent, and the screen finishes on the
		// reply.
		report.findViewById(R.id.report_three).performClick();
		report.findViewById(R.id.report_commit).performClick();
		waitFor(report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileShowsTheirWorksAndRatings() throws Exception {
		// the publisher rates 13800000002 five stars for a work done
		String boss = login("13800000001").getString("uid");
		String uid = login("13800000002").getString("uid");
		certify(uid);
		String wid = publish(boss, "修水管", "维修安装");
		call("receive_work", "uid", uid, "wid", wid, "money", "80", "text", "");
		// The payment notice is posted as raw JSON, not as a form, so call is not used; the
		// response code is checked so a failed charge stops the test here.
		HttpURLConnection charge = (HttpURLConnection) new URL("http://127.0.0.1:8080/charge").openConnection();
		charge.setDoOutput(true);
		charge.getOutputStream().write(("{\"order_no\":\"1\",\"amount\":8000,\"extras\":{\"wid\":\"" + wid
				+ "\",\"rid\":\"" + uid + "\",\"uid\":\"" + boss + "\"}}").getBytes("UTF-8"));
		assertEquals(200, charge.getResponseCode());
		// The receiver's finish, the publisher's finish and a five-star bill follow, each as its
		// own request, leaving the work done and rated.
		call("re_finish?wid=" + wid + "&rid=" + uid);
		call("finish?wid=" + wid);
		call("bill", "uid", boss, "wid", wid, "rid", uid, "assess", "5", "content", "好");
		// Published last, so this work is row 0 of the feed, and its head image leads to the rated
		// user's profile.
		publish(uid, "我的任务", "其他");

		feed();
		list.getChildAt(0).findViewById(R.id.head_listitem_headimage).performClick();
		PersonalInfoActivity profile = open(main, PersonalInfoActivity.class);
		// The counts fill in after the profile's own request, so a non-empty count marks the load.
		waitFor(() -> text(profile, R.id.perper_get_first).length() > 0);
		assertEquals("用户0002", text(profile, R.id.perinfo_username));
		assertEquals("1次", text(profile, R.id.perper_get_first));
		assertEquals("0次", text(profile, R.id.perper_iss_first));

		profile.findViewById(R.id.perinfo_issue).performClick();
		// The issue tab builds its list on first show and loads it from the server, so both the
		// view and its adapter are awaited.
		waitFor(() -> profile.findViewById(R.id.perinfo_issue_listview) != null
				&& ((ListView) profile.findViewById(R.id.perinfo_issue_listview)).getAdapter() != null);
		assertEquals("我的任务", title((ListView) profile.findViewById(R.id.perinfo_issue_listview), 0));
	}

	@Test
	public void infoTabTappedBeforeTheProfileLoadsShowsOnce() throws Exception {
		othersWork();
		ActivityController<PersonalInfoActivity> profile = profileOfFirstRow();
		// Tapped while the profile is only created, before its data has loaded.
		profile.get().findViewById(R.id.perinfo_perinfo).performClick();
		profile.start().resume();
		waitFor(() -> text(profile.get(), R.id.perinfo_username).length() > 0);
		idle();
		// The early tap and the later load together must show exactly one info tab.
		assertEquals(1, shownInfoTabs(profile.get()));
	}

	@Test
	public void profileLoadedWhileInTheBackgroundShowsOnReturn() throws Exception {
		othersWork();
		// Stopped at once, so the profile's reply arrives while it is in the background.
		ActivityController<PersonalInfoActivity> profile = profileOfFirstRow().start().resume().pause().stop();
		waitFor(() -> text(profile.get(), R.id.perinfo_username).length() > 0);
		profile.restart().resume();
		waitFor(() -> text(profile.get(), R.id.perper_get_first).length() > 0);
		assertEquals(1, shownInfoTabs(profile.get()));
	}

	@Test
	public void myWorksTabLeftBeforeItsReplyIsNoCrash() throws Exception {
		publish(login("13800000001").getString("uid"), "修水管", "维修安装");
		ActivityController<PersonalInfoActivity> profile = profileOfFirstRow().start().resume();
		waitFor(() -> text(profile.get(), R.id.perinfo_username).length() > 0);
		profile.get().findViewById(R.id.perinfo_issue).performClick();
		idle();
		// Destroyed while the issue tab's request may still be out; the sleep and idle let its
		// reply land afterwards, and the test passes if nothing throws.
		profile.pause().stop().destroy();
		Thread.sleep(300);
		idle();
	}
}
