package com.evvolio.sxzb.issue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.ServerTestBase;
import com.evvolio.sxzb.main.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

public class ReleaseTaskAtyTest extends ServerTestBase {

	/** Opens the publish screen from the main screen's publish tab, its categories loaded. */
	static ReleaseTaskAty openFromMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_release).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final ReleaseTaskAty aty = Robolectric.buildActivity(ReleaseTaskAty.class, intent).setup().get();
		aty.findViewById(R.id.release_task_type).performClick();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> dialog.getListView().getAdapter().getCount() == 6);
		shadowOf(dialog).clickOnItem(1);
		return aty;
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void pickDate(Activity a, int id, int year) {
		a.findViewById(id).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, 5, 30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void commit(Activity a) throws Exception {
		a.findViewById(R.id.release_task_commit).performClick();
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void publishWithPictureListsItUnderMyWorksAndOnTheFeed() throws Exception {
		String uid = login("13800000001").getString("uid");
		ReleaseTaskAty aty = openFromMain();
		assertEquals("家政保洁", ((TextView) aty.findViewById(R.id.release_task_type)).getText().toString());
		aty.findViewById(R.id.release_task_commit).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(aty.isFinishing());

		text(aty, R.id.release_task_title, "擦窗户");
		text(aty, R.id.release_task_content, "三扇窗");
		text(aty, R.id.release_task_money, "80");
		pickDate(aty, R.id.release_task_endtime, 2030);
		pickDate(aty, R.id.release_task_deadline, 2031);
		text(aty, R.id.release_task_contactname, "王女士");
		text(aty, R.id.release_task_phone, "13800000001");
		text(aty, R.id.release_task_place, "北京市 朝阳区");
		text(aty, R.id.release_task_address, "幸福路1号");
		// a picture from the camera: the add item, then 拍照
		GridView grid = (GridView) aty.findViewById(R.id.release_task_gridview);
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.select_image_photo).performClick();
		Intent camera = shadowOf(aty).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(out.getPath()));
		shadowOf(aty).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(out.getPath(), shadowOf(aty).getNextStartedActivity().getStringExtra("img uri"));

		commit(aty);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "action_myissue".equals(i.getAction())));
		JSONObject work = new JSONObject(call("get_personwork?userId=" + uid)).getJSONArray("data").getJSONObject(0);
		assertEquals("擦窗户", work.getString("title"));
		JSONObject detail = new JSONObject(call("check?wid=" + work.getString("wid"))).getJSONObject("data")
				.getJSONArray("work").getJSONObject(0);
		assertEquals("家政保洁 80 2030-06-30 2031-06-30 北京市 朝阳区 幸福路1号 1",
				detail.getString("type") + " " + detail.getString("money") + " " + detail.getString("endtime") + " "
						+ detail.getString("deadline") + " " + detail.getString("address") + " "
						+ detail.getString("place") + " " + detail.getJSONArray("pics").length());
		JSONArray feed = new JSONObject(call("work_timeline")).getJSONObject("data").getJSONArray("res");
		assertEquals(work.getString("wid"), feed.getJSONObject(0).getString("wid"));
	}
}
