/*
 * Performs one HTTP request on its own thread and posts the reply text back to the caller's
 * Handler. Every constructor chains to the first one, which puts the server_url string resource in
 * front of the path. run calls request, which escapes the URL and, for types 1 and 2, writes a
 * form or multipart body. It then reads a 2xx reply body as UTF-8. Any exception, a non-2xx status
 * included, is replaced by the network-status JSON, so each thread posts exactly one message.
 */
package com.evvolio.sxzb.main.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.my.setting.model.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * One request to the server, run by Client's pool. type 0 = GET of the path and its query,
 * 1 = POST of params as a form, 2 = multipart upload of params and files. The reply body goes
 * to the handler as msg.obj under msg.what (msg.arg1 = position); a failed request gives
 * {"status":"network"}.
 */
public class MyThread extends Thread {

	/**
	 * In the multipart body, each part begins with "--" followed by this value, and the body ends
	 * with the same value followed by "--".
	 */
	private static final String BOUNDARY = "----sxzbBoundary7d91a2";

	private Handler handler;
	private String url;
	private Map<String, String> params;
	private List<ImageItem> files;
	private String fileField;
	private int what;
	private int type;
	/**
	 * Copied into msg.arg1 so the receiver can tell which row a reply belongs to. It stays 0 when
	 * a constructor without it is used.
	 */
	private int position;

	public MyThread(Context context, Handler handler, String path, int what, int type) {
		this.handler = handler;
		this.url = context.getString(R.string.server_url) + path;
		this.what = what;
		this.type = type;
	}

	public MyThread(Context context, Handler handler, String path, int what, int type, int position) {
		this(context, handler, path, what, type);
		this.position = position;
	}

	public MyThread(Context context, Handler handler, String path, Map<String, String> params, int what, int type) {
		this(context, handler, path, what, type);
		this.params = params;
	}

	public MyThread(Context context, Handler handler, String path, List<ImageItem> files, String fileField,
			Map<String, String> params, int what, int type) {
		this(context, handler, path, params, what, type);
		this.files = files;
		this.fileField = fileField;
	}

	@Override
	public void run() {
		String result;
		try {
			result = request();
		} catch (Exception e) {
			result = "{\"status\":\"network\"}";
		}
		// The message goes to the Handler's looper thread, which for a Handler made in an Activity
		// is the main thread, so the reply can update views there.
		Message msg = handler.obtainMessage(what, result);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	private String request() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (type == 1) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Builds key=value pairs joined by "&", with no "&" before the first pair. A null
				// value is sent as an empty value.
				body.append(body.length() == 0 ? "" : "&").append(formEncode(e.getKey())).append('=')
						.append(formEncode(e.getValue()));
			}
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		} else if (type == 2) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Field values are written as raw UTF-8 text, with no escaping inside the
					// part.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (ImageItem item : files) {
					File file = new File(item.sourcePath);
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// Each file is streamed in 8192-byte chunks between its part header and the
					// CRLF that closes the part, so no whole file is held in memory.
					InputStream in = new FileInputStream(file);
					copy(in, out);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
		}
		// Integer division keeps only the status class. For example, 404 / 100 gives 4, which
		// throws, and run then reports the network status.
		if (conn.getResponseCode() / 100 != 2) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at end of stream. It can return 0 only for an empty buffer, which buf
		// never is.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	private static String formEncode(String s) throws Exception {
		// URLEncoder writes a space as "+", which is replaced by "%20". For example, "a b&c"
		// becomes "a%20b%26c".
		return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
	}

	/**
	 * Callers put raw text into their queries, and a few encode it first: escape only what a URL
	 * cannot carry, and keep an escape that is already there.
	 */
	static String encode(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			boolean escape = c == '%' && i + 2 < url.length()
					&& Character.digit(url.charAt(i + 1), 16) >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0;
			// Keeps printable ASCII apart from the listed characters. A "%" is kept only when two
			// hex digits follow it. Every other code point is written as its UTF-8 bytes in %XX
			// form. Example: "k=上 %41%" becomes "k=%E4%B8%8A%20%41%25".
			if (c > 0x20 && c < 0x7f && "#\"<>\\^`{|}".indexOf(c) < 0 && (c != '%' || escape)) {
				sb.append((char) c);
			} else {
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}
}
