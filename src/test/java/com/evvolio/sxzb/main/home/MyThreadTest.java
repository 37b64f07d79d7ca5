package com.evvolio.sxzb.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyThreadTest {

	private HttpServer server;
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
		assertTrue(seen.get(0), seen.get(0).startsWith(
				"GET /work_timeline_two?type=%E7%BB%B4%E4%BF%AE%20%E5%AE%B6%E7%94%B5&time=a%20b "));
	}

	@Test
	public void postSendsTheFormFields() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", "13800000000");
		params.put("content", "a b&c");
		Message msg = run(new MyThread(app, handler, "opinion", params, 1, 1));
		assertEquals(1, msg.what);
		String request = seen.get(0);
		assertTrue(request, request.startsWith("POST /opinion?null application/x-www-form-urlencoded"));
		assertTrue(request, request.contains("mobile=13800000000"));
		assertTrue(request, request.contains("content=a%20b%26c"));
	}

	@Test
	public void uploadSendsFieldsAndFiles() throws Exception {
		File file = File.createTempFile("head", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write("PNGDATA".getBytes("UTF-8"));
		out.close();
		ImageItem item = new ImageItem();
		item.sourcePath = file.getPath();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", "7");
		Message msg = run(new MyThread(app, handler, "updateheadimg", Collections.singletonList(item), "pic", params, 3, 2));
		assertEquals(3, msg.what);
		String request = seen.get(0);
		assertTrue(request, request.startsWith("POST /updateheadimg?null multipart/form-data; boundary="));
		assertTrue(request, request.contains("name=\"uid\"\r\n\r\n7\r\n"));
		assertTrue(request, request.contains("name=\"pic\"; filename=\"" + file.getName() + "\""));
		assertTrue(request, request.contains("PNGDATA"));
	}

	@Test
	public void refusedConnectionGivesNetwork() {
		server.stop(0);
		server = null;
		Message msg = run(new MyThread(app, handler, "work_timeline", 1, 0));
		assertEquals(1, msg.what);
		assertEquals("{\"status\":\"network\"}", msg.obj.toString());
	}
}
