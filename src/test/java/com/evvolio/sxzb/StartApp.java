/*
 * Finds the launcher activity through the package manager and runs it under native graphics on a
 * 360 by 640 dp xhdpi screen. It then reads the laid-out window twice: once drawn into a bitmap
 * the size of the decor view, and once walked depth first for visible texts.
 */
package com.evvolio.sxzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

import java.io.FileOutputStream;

/**
 * The host's part of the start (README): boots the app from its launcher, as a phone would,
 * saves a screenshot of the first screen to target/start.png and prints the texts it shows.
 * Run with -Dtest=StartApp; the stand-in server is started beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the activity, so requests from its first screen find a server on port
		// 8080.
		StubServer server = StubServer.start(8080);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Resolved from the manifest's launcher entry, so no activity class is named here; the
		// package manager gives null if there is no such entry.
		Intent launch = pm.getLaunchIntentForPackage("com.evvolio.sxzb");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Runs the work posted during setup, so the screenshot and the texts show the settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + activity.getClass().getName() + "; screenshot: target/start.png");
		System.out.println("It shows:");
		print(root);
		server.stop();
	}

	private static void print(View view) {
		// Invisible and gone views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; buttons and edit fields are TextViews, so their texts print
		// too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
