// Stand-in for the SMS-code SDK (no served package): it makes a code per phone and, instead of
// sending a text message, logs that message under the tag SMSSDK; a submitted code is compared
// with it. Handlers hear the outcome on the main thread, with a Throwable as data on failure.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {

	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int RESULT_COMPLETE = -1;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (SMSSDK.class) {
			codes.put(country + phone, code);
		}
		Log.i("SMSSDK", "+" + country + " " + phone + ": 您的验证码是 " + code);
		answer(EVENT_GET_VERIFICATION_CODE, true, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = codes.get(country + phone);
		}
		boolean ok = sent != null && sent.equals(code);
		answer(EVENT_SUBMIT_VERIFICATION_CODE, ok, ok ? phone : null);
	}

	private static void answer(final int event, final boolean ok, final Object data) {
		final List<EventHandler> now;
		synchronized (SMSSDK.class) {
			now = new ArrayList<EventHandler>(handlers);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (EventHandler h : now) {
					h.afterEvent(event, ok ? RESULT_COMPLETE : 0,
							ok ? data : new Throwable("verification code error"));
				}
			}
		});
	}
}
