package com.evvolio.sxzb.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evvolio.sxzb.main.home.MainActivity;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.util.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's push receiver. The push service hands a notice over as the broadcast "action_push"
 * with the string extras "title" and "description" (the push stand-in has no server: a test or a
 * run sends it). The notice is kept for the logged-in user, told to the open screens with
 * "action_notice" (with its row's "nid"), and shown as a notification whose tap opens the notices
 * on the main screen.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
		String uid = sharedPreferences.getString("uid", "");
		String title = intent.getStringExtra("title");
		String description = intent.getStringExtra("description");

		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.setUid(uid);
		noticeInfo.setTitle(title);
		noticeInfo.setDiscription(description);
		noticeInfo.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		noticeInfo.setRead("0");
		DBManager dbManager = new DBManager(context);
		dbManager.add(noticeInfo);
		String nid = dbManager.getdata(uid, "0").get(0).getNid(); // the row just added is the newest
		dbManager.closeDB();

		Intent notice = new Intent("action_notice");
		notice.putExtra("nid", nid);
		notice.putExtra("uid", uid);
		notice.putExtra("title", title);
		notice.putExtra("description", description);
		context.sendBroadcast(notice);

		Intent open = new Intent(context, MainActivity.class);
		open.putExtra("noticeclick", true);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("notice", "通知", NotificationManager.IMPORTANCE_DEFAULT));
		}
		notificationManager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, "notice")
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build());
	}
}
