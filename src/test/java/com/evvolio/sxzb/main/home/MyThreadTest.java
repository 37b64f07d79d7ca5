package com.evvolio.sxzb.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyThreadTest {

	private HttpServer server;
	/**
	 * Synchronized because the server's handler threads add to it while the test thread reads it.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	private final List<Message> replies = new ArrayList<Message>();
	private Handler handler;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles a Message once it has been dispatched.
				replies.add(Message.obtain(msg));
			}
		};
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			in.transferTo(body);
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
					+ exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ "\n" + body.toString("UTF-8"));
			byte[] reply = "{\"status\":\"success\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	private Message run(MyThread thread) {
		// Called directly rather than started, so the request finishes on the test thread; idling
		// then delivers the posted reply.
		thread.run();
		shadowOf(Looper.getMainLooper()).idle();
		return replies.get(replies.size() - 1);
	}

	@Test
	public void getWithPositionEncodesRawTextAndKeepsEscapes() {
		Message msg = run(new MyThread(app, handler, "work_timeline_two?type=维修 家电&time=a%20b", 2, 0, 5));
		assertEquals(2, msg.what);
		assertEquals(5, msg.arg1);
		assertEquals("{\"status\":\"success\"}", msg.obj.toString());
		// Expects raw text and spaces to be percent-encoded as UTF-8, while an escape already
		// present stays %20 rather than becoming %2520.
		assertTrue(seen.get(0), seen.get(0).startsWith(
				"GET /work_timeline_two?type=%E7%BB%B4%E4%BF%AE%20%E5%AE%B6%E7%94%B5&time=a%20b "));
	}

	@Test
	public void refusedConnectionGivesNetwork() {
		server.stop(0);
		// Nulled so tearDown does not stop it again; the refused connection is expected to come
		// back as a network status with the same what.
		server = null;
		Message msg = run(new MyThread(app, handler, "work_timeline", 1, 0));
		assertEquals(1, msg.what);
		assertEquals("{\"status\":\"network\"}", msg.obj.toString());
	}
}
