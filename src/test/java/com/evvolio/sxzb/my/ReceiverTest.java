/*
 * Drives the receiver's screens on the "me" tab with Robolectric. It seeds server state through
 * the ServerTestBase helpers login, publish, certify and call, then checks what lists, detail
 * screens and toasts show. The seed helper moves one work through application, payment, the
 * receiver's finish and the publisher's finish, and most tests start at one of those stages.
 * Screens are chained by clicking a view, reading the next started intent from the shadow activity
 * and building that class with the same intent, so each step needs the previous screen to have
 * started exactly the expected class. The slow helper installs a JVM-wide ResponseCache that holds
 * matching requests on a latch, and the After method removes it before the next test.
 */
package com.evvolio.sxzb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.ServerTestBase;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.main.home.MainActivity;
import com.evvolio.sxzb.my.activity.MyIssueCheckActivity;
import com.evvolio.sxzb.my.activity.MyOrdersActivity;
import com.evvolio.sxzb.my.activity.MyReceiveCheckActivity;
import com.evvolio.sxzb.my.activity.MyReceiveDetailActivity;
import com.evvolio.sxzb.my.activity.MyReceiveEvaluateActivity;
import com.evvolio.sxzb.my.activity.MyReceiveFinishActivity;
import com.evvolio.sxzb.my.activity.PersonEvaluationActivity;
import com.evvolio.sxzb.my.activity.ServiceEvaluateActivity;
import com.evvolio.sxzb.my.activity.TransRecordDetailActivity;
import com.evvolio.sxzb.my.activity.TransactRecordActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/** The receiver's jobs from the "me" tab, against the stand-in server. */
public class ReceiverTest extends ServerTestBase {

	/**
	 * Publisher uid, receiver uid and work id, set by seed or by a test body; pay reads all three,
	 * so they must be set before it runs.
	 */
	private String boss, me, wid;

	/**
	 * 13800000002 (logged in) applies for a work of 13800000001 with a quote of 80; then, by
	 * stage, the publisher pays for him (1), he says it is done (2), the publisher agrees (3).
	 */
	private void seed(int stage) throws Exception {
		boss = login("13800000001").getString("uid");
		wid = publish(boss, "修水管", "维修安装");
		// The receiver logs in after the publisher, which leaves his account as the one the
		// screens load; bothSidesPayRecordsListThePayment relies on this order too.
		me = login("13800000002").getString("uid");
		certify(me);
		call("receive_work", "uid", me, "wid", wid, "money", "80", "text", "我能修");
		// Each step checks stage > n, so a larger stage includes every earlier step: seed(0) only
		// applies, seed(1) adds payment, seed(2) adds re_finish, and seed(3) runs all of them.
		if (stage > 0) pay();
		if (stage > 1) call("re_finish?wid=" + wid + "&rid=" + me);
		if (stage > 2) call("finish?wid=" + wid);
	}

	/** The publisher's payment that chooses me, as the billing side hands the bill to the charge URL. */
	private void pay() throws Exception {
		// The charge is posted directly rather than through call; its extras name the work, the
		// chosen receiver (rid) and the payer, and the records test expects this amount of 8000 to
		// show as 80.
		HttpURLConnection charge = (HttpURLConnection) new URL("http://127.0.0.1:8080/charge").openConnection();
		// Asking for output makes HttpURLConnection send a POST instead of its default GET.
		charge.setDoOutput(true);
		charge.getOutputStream().write(("{\"order_no\":\"1\",\"amount\":8000,\"channel\":\"alipay\",\"extras\":{\"wid\":\""
				+ wid + "\",\"rid\":\"" + me + "\",\"uid\":\"" + boss + "\"}}").getBytes("UTF-8"));
		// getResponseCode sends the request and waits, so a refused charge fails here and not at a
		// later screen check.
		assertEquals(200, charge.getResponseCode());
	}

	/** Taps id on a and builds the screen it starts (asserted to be type). */
	private static <T extends Activity> T open(Activity a, int id, Class<T> type) {
		a.findViewById(id).performClick();
		return next(a, type);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// returns the next start or null; a null here fails on the following line.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views can be found and clicked.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The "me" tab of the app as it starts. */
	private static MainActivity me() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab click posts work to the main looper; idle runs it so the tab's views exist when
		// the caller looks them up.
		main.findViewById(R.id.main_my).performClick();
		idle();
		return main;
	}

	/** My orders, on the tab tab, its list loaded. */
	private static MyOrdersActivity orders(int tab, int list) throws Exception {
		MyOrdersActivity orders = open(me(), R.id.my_myorder_layout, MyOrdersActivity.class);
		orders.findViewById(tab).performClick();
		// The list is polled until it exists and has an adapter, and then idle lays out its rows
		// so getChildAt returns them.
		waitFor(() -> orders.findViewById(list) != null && ((ListView) orders.findViewById(list)).getAdapter() != null);
		idle();
		return orders;
	}

	private static MyOrdersActivity received() throws Exception {
		return orders(R.id.myorders_myreceive_layout, R.id.myorders_myreceive_listview);
	}

	/** The first row's button of my received works. */
	private static View button(Activity orders) {
		// getChildAt(0) is the first visible child, which is row 0 only while the list is scrolled
		// to the top.
		return ((ListView) orders.findViewById(R.id.myorders_myreceive_listview)).getChildAt(0)
				.findViewById(R.id.myissue_listitem_btn);
	}

	private static String state(Activity orders) {
		return ((TextView) button(orders)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// Footer views count toward getCount; with 10 data rows and one footer, getCount is 11 and
		// this returns 10.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static void scrollToEnd(ListView list) {
		// setSelection jumps to the last position and idle lays it out; the fling and a two-second
		// advance of the main looper's clock let the scroll settle, so anything listening for the
		// list to come to rest at the bottom runs.
		list.setSelection(list.getCount() - 1);
		idle();
		list.fling(2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A slow network: requests whose URL has a match of pattern wait until the latch is counted down. */
	private static CountDownLatch slow(String pattern) {
		CountDownLatch latch = new CountDownLatch(1);
		// As the JVM default, get is called by any connection that consults ResponseCache before
		// going to the network; returning null is a cache miss, so a held request still goes to
		// the server once the latch opens.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				try {
					// find matches anywhere in the URL, so a pattern with alternatives such as
					// "a|b" holds any request containing either part.
					if (Pattern.compile(pattern).matcher(uri.toString()).find()) {
						latch.await();
					}
				} catch (InterruptedException e) {
					// On interrupt the flag is restored and null is returned, so the request goes
					// ahead instead of hanging.
					Thread.currentThread().interrupt();
				}
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		// One countDown releases every waiting request, and any later matching request passes at
		// once.
		return latch;
	}

	@After
	public void fastAgain() {
		// Without this reset the hook would stay installed for the rest of the JVM and see every
		// later request.
		ResponseCache.setDefault(null);
	}

	/**
	 * With 11 rows on the server: the user stops at the footer twice while the next page (a
	 * request matching pattern) is slow and taps the footer, which opens nothing; then the one row
	 * left comes once and paging ends.
	 */
	private static void pageTwiceWhileSlow(Activity a, ListView list, String pattern) throws Exception {
		// The slow hook is installed only here, after the first page has loaded, so it holds only
		// the next-page request.
		CountDownLatch latch = slow(pattern);
		try {
			scrollToEnd(list);
			scrollToEnd(list);
			// The footer sits at position getCount - 1 and is the last visible child after
			// scrolling; clicking it must not start any screen.
			list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0);
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			// The latch is released in finally so a failed assertion cannot leave request threads
			// blocked.
			latch.countDown();
		}
		// Waiting for at least 11 rather than exactly 11 lets a duplicate page end the wait, and
		// the assertion below then fails: 10 first-page rows plus the last row loaded twice gives
		// 12.
		waitFor(() -> rows(list) >= 11);
		scrollToEnd(list);
		waitFor(() -> "加载到底了...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list));
	}

	@Test
	public void myApplicationWaitsThenIsChosenAfterPayment() throws Exception {
		// At stage 0 only the application exists, so the row shows the state before any payment.
		seed(0);
		MyOrdersActivity orders = received();
		assertEquals("未确认接单人", state(orders));
		button(orders).performClick();
		MyReceiveDetailActivity detail = next(orders, MyReceiveDetailActivity.class);
		// The detail fields are filled after a request returns, so the quote is polled before the
		// message is checked.
		waitFor(() -> text(detail, R.id.myreceive_detail_money).equals("80"));
		assertEquals("我能修", text(detail, R.id.myreceive_detail_message));

		pay();
		// received() builds a fresh main screen and orders screen, so the state after payment is
		// read from the server rather than from the old list.
		assertEquals("确认订单完成", state(received()));
	}

	@Test
	public void confirmingFinishWaitsForThePublisher() throws Exception {
		seed(1);
		MyOrdersActivity orders = received();
		button(orders).performClick();
		MyReceiveFinishActivity finish = next(orders, MyReceiveFinishActivity.class);
		finish.findViewById(R.id.myreceive_finish_surelayout).performClick();
		// Confirmation is asynchronous; the screen finishes only after it succeeds.
		waitFor(finish::isFinishing);
		assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
		// The orders screen opened before the confirmation is still alive, and its first row must
		// change to the new state without being reopened.
		waitFor(() -> state(orders).equals("等待发单人确认"));
	}

	@Test
	public void evaluatingThePublisherClosesItAndTheCheckShowsTheEvaluation() throws Exception {
		seed(3);
		MyOrdersActivity orders = received();
		assertEquals("评价发单人", state(orders));
		button(orders).performClick();
		MyReceiveEvaluateActivity evaluate = next(orders, MyReceiveEvaluateActivity.class);
		evaluate.findViewById(R.id.myreceive_evaluate_submit_btn).performClick();
		// Submitting without a star shows the error toast and keeps the screen open.
		assertEquals("星级不能为空", ShadowToast.getTextOfLatestToast());
		evaluate.findViewById(R.id.myreceive_evaluate_star4).performClick();
		((EditText) evaluate.findViewById(R.id.myreceive_evaluate_supplement_input)).setText("付款及时");
		evaluate.findViewById(R.id.myreceive_evaluate_submit_btn).performClick();
		waitFor(evaluate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		// the row redrawn in place opens the receiver's check screen, with the evaluation given to me
		call("bill", "uid", boss, "wid", wid, "rid", me, "assess", "3", "content", "干得不错");
		waitFor(() -> state(orders).equals("查看订单"));
		button(orders).performClick();
		MyReceiveCheckActivity check = next(orders, MyReceiveCheckActivity.class);
		waitFor(() -> text(check, R.id.myreceive_check_message).equals("干得不错"));
		// With a rating of 3, the third star uses min_star2 and the fourth uses min_star1, which
		// is the boundary between the stars given and those not given.
		assertEquals(R.drawable.min_star2, shadowOf(check.findViewById(R.id.myreceive_check_star3).getBackground())
				.getCreatedFromResId());
		assertEquals(R.drawable.min_star1, shadowOf(check.findViewById(R.id.myreceive_check_star4).getBackground())
				.getCreatedFromResId());
	}

	@Test
	public void collectedWorksListAndPagingStopsAtTheEnd() throws Exception {
		boss = login("13800000001").getString("uid");
		me = login("13800000002").getString("uid");
		// Eleven collected works are one more than the first page, which the assertion below shows
		// to hold 10 rows, newest first.
		for (int i = 1; i <= 11; i++) {
			call("addcollection?uid=" + me + "&wid=" + publish(boss, "任务" + i, "维修安装"));
		}
		MyOrdersActivity orders = orders(R.id.myorders_mycollection_layout, R.id.myorders_mycollection_listview);
		ListView list = (ListView) orders.findViewById(R.id.myorders_mycollection_listview);
		assertEquals(10, rows(list));
		assertEquals("任务11", ((OrderInfo) list.getItemAtPosition(0)).getTitle());
		scrollToEnd(list);
		// The second page carries only the oldest work, at index 10.
		waitFor(() -> rows(list) == 11);
		assertEquals("任务1", ((OrderInfo) list.getItemAtPosition(10)).getTitle());
		scrollToEnd(list);
		waitFor(() -> "加载到底了...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list));
	}

	@Test
	public void bothSidesPayRecordsListThePayment() throws Exception {
		seed(1);
		// Each row holds the sign and amount, the name shown, the check screen opened and the uid
		// extra expected. The first row is read as the receiver; the publisher's row expects no
		// uid, and getStringExtra returns null, which matches null.
		String[][] sides = { { "+80", "用户0001", MyReceiveCheckActivity.class.getName(), boss },
				{ "-80", "用户0002", MyIssueCheckActivity.class.getName(), null } };
		for (String[] side : sides) {
			TransactRecordActivity records = open(open(me(), R.id.my_myorder_layout, MyOrdersActivity.class),
					R.id.myorders_record, TransactRecordActivity.class);
			ListView list = (ListView) records.findViewById(R.id.transactrecord_listview);
			waitFor(() -> list.getAdapter() != null);
			idle();
			assertEquals(1, rows(list));
			assertEquals(side[1], text(list.getChildAt(0), R.id.id_item_transact_name));
			assertEquals(side[0], text(list.getChildAt(0), R.id.id_item_transact_money));
			list.performItemClick(list.getChildAt(0), 0, 0);
			TransRecordDetailActivity detail = next(records, TransRecordDetailActivity.class);
			assertEquals(side[0], text(detail, R.id.transactrecord_money));
			assertEquals("alipay", text(detail, R.id.transactrecord_method));
			detail.findViewById(R.id.transactrecord_detaillayout).performClick();
			Intent work = shadowOf(detail).getNextStartedActivity();
			assertEquals(side[2], work.getComponent().getClassName());
			assertEquals(wid, work.getStringExtra("wid"));
			assertEquals(side[3], work.getStringExtra("uid")); // whose profile the check screen opens
			// Switches the session to the publisher for the next pass; the extra login after the
			// last pass does no harm.
			login("13800000001");
		}
	}

	@Test
	public void ratingSummaryCountsTheStarsReceived() throws Exception {
		seed(3);
		// A rating of 5 given to the receiver, then his self-introduction is set.
		call("bill", "uid", boss, "wid", wid, "rid", me, "assess", "5", "content", "好");
		call("userupdatefield", "uid", me, "field", "resume", "value", "认真负责的好师傅");
		ServiceEvaluateActivity summary = open(me(), R.id.my_service_layout, ServiceEvaluateActivity.class);
		waitFor(() -> text(summary, R.id.sereva_get_first).length() > 0);
		assertEquals("1次", text(summary, R.id.sereva_get_first));
		assertEquals("0次", text(summary, R.id.sereva_iss_first));
		// The eight-character introduction shows as its first five characters followed by "...".
		assertEquals("认真负责的...", text(summary, R.id.serviceevalusta_text));
	}

	@Test
	public void emptySelfIntroductionIsRefused() throws Exception {
		me = login("13800000002").getString("uid");
		ServiceEvaluateActivity summary = open(me(), R.id.my_service_layout, ServiceEvaluateActivity.class);
		waitFor(() -> text(summary, R.id.sereva_get_first).length() > 0);
		summary.findViewById(R.id.serviceevalusta_selfevaluate).performClick();
		// The editor was started for a result, so its intent is taken from the for-result queue,
		// and receiveResult below hands its result back to the summary screen.
		ShadowActivity.IntentForResult started = shadowOf(summary).getNextStartedActivityForResult();
		PersonEvaluationActivity edit = Robolectric.buildActivity(PersonEvaluationActivity.class, started.intent)
				.setup().get();
		edit.findViewById(R.id.person_evalution_commite).performClick();
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.advice_edittext)).setText("守时&准时");
		edit.findViewById(R.id.person_evalution_commite).performClick();
		waitFor(edit::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		shadowOf(summary).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("守时&准时", text(summary, R.id.serviceevalusta_text));
		// The resume is read back from get_bill, so an & that split the request's parameters would
		// leave a shorter value and fail this check.
		assertEquals("守时&准时", new JSONObject(call("get_bill?uid=" + me)).getJSONObject("data").getString("resume"));
	}

	@Test
	public void collectionsPagedTwiceWhileSlowGetTheNextPageOnce() throws Exception {
		boss = login("13800000001").getString("uid");
		me = login("13800000002").getString("uid");
		for (int i = 1; i <= 11; i++) {
			call("addcollection?uid=" + me + "&wid=" + publish(boss, "任务" + i, "维修安装"));
		}
		MyOrdersActivity orders = orders(R.id.myorders_mycollection_layout, R.id.myorders_mycollection_listview);
		// The collection list's next-page request is the one whose URL contains maxId.
		pageTwiceWhileSlow(orders, (ListView) orders.findViewById(R.id.myorders_mycollection_listview), "maxId");
	}

	@Test
	public void receivedWorksPagedTwiceWhileSlowGetTheNextPageOnce() throws Exception {
		boss = login("13800000001").getString("uid");
		me = login("13800000002").getString("uid");
		// The receiver is certified before receive_work, as in seed.
		certify(me);
		for (int i = 1; i <= 11; i++) {
			call("receive_work", "uid", me, "wid", publish(boss, "任务" + i, "维修安装"), "money", "80", "text", "我能修");
		}
		MyOrdersActivity orders = received();
		pageTwiceWhileSlow(orders, (ListView) orders.findViewById(R.id.myorders_myreceive_listview), "maxId");
	}

	@Test
	public void payRecordsPagedTwiceWhileSlowGetTheNextPageOnce() throws Exception {
		boss = login("13800000001").getString("uid");
		me = login("13800000002").getString("uid");
		certify(me);
		for (int i = 1; i <= 11; i++) {
			wid = publish(boss, "任务" + i, "维修安装");
			call("receive_work", "uid", me, "wid", wid, "money", "80", "text", "我能修");
			pay();
		}
		TransactRecordActivity records = open(open(me(), R.id.my_myorder_layout, MyOrdersActivity.class),
				R.id.myorders_record, TransactRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.transactrecord_listview);
		waitFor(() -> list.getAdapter() != null);
		// Pay records page by a page= parameter instead of maxId.
		pageTwiceWhileSlow(records, list, "page=");
	}

	@Test
	public void leavingMyOrdersBeforeItsListsArriveIsQuiet() throws Exception {
		me = login("13800000002").getString("uid");
		// A work published by the same user gives the issued list something to load.
		publish(me, "我的任务", "维修安装");
		CountDownLatch latch = slow("get_personwork|receive_people|get_collection");
		try {
			MainActivity main = me();
			main.findViewById(R.id.my_myorder_layout).performClick();
			// A controller is kept instead of the activity alone so the screen can be paused,
			// stopped and destroyed below.
			ActivityController<MyOrdersActivity> orders = Robolectric.buildActivity(MyOrdersActivity.class,
					shadowOf(main).getNextStartedActivity()).setup();
			orders.get().findViewById(R.id.myorders_mycollection_layout).performClick();
			idle();
			orders.pause().stop().destroy(); // back, before the two lists arrive
		} finally {
			latch.countDown();
		}
		// The released requests finish on other threads in real time; the sleep lets them return
		// and idle runs their callbacks against the destroyed screen, and the test passes only if
		// none of them throws.
		Thread.sleep(500);
		idle();
	}
}
