// Stand-in for the push SDK's PushManager (no served package): there is no push server; a notice
// reaches the app as the broadcast its own push receiver handles.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void stopWork(Context context) {
	}
}
