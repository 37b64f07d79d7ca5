/*
 * Walks the publisher's side of a work: publishing through the release screen, editing, choosing
 * and paying an applicant, confirming completion, evaluating, cancelling, and loading more rows.
 * Most setup goes straight to the server through call (publish, apply). Each test then opens the
 * works tab of 我的订单 from a fresh MainActivity, acts on row buttons and reads the result back from
 * the server with work and receiveStyle. Payment runs through the pingplusplus PayActivity, whose
 * outcome follows PaySwitch.paid, and the @After resets it so every test starts with unpaid. The
 * uid field holds the publisher's id once publisher() has run, and publish depends on it; the tall
 * screen qualifier keeps two rows laid out so getChildAt can reach them.
 */
package com.evvolio.sxzb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.ServerTestBase;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.issue.activity.ReleaseTaskAty;
import com.evvolio.sxzb.main.home.MainActivity;
import com.evvolio.sxzb.my.activity.EmployerClauseActivity;
import com.evvolio.sxzb.my.activity.MyIssueCheckActivity;
import com.evvolio.sxzb.my.activity.MyIssueContactActivity;
import com.evvolio.sxzb.my.activity.MyIssueDetailActivity;
import com.evvolio.sxzb.my.activity.MyIssueEvaluateActivity;
import com.evvolio.sxzb.my.activity.MyIssueFinishActivity;
import com.evvolio.sxzb.my.activity.MyOrdersActivity;
import com.evvolio.sxzb.my.model.MyIssueInfo;
import com.evvolio.sxzb.util.MD5Util;
import com.pingplusplus.libone.PayActivity;
import com.pingplusplus.libone.PaySwitch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** The publisher's jobs from the main screen, against the stand-in server. */
@Config(qualifiers = "h1000dp") // two rows of my works on screen
public class PublisherTest extends ServerTestBase {

	/**
	 * Set by publisher(); publish sends it as the work's owner, so it must run first.
	 */
	private String uid;

	@After
	public void unpaid() {
		// Resets the process-wide payment switch so a paid test cannot make a later one succeed.
		PaySwitch.paid(false);
	}

	/** Publishes through the server as the logged-in publisher; returns the wid. */
	private String publish(String title) throws Exception {
		// Every work gets the same fixed fields, so tests read back endtime 2030-01-01 and
		// deadline 2030-06-30 unless a screen changes them.
		return new JSONObject(call("release_work", "uid", uid, "type", "跑腿代办", "title", title, "content", "取快递",
				"money", "30", "endtime", "2030-01-01", "deadline", "2030-06-30", "cname", "王", "phone",
				"13800000001", "address", "北京市", "place", "幸福路1号")).getJSONObject("data").getString("wid");
	}

	/** A certified user applies with a quote; the publisher's session stays. */
	private String apply(String mobile, String wid, String money) throws Exception {
		// Logs the applicant in through call, so the app's stored session is not touched, then
		// raises the applicant to power 2 before applying with the given quote.
		String rid = new JSONObject(call("login", "mobile", mobile, "password",
				MD5Util.getSign("123456"))).getJSONObject("data").getString("uid");
		call("admin_certify?uid=" + rid + "&power=2");
		call("receive_work", "uid", rid, "wid", wid, "money", money, "text", "我来");
		return rid;
	}

	private String publisher() throws Exception {
		return uid = login("13800000001").getString("uid");
	}

	/** My works: the me tab, 我的订单, its first tab with n rows loaded. */
	private static ListView myIssues(int n) throws Exception {
		return orders(R.id.myorders_myissue_layout, R.id.myorders_myissue_listview, n);
	}

	/**
	 * Each call builds a new main screen and a new MyOrdersActivity, so the list reflects the
	 * server as it is at that moment.
	 */
	private static ListView orders(int tab, int id, int n) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_my).performClick();
		idle();
		main.findViewById(R.id.my_myorder_layout).performClick();
		Activity orders = Robolectric.buildActivity(MyOrdersActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		orders.findViewById(tab).performClick();
		// getCount includes the footer row, so n loaded rows means a count of n + 1. The view and
		// its adapter may not exist until the tab's reply arrives, so each is checked before use.
		waitFor(() -> orders.findViewById(id) != null && ((ListView) orders.findViewById(id)).getAdapter() != null
				&& ((ListView) orders.findViewById(id)).getCount() - 1 == n); // less the footer
		// Lets the rows be laid out, because button reads them with getChildAt.
		idle();
		return (ListView) orders.findViewById(id);
	}

	private static Button button(ListView list, int row) {
		// getChildAt counts the views on screen, not adapter positions. That works here because
		// the tall screen keeps the first rows visible from the top.
		return (Button) list.getChildAt(row).findViewById(R.id.myissue_listitem_btn);
	}

	/** Taps a row's button and starts the screen it opens. */
	private static <T extends Activity> T open(ListView list, int row, Class<T> screen) {
		button(list, row).performClick();
		// The row button starts its screen through the application context, so the intent is read
		// from the application's shadow and not from the orders screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** As open, but the screen is not yet drawn, which leaves its first reply unhandled until visible(). */
	private static <T extends Activity> ActivityController<T> opening(ListView list, int row, Class<T> screen) {
		button(list, row).performClick();
		return Robolectric.buildActivity(screen, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.create().start().resume();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JSONObject work(String wid) throws Exception {
		// The server's copy of the work: the first entry of the "work" array in the check reply.
		return new JSONObject(call("check?wid=" + wid)).getJSONObject("data").getJSONArray("work").getJSONObject(0);
	}

	private static String receiveStyle(String rid) throws Exception {
		// The receive_style of the first entry in the user's receive_people reply, which is that
		// applicant's state for the work.
		return new JSONObject(call("receive_people?uid=" + rid)).getJSONArray("data").getJSONObject(0)
				.getString("receive_style");
	}

	/** The applicants screen of row `row` with its applicants loaded. */
	private MyIssueContactActivity contact(ListView list, int row) throws Exception {
		final MyIssueContactActivity contact = open(list, row, MyIssueContactActivity.class);
		final ListView applicants = (ListView) contact.findViewById(R.id.myissue_contact_listview);
		// The adapter is set when the applicants reply has been handled, so callers can reach rows
		// right away.
		waitFor(() -> applicants.getAdapter() != null);
		return contact;
	}

	/** Chooses applicant `row` and goes through the payment stand-in; returns the bill it was handed. */
	private static JSONObject pay(MyIssueContactActivity contact, int row) throws Exception {
		ListView applicants = (ListView) contact.findViewById(R.id.myissue_contact_listview);
		// getView builds the row afresh from the adapter instead of reading an on-screen child, so
		// the row need not be laid out.
		applicants.getAdapter().getView(row, null, applicants).findViewById(R.id.myissue_contact_surelayout)
				.performClick();
		EmployerClauseActivity clause = Robolectric
				.buildActivity(EmployerClauseActivity.class, shadowOf(contact).getNextStartedActivity()).setup().get();
		clause.findViewById(R.id.id_employer_clause_agree).performClick();
		// The clause screen starts the payment for a result; the returned intent also carries the
		// bill the app built.
		Intent bill = shadowOf(clause).getNextStartedActivityForResult().intent;
		final PayActivity payment = Robolectric.buildActivity(PayActivity.class, bill).setup().get();
		// PayActivity finishes by itself once it has set its result, which depends on PaySwitch.
		waitFor(() -> payment.isFinishing());
		// Hands the payment's result back to the clause screen, which is how the app learns
		// whether it was paid.
		shadowOf(clause).receiveResult(bill, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		return new JSONObject(bill.getStringExtra("bill"));
	}

	private static void fill(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * DatePicker months count from zero, so 5 is June: pickDate(..., 2031) yields 2031-06-30, the
	 * deadline checked at the end of the publish test.
	 */
	private static void pickDate(Activity a, int id, int year) {
		a.findViewById(id).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, 5, 30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void publishingListsTheWorkUnderMyWorksAndOnTheFeed() throws Exception {
		publisher();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_release).performClick();
		final ReleaseTaskAty aty = Robolectric.buildActivity(ReleaseTaskAty.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		aty.findViewById(R.id.release_task_type).performClick();
		final AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// Waits because the category list fills in after the server's reply.
		waitFor(() -> types.getListView().getAdapter().getCount() == 6); // the server's categories but 全部
		// Item 1 is 家政保洁, which the type field then shows and the server later stores.
		shadowOf(types).clickOnItem(1);
		assertEquals("家政保洁", text(aty, R.id.release_task_type));
		// With the title still empty, the commit is refused before any request, so the toast is
		// already shown.
		aty.findViewById(R.id.release_task_commit).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		fill(aty, R.id.release_task_title, "擦窗户");
		fill(aty, R.id.release_task_content, "三扇窗");
		fill(aty, R.id.release_task_money, "80");
		pickDate(aty, R.id.release_task_endtime, 2030);
		pickDate(aty, R.id.release_task_deadline, 2031);
		fill(aty, R.id.release_task_contactname, "王女士");
		fill(aty, R.id.release_task_phone, "13800000001");
		fill(aty, R.id.release_task_place, "北京市 朝阳区");
		fill(aty, R.id.release_task_address, "幸福路1号");
		// a picture from the camera (the add item, then 拍照), magnified on a tap
		GridView grid = (GridView) aty.findViewById(R.id.release_task_gridview);
		// With no picture yet, item 0 is the add item, which opens the popup with the camera
		// option.
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.select_image_photo).performClick();
		Intent camera = shadowOf(aty).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app chooses where the photo goes and passes it as EXTRA_OUTPUT.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 4x4 PNG at that path, as a camera would.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(out.getPath()));
		// The result carries no data intent, so the app must read the photo from the path it
		// chose.
		shadowOf(aty).receiveResult(camera, Activity.RESULT_OK, null);
		// Item 0 is now the picture, and a tap opens the enlarged view with that file's path.
		grid.performItemClick(null, 0, 0);
		assertEquals(out.getPath(), shadowOf(aty).getNextStartedActivity().getStringExtra("img uri"));
		aty.findViewById(R.id.release_task_commit).performClick();
		// The commit waits on the server, so the screen finishes and shows its toast only later.
		waitFor(() -> aty.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// the feed reloads on action_myissue
		final ListView feed = (ListView) main.findViewById(R.id.head_listview);
		// Waits for the feed to reload after the new work is published.
		waitFor(() -> feed.getAdapter().getCount() == 1);
		assertEquals("擦窗户", ((OrderInfo) feed.getAdapter().getItem(0)).getTitle());
		ListView list = myIssues(1);
		// With no applicants, the row's button reads 暂无接单人.
		assertEquals("暂无接单人", button(list, 0).getText().toString());
		final MyIssueDetailActivity detail = open(list, 0, MyIssueDetailActivity.class);
		waitFor(() -> !text(detail, R.id.myissue_finish_title).isEmpty());
		assertEquals("擦窗户 2030-06-30 北京市 朝阳区 幸福路1号", text(detail, R.id.myissue_finish_title) + " "
				+ text(detail, R.id.myissue_finish_finishtime) + " " + text(detail, R.id.myissue_finish_contactplace)
				+ " " + text(detail, R.id.myissue_finish_contactaddress));
		// The feed item's oid is the work's wid on the server.
		JSONObject w = work(((OrderInfo) feed.getAdapter().getItem(0)).getOid());
		// The server kept the chosen type, the money, the deadline from pickDate and the one
		// photo.
		assertEquals("家政保洁 80 2031-06-30 1", w.getString("type") + " " + w.getString("money") + " "
				+ w.getString("deadline") + " " + w.getJSONArray("pics").length());
	}

	@Test
	public void editChangesTheWorkOnTheServer() throws Exception {
		publisher();
		String wid = publish("取快递");
		// A second, newer work comes before the first in the list, as the next check shows.
		String other = publish("寄信");
		apply("13900000002", wid, "25");
		ListView list = myIssues(2);
		// Newest first: the first work published is at position 1.
		assertEquals(wid, ((MyIssueInfo) list.getItemAtPosition(1)).getWid());
		MyIssueContactActivity contact = contact(list, 1);
		contact.findViewById(R.id.myissue_contact_edit).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.myissuecontact_popwin_edit).performClick();
		// The edit opens the release screen filled from the work, so only the changed fields are
		// typed.
		final ReleaseTaskAty edit = Robolectric
				.buildActivity(ReleaseTaskAty.class, shadowOf(contact).getNextStartedActivity()).setup().get();
		assertEquals("取快递 北京市 幸福路1号 2030-06-30", text(edit, R.id.release_task_title) + " "
				+ text(edit, R.id.release_task_place) + " " + text(edit, R.id.release_task_address) + " "
				+ text(edit, R.id.release_task_deadline));
		fill(edit, R.id.release_task_title, "取两个快递");
		fill(edit, R.id.release_task_money, "45");
		edit.findViewById(R.id.release_task_commit).performClick();
		waitFor(() -> edit.isFinishing());
		idle();
		// 我的发布 drops the edited work's row, not row 0
		assertEquals(1, list.getCount() - 1);
		// The row left is the other work, so the edited one was dropped and not row 0.
		assertEquals(other, ((MyIssueInfo) list.getItemAtPosition(0)).getWid());
		JSONObject w = work(wid);
		// the deadline, shown in full and not picked again, is sent as it is
		assertEquals("取两个快递 45 2030-06-30 1", w.getString("title") + " " + w.getString("money") + " "
				+ w.getString("deadline") + " " + w.getString("pernum"));
	}

	@Test
	public void payingOneApplicantMakesItTheReceiverAndTheOtherFail() throws Exception {
		publisher();
		String wid = publish("搬家");
		// A quote of 1.15 checks the conversion to fen: 1.15 * 100 as a double is
		// 114.99999999999999, so the amount must be rounded to 115 and not cut to 114.
		String chosen = apply("13900000002", wid, "1.15");
		String other = apply("13900000003", wid, "20");
		ListView list = myIssues(1);
		// With an applicant waiting, the row's button reads 选择接单人.
		assertEquals("选择接单人", button(list, 0).getText().toString());
		// unpaid (the stand-in's answer): the work stays open
		pay(contact(list, 0), 0);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// An unpaid attempt leaves the work at style 1 and the chosen applicant's receive_style at
		// 0.
		assertEquals("1 0", work(wid).getString("style") + " " + receiveStyle(chosen));

		PaySwitch.paid(true);
		JSONObject bill = pay(contact(list, 0), 0);
		assertEquals("115", bill.get("amount").toString()); // whole fen
		// Paying sets the work to style 2, the chosen applicant to 1 and the other applicant to 2.
		assertEquals("2 1 2", work(wid).getString("style") + " " + receiveStyle(chosen) + " " + receiveStyle(other));
		idle();
		// After idle, the same list shows the paid work's next step without being reopened.
		assertEquals("确认订单完成", button(list, 0).getText().toString());
	}

	@Test
	public void finishingAndEvaluatingCloseTheWorkAndTheCheckScreenShowsTheEvaluation() throws Exception {
		publisher();
		String wid = publish("修水管");
		// A second, newer work pushes the first to row 1, so the following steps must act on row
		// 1.
		publish("买菜");
		String rid = apply("13900000002", wid, "60");
		PaySwitch.paid(true);
		ListView list = myIssues(2);
		pay(contact(list, 1), 0);
		// The receiver marks the work done on the server, which lets the publisher confirm it.
		call("re_finish?wid=" + wid + "&rid=" + rid);
		idle();
		final MyIssueFinishActivity finish = open(list, 1, MyIssueFinishActivity.class);
		// Waits for the receiver's quote of 60 to load, so the confirm tap acts on loaded data.
		waitFor(() -> text(finish, R.id.myissue_finish_receive_money).equals("60"));
		finish.findViewById(R.id.myissue_finish_surelayout).performClick();
		waitFor(() -> finish.isFinishing());
		// The confirmation updates row 1 in place to the evaluate step.
		assertEquals("评价接单人", button(list, 1).getText().toString());

		// Confirming finish starts the evaluation screen.
		final Intent evaluate = shadowOf(finish).getNextStartedActivity();
		final MyIssueEvaluateActivity evaluation = Robolectric.buildActivity(MyIssueEvaluateActivity.class, evaluate)
				.setup().get();
		evaluation.findViewById(R.id.myissue_evaluate_submit_btn).performClick();
		// Submitting with no star is refused at once.
		assertEquals("星级不能为空", ShadowToast.getTextOfLatestToast());
		// Waits for the work's title to load before choosing a star and submitting.
		waitFor(() -> !text(evaluation, R.id.myissue_finish_title).isEmpty());
		evaluation.findViewById(R.id.myissue_evaluate_star4).performClick();
		fill(evaluation, R.id.myissue_evaluate_supplement_input, "修得很好");
		evaluation.findViewById(R.id.myissue_evaluate_submit_btn).performClick();
		waitFor(() -> evaluation.isFinishing());
		// the evaluation advances its own row (1), not the first
		assertEquals("查看订单 暂无接单人", button(list, 1).getText() + " " + button(list, 0).getText());

		// After the evaluation the work's style is 4.
		assertEquals("4", work(wid).getString("style"));

		// the check screen shows the evaluation the publisher got from the receiver
		call("receive", "uid", rid, "wid", wid, "rid", uid, "content", "老板爽快", "assess", "5");
		final MyIssueCheckActivity check = open(list, 1, MyIssueCheckActivity.class);
		waitFor(() -> !text(check, R.id.myissue_check_message).isEmpty());
		assertEquals("老板爽快", text(check, R.id.myissue_check_message));
		// With a score of 5, the fifth star's background is min_star2.
		assertEquals(R.drawable.min_star2,
				shadowOf(check.findViewById(R.id.myissue_check_star5).getBackground()).getCreatedFromResId());
	}

	@Test
	public void cancellingMarksTheWorkVoidForThePublisherAndTheApplicants() throws Exception {
		publisher();
		String wid = publish("遛狗");
		String rid = apply("13900000002", wid, "15");
		ListView list = myIssues(1);
		final MyIssueContactActivity contact = contact(list, 0);
		contact.findViewById(R.id.myissue_contact_edit).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.myissuecontact_popwin_delete).performClick();
		// The cancel option in the popup closes the applicants screen once the server confirms.
		waitFor(() -> contact.isFinishing());
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		idle();
		// The publisher's row now reads 订单作废.
		assertEquals("订单作废", button(list, 0).getText().toString());
		// Cancelling sets the work to style 5 and the applicant's receive_style to 6.
		assertEquals("5 6", work(wid).getString("style") + " " + receiveStyle(rid));
		// Switches the app's session to the applicant to check that side.
		login("13900000002");
		// The applicant's taken-works tab shows the same work as void.
		ListView received = orders(R.id.myorders_myreceive_layout, R.id.myorders_myreceive_listview, 1);
		assertEquals("订单作废", button(received, 0).getText().toString());
	}

	@Test
	public void managingBeforeTheWorkArrivesOpensNothing() throws Exception {
		publisher();
		apply("13900000002", publish("浇花"), "15");
		// The screen is resumed but not made visible, so its applicants reply is not handled yet.
		ActivityController<MyIssueContactActivity> screen = opening(myIssues(1), 0, MyIssueContactActivity.class);
		final MyIssueContactActivity contact = screen.get();
		contact.findViewById(R.id.myissue_contact_edit).performClick(); // its 取消 had no wid yet and crashed
		// Until the reply is handled the edit button opens no popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Making the screen visible lets the held reply be handled.
		screen.visible();
		waitFor(() -> ((ListView) contact.findViewById(R.id.myissue_contact_listview)).getAdapter() != null);
		contact.findViewById(R.id.myissue_contact_edit).performClick();
		// After that, the same button opens the popup.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void liftingTwiceAtTheBottomAddsTheNextApplicantsOnce() throws Exception {
		publisher();
		String wid = publish("搬书");
		// Applicants 13900000010 to 13900000020: 11 in all, one more than the first page of 10
		// shows.
		for (int i = 10; i < 21; i++) {
			apply("139000000" + i, wid, "20");
		}
		MyIssueContactActivity contact = contact(myIssues(1), 0);
		final ListView applicants = (ListView) contact.findViewById(R.id.myissue_contact_listview);
		ScrollView scroll = (ScrollView) contact.findViewById(R.id.myissue_contact_scrollview);
		// Scrolls past the end so the view rests at the bottom.
		scroll.scrollTo(0, 100000);
		// Two lifts at the bottom, each of which could ask for the next page.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> applicants.getAdapter().getCount() > 10);
		// Gives a second load time to arrive, so an extra page would show in the count.
		Thread.sleep(300);
		idle();
		// Exactly 11: the second lift added nothing.
		assertEquals(11, applicants.getAdapter().getCount());
	}

	@Test
	public void draggingTwiceToTheFooterAddsTheNextWorksOnce() throws Exception {
		publisher();
		// 11 works, one more than the first page of 10.
		for (int i = 0; i < 11; i++) {
			publish("活" + i);
		}
		final ListView list = myIssues(10);
		drag(list);
		drag(list);
		// Waits for the next page, then leaves time for any duplicate load before the count must
		// be exactly 11.
		waitFor(() -> list.getCount() - 1 > 10);
		Thread.sleep(300);
		idle();
		assertEquals(11, list.getCount() - 1);
	}

	/** A slow drag of the finger up the list, to its end. */
	private static void drag(ListView list) {
		// Starts at y = 400; each of the 20 moves is 500 px higher and 50 ms later, ending at y =
		// 400 - 10000 = -9600.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, MotionEvent.ACTION_MOVE, 100, 400 - 500 * i, 0));
		}
		// Ten moves at the same spot from 4000 to 4900 ms, then the lift at 5000 ms. With no
		// motion before the lift there is no fling, only the drag to the footer.
		for (int t = 4000; t <= 5000; t += 100) { // held still before it lifts
			list.dispatchTouchEvent(MotionEvent.obtain(0, t, t < 5000 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					100, 400 - 500 * 20, 0));
		}
	}
}
