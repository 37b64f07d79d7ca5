/*
 * Runs the picture flows through the real screens: choosing a head image from the album or the
 * camera, picking and deleting certificates, submitting a certification with three photos and
 * receiving its verdict by push, and opening the big-picture viewer at a tapped picture. Before
 * each test, external storage is marked mounted and Robolectric's fake media provider is
 * registered, and putPicture writes both a media-store row and a PNG file at that row's DATA path,
 * so the album screens find images they can decode. Screens are chained through the next started
 * intent, and results between activities built separately are passed by hand with receiveResult.
 * NATIVE graphics mode gives bitmaps real pixels, which the colour checks rely on.
 */
package com.evvolio.sxzb.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.ServerTestBase;
import com.evvolio.sxzb.main.home.MainActivity;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.my.activity.GetCertificateActivity;
import com.evvolio.sxzb.my.setting.activity.EditInfoActivity;
import com.evvolio.sxzb.my.setting.activity.MyCertificateActivity;
import com.evvolio.sxzb.my.setting.headimagechoose.HeadImageReviseAvtivity;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowbigpicActivity;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowViewPager;
import com.evvolio.sxzb.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

/** The head image, the certificates, the certification and the big-picture viewer, through the screens, against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends ServerTestBase {

	@Before
	public void phone() {
		// The phone's part: a mounted SD card and its media store.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Robolectric's fake provider under the MediaStore authority, so queries and
		// inserts on MediaStore URIs reach it.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Puts a picture on the phone as its camera would: a media-store row and the file. */
	private static void putPicture(String folder, String name, int color) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		// The provider assigns the file path; it is read back from the DATA column of the new row,
		// and the PNG is written there.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// A 400 by 300 picture filled with one colour: the colour identifies which picture a
		// screen shows, and the non-square size lets the head test see the crop make it square.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		Cursor row = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		// The folder under the assigned path may not exist yet.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		// Builds whichever activity class the intent names by reflection; a null intent or an
		// unknown class throws instead of returning.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
				intent).setup().get();
	}

	private static Activity next(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}

	private static void popup(int id) {
		// Only the most recent popup is reachable, so this must follow directly the click that
		// shows the popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id).performClick();
	}

	private static void tap(Activity activity, int id, int position) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
		// The position is also passed as the item id; getChildAt(position) matches the position
		// only while the first visible item is item 0.
		view.performItemClick(view.getChildAt(position), position, position);
	}

	/** The app from its start, on the "me" tab. */
	private static MainActivity me() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_my).performClick();
		idle();
		return main;
	}

	/** Whether the image view shows the picture of the given colour. */
	private static boolean shows(ImageView view, int color) {
		// Anything other than a BitmapDrawable, such as a placeholder still shown during loading,
		// counts as not showing, so waitFor keeps polling.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) == color;
	}

	private static JSONObject account(String mobile) throws Exception {
		// Logs in with the MD5 of the password to read the account's server-side data.
		return new JSONObject(call("login", "mobile", mobile, "password", MD5Util.getSign("123456")))
				.getJSONObject("data");
	}

	@Test
	public void headImageFromAlbumIsCroppedAndUploaded() throws Exception {
		String before = login("13800000001").getString("headimg");
		putPicture("DCIM/Camera", "me.png", Color.RED);
		MainActivity main = me();
		main.findViewById(R.id.my_layout).performClick();
		Activity edit = next(main);
		assertTrue(edit instanceof EditInfoActivity);
		// a cancelled camera uploads nothing
		edit.findViewById(R.id.editinfo_headimage_layout).performClick();
		// The camera is started and then cancelled, and the stored head image URL must still equal
		// the one from login.
		popup(R.id.item_popupwindows_camera);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
		waitFor(() -> before.equals(MyContext.getInstance().getSharedPreferences().getString("headimg", "")));
		edit.findViewById(R.id.editinfo_headimage_layout).performClick();
		popup(R.id.item_popupwindows_Photo);
		Activity buckets = next(edit);
		// The album path goes through three screens: bucket list, picture grid, then the crop
		// screen.
		tap(buckets, R.id.imagebucketchoose_listview, 0);
		Activity grid = next(buckets);
		tap(grid, R.id.headimagechoose_gridview, 0);
		Activity revise = next(grid);
		assertTrue(revise instanceof HeadImageReviseAvtivity);
		revise.findViewById(R.id.headimagerevise_clip).performClick();
		waitFor(revise::isFinishing);
		String headimg = MyContext.getInstance().getSharedPreferences().getString("headimg", "");
		assertEquals(account("13800000001").getString("headimg"), headimg);
		// Finishing the crop also closes the grid and the bucket list.
		assertTrue(grid.isFinishing() && buckets.isFinishing());
		// The uploaded image is downloaded from the stored URL: it must be square after the crop
		// and keep the red of the chosen picture.
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(headimg).openStream());
		assertEquals(uploaded.getWidth(), uploaded.getHeight());
		assertEquals(Color.RED, uploaded.getPixel(1, 1));
		// the profile screen and the "me" tab show it
		waitFor(() -> shows((ImageView) edit.findViewById(R.id.editinfo_headimage), Color.RED)
				&& shows((ImageView) main.findViewById(R.id.my_headimage), Color.RED));
	}

	@Test
	public void twoCertificatesComeBackAndDeletingOneLeavesTheOther() throws Exception {
		login("13800000002");
		putPicture("Pictures/Certs", "a.png", Color.BLUE);
		putPicture("Pictures/Certs", "b.png", Color.GREEN);
		Activity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		edit.findViewById(R.id.editinfo_certificate_layout).performClick();
		Activity mine = next(edit);
		tap(mine, R.id.certificate_gridview, 0);
		popup(R.id.select_image_album);
		Intent toAlbum = shadowOf(mine).getNextStartedActivity();
		Activity album = open(toAlbum);
		GridView pictures = (GridView) album.findViewById(R.id.image_album_gridview);
		// Ticks the select boxes of the first two pictures instead of tapping the items.
		pictures.getChildAt(0).findViewById(R.id.imagealbum_item_select).performClick();
		pictures.getChildAt(1).findViewById(R.id.imagealbum_item_select).performClick();
		idle();
		album.findViewById(R.id.image_album_save).performClick();
		// The album's result is forwarded by hand to the certificate screen that started it.
		shadowOf(mine).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		mine.findViewById(R.id.certificate_save).performClick();
		waitFor(mine::isFinishing);
		JSONArray pics = account("13800000002").getJSONArray("certificate");
		assertEquals(2, pics.length());

		mine = Robolectric.buildActivity(MyCertificateActivity.class).setup().get();
		GridView got = (GridView) mine.findViewById(R.id.certificate_getgridview);
		assertEquals(2, got.getCount());
		// a cancelled delete leaves the pictures tappable
		got.getOnItemLongClickListener().onItemLongClick(got, got.getChildAt(0), 0, 0);
		popup(R.id.noticepopwin_cancel);
		tap(mine, R.id.certificate_getgridview, 1);
		Intent viewer = shadowOf(mine).getNextStartedActivity();
		assertEquals(ShowbigpicActivity.class.getName(), viewer.getComponent().getClassName());
		// After the cancel, a tap on item 1 still opens the viewer at position 1.
		assertEquals(1, viewer.getIntExtra("position", 0));
		// and so does one closed with the back key
		got.getOnItemLongClickListener().onItemLongClick(got, got.getChildAt(0), 0, 0);
		idle();
		// The back keys go to the root view of the popup's content, the view that receives key
		// events while the popup is shown.
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		tap(mine, R.id.certificate_getgridview, 1);
		assertEquals(1, shadowOf(mine).getNextStartedActivity().getIntExtra("position", 0));
		got.getOnItemLongClickListener().onItemLongClick(got, got.getChildAt(0), 0, 0);
		popup(R.id.noticepopwin_delete);
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray left = account("13800000002").getJSONArray("certificate");
		assertEquals(1, left.length());
		// Deleting item 0 leaves the picture that was at index 1 on the server, and the grid drops
		// to one item.
		assertEquals(pics.getJSONObject(1).getString("pic"), left.getJSONObject(0).getString("pic"));
		assertEquals(1, got.getCount());
	}

	/** The camera app: writes a photo where the screen asked for it. */
	private static Intent snap(Activity from) throws Exception {
		Intent camera = shadowOf(from).getNextStartedActivity();
		// The screen names the output file through EXTRA_OUTPUT; a 4 by 4 PNG is written at that
		// URI's path, and the intent is returned so the caller can deliver the result.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(out.getPath()));
		return camera;
	}

	@Test
	public void headImageFromCameraIsKeptWhenTheScreenIsRecreatedMeanwhile() throws Exception {
		String before = login("13800000004").getString("headimg");
		ActivityController<EditInfoActivity> edit = Robolectric.buildActivity(EditInfoActivity.class).setup();
		edit.get().findViewById(R.id.editinfo_headimage_layout).performClick();
		popup(R.id.item_popupwindows_camera);
		Intent camera = snap(edit.get());
		// The screen is recreated between starting the camera and getting its result, so the new
		// instance must still know the output location for the upload to happen.
		edit.recreate();
		shadowOf(edit.get()).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> !before.equals(MyContext.getInstance().getSharedPreferences().getString("headimg", "")));
	}

	/** Picks the first picture of the first album for one of the three photos. */
	private static void pickPhoto(Activity certificate, int id) throws Exception {
		certificate.findViewById(id).performClick();
		popup(R.id.item_popupwindows_Photo);
		Intent toBuckets = shadowOf(certificate).getNextStartedActivity();
		Activity buckets = open(toBuckets);
		tap(buckets, R.id.imagebucketchoose_listview, 0);
		Intent toGrid = shadowOf(buckets).getNextStartedActivity();
		Activity grid = open(toGrid);
		tap(grid, R.id.headimagechoose_gridview, 0);
		// Here the grid returns a result instead of opening the crop screen; the result is
		// forwarded to the bucket list, which must finish, and its result is then forwarded to the
		// certification screen.
		shadowOf(buckets).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertTrue(buckets.isFinishing());
		shadowOf(certificate).receiveResult(toBuckets, shadowOf(buckets).getResultCode(),
				shadowOf(buckets).getResultIntent());
	}

	@Test
	public void certificationWithAllFieldsGoesPendingAndEmptyNameIsRefused() throws Exception {
		String uid = login("13800000003").getString("uid");
		putPicture("DCIM/Camera", "id.png", Color.YELLOW);
		MainActivity main = me();
		TextView state = (TextView) main.findViewById(R.id.my_identity_text);
		assertEquals("申请接单人认证（未认证）", state.getText().toString());
		main.findViewById(R.id.my_identity_layout).performClick();
		Intent toCertificate = shadowOf(main).getNextStartedActivity();
		Activity certificate = open(toCertificate);
		assertTrue(certificate instanceof GetCertificateActivity);
		// With every field empty, the name is the one the screen reports.
		certificate.findViewById(R.id.getcertificate_commite).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) certificate.findViewById(R.id.getcertificate_name)).setText("张三");
		((EditText) certificate.findViewById(R.id.getcertificate_code)).setText("110101199001011234");
		pickPhoto(certificate, R.id.getcertificate_frontcode);
		pickPhoto(certificate, R.id.getcertificate_holdcode);
		pickPhoto(certificate, R.id.getcertificate_holdwork);
		certificate.findViewById(R.id.getcertificate_commite).performClick();
		waitFor(certificate::isFinishing);
		// The certification screen returns change=yes, and both the app's preferences and the
		// server show power "1".
		assertEquals("yes", shadowOf(certificate).getResultIntent().getStringExtra("change"));
		assertEquals("1", MyContext.getInstance().getSharedPreferences().getString("power", ""));
		assertEquals("1", account("13800000003").getString("power"));
		shadowOf(main).receiveResult(toCertificate, shadowOf(certificate).getResultCode(),
				shadowOf(certificate).getResultIntent());
		assertEquals("申请接单人认证（正在认证中...）", state.getText().toString());
		// the operator refuses, then passes it; each time the push notice reaches the "me" tab
		call("admin_certify?uid=" + uid + "&power=3");
		push("认证失败");
		assertEquals("申请接单人认证（认证失败）", state.getText().toString());
		main.findViewById(R.id.my_identity_layout).performClick();
		// After the failed state, tapping the identity row opens the certification form again.
		assertEquals(GetCertificateActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		call("admin_certify?uid=" + uid + "&power=2");
		push("认证成功");
		assertEquals("申请接单人认证（认证通过）", state.getText().toString());
		assertEquals("2", MyContext.getInstance().getSharedPreferences().getString("power", ""));
	}

	/** A notice as the push service hands it to the app. */
	private static void push(String title) {
		// The broadcast is limited to the app's own package and carries the same text as title and
		// description; idle delivers it on the main looper so receivers have run before the
		// asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_push")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("title", title).putExtra("description", title));
		idle();
	}

	@Test
	public void viewerOpensAtTheTappedPicture() throws Exception {
		putPicture("DCIM/Camera", "a.png", Color.RED);
		putPicture("DCIM/Camera", "b.png", Color.BLUE);
		putPicture("DCIM/Camera", "c.png", Color.GREEN);
		Activity mine = Robolectric.buildActivity(MyCertificateActivity.class).setup().get();
		tap(mine, R.id.certificate_gridview, 0);
		popup(R.id.select_image_album);
		Activity album = next(mine);
		// A tap on the item itself, not its select box, opens the viewer, which must start at the
		// tapped position 1.
		tap(album, R.id.image_album_gridview, 1);
		Activity viewer = next(album);
		assertEquals(1, ((ShowViewPager) viewer.findViewById(R.id.show_bigpic)).getCurrentItem());
	}
}
