package com.evvolio.sxzb;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.util.MD5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stand-in server on the address of the string resource
 * server_url. Seeding goes through the server's own requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(8080);
	}

	/**
	 * Lets the request pool finish first, so that every reply is posted while this test's looper
	 * stands and goes with it, and not into the next test's setup; the next test gets a new pool.
	 */
	@After
	public void stopServer() throws Exception {
		if (Client.client != null) {
			Field service = Client.class.getDeclaredField("service");
			service.setAccessible(true);
			ExecutorService pool = (ExecutorService) service.get(Client.client);
			pool.shutdown();
			pool.awaitTermination(30, TimeUnit.SECONDS);
			Client.client = null;
		}
		server.stop();
	}

	/** A GET of path, or with name/value pairs a form POST; returns the body. */
	protected static String call(String path, String... form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8080/" + path).openConnection();
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1], "UTF-8").replace("+", "%20"));
			}
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()).transferTo(reply);
		return reply.toString("UTF-8");
	}

	/** Publishes a work of uid on the server; returns its wid. */
	protected static String publish(String uid, String title, String type) throws Exception {
		return new JSONObject(call("release_work", "uid", uid, "type", type, "title", title, "content", "内容",
				"money", "100", "endtime", "2099-01-01", "deadline", "2099-12-31", "cname", "张三",
				"phone", "13812345678", "address", "北京", "place", "朝阳路1号")).getJSONObject("data").getString("wid");
	}

	/** Logs mobile in on the server (creating it) and keeps the session as the login screen does. */
	protected static JSONObject login(String mobile) throws Exception {
		JSONObject data = new JSONObject(call("login", "mobile", mobile, "password", MD5Util.getSign("123456")))
				.getJSONObject("data");
		SharedPreferences.Editor editor = MyContext.getInstance().getSharedPreferences().edit();
		editor.putString("islogin", "login");
		for (String key : new String[] { "uid", "uname", "headimg", "sex", "address", "power", "pay", "see", "mobile" }) {
			editor.putString(key, data.getString(key));
		}
		editor.putString("certificate", "").commit();
		return data;
	}

	/** Certifies uid as a receiver on the server and in the session. */
	protected static void certify(String uid) throws Exception {
		call("admin_certify?uid=" + uid + "&power=2");
		MyContext.getInstance().getSharedPreferences().edit().putString("power", "2").commit();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until cond holds: replies come from the request pool's threads. A cond
	 * that throws (a view not built yet) is tried again; on timeout its last throw is the cause.
	 */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		RuntimeException last = null;
		for (int i = 0; i < 500; i++) {
			idle();
			try {
				if (cond.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				last = e;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out", last);
	}
}
