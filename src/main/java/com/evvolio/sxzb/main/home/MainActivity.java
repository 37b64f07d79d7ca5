/*
 * Runs the app's main screen, where three tab labels switch among the home, messages and "me"
 * fragments inside one container. A fourth label opens the publish screen, or the login screen
 * when the stored "islogin" value is not "login". A fragment is added the first time its tab is
 * chosen, tagged with its index, and from then on it is only shown or hidden. onResume reads the
 * current intent, which onNewIntent replaces. When that intent carries the notice-click extra, the
 * messages tab is brought forward.
 */
package com.evvolio.sxzb.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.activity.Head_F;
import com.evvolio.sxzb.issue.activity.ReleaseTaskAty;
import com.evvolio.sxzb.main.login.LoginActivity;
import com.evvolio.sxzb.message.Message_F;
import com.evvolio.sxzb.my.activity.My_F;

/**
 * The launcher: a bottom tab bar over the home, messages and "me" fragments. Each fragment is
 * made once and then shown or hidden, since it registers its receivers when its view is made.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private TextView main_head, main_release, main_message, main_my;
	private TextView[] tabs;
	/**
	 * Indexed like tabs: 0 home, 1 messages, 2 me. A null slot means that fragment has not been
	 * added to the manager yet.
	 */
	private Fragment[] fragments = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		initview();
		initlistener();
		// 重建时，标签页是碎片管理器恢复的那些
		for (int i = 0; i < fragments.length; i++) {
			// The tag looked up is the same String.valueOf(i) that showTab uses when adding. On a
			// fresh start every lookup returns null. After a rebuild the restored fragments fill
			// their slots, so showTab hides and shows them instead of adding second copies.
			fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
		}
		showTab(0);
	}

	public void initview() {
		main_head = (TextView) findViewById(R.id.main_head);
		main_release = (TextView) findViewById(R.id.main_release);
		main_message = (TextView) findViewById(R.id.main_message);
		main_my = (TextView) findViewById(R.id.main_my);
		// main_release is left out because it opens another screen, not a tab. This keeps tabs[i]
		// lined up with fragments[i], so showTab colours only the three tab labels.
		tabs = new TextView[] { main_head, main_message, main_my };
	}

	public void initlistener() {
		main_head.setOnClickListener(this);
		main_release.setOnClickListener(this);
		main_message.setOnClickListener(this);
		main_my.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head:
			showTab(0);
			break;
		case R.id.main_release:
			// 发布前须登录
			if (MyContext.getInstance().getSharedPreferences().getString("islogin", "").equals("login")) {
				startActivity(new Intent(this, ReleaseTaskAty.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.main_message:
			showTab(1);
			break;
		case R.id.main_my:
			showTab(2);
			break;
		}
	}

	private Fragment newFragment(int index) {
		switch (index) {
		case 0:
			return new Head_F();
		case 1:
			return new Message_F();
		default:
			return new My_F();
		}
	}

	/**
	 * Adds the chosen fragment if its slot is empty, then, in one transaction, shows it and hides
	 * every other added fragment, while colouring the chosen label with the theme colour. Example:
	 * showTab(1) right after start adds Message_F under tag "1", hides Head_F and leaves slot 2
	 * untouched because it is still null.
	 */
	void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			transaction.add(R.id.main_content, fragments[index], String.valueOf(index));
		}
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null) {
				if (i == index) {
					transaction.show(fragments[i]);
				} else {
					transaction.hide(fragments[i]);
				}
			}
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.theme : R.color.wordscolor));
		}
		// Allowing state loss lets this run from onResume or a click even after the state has been
		// saved. The commit is still applied later on the main thread.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that onResume, which runs after this, reads its extras instead
		// of those of the intent that first launched the screen.
		setIntent(intent);
	}

	/** A tap on a notice's notification (PushReceiver) opens the notices of the messages tab. */
	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent().getBooleanExtra("noticeclick", false)) {
			// Removing the extra stops a later resume, such as coming back from another screen,
			// from switching tabs and broadcasting a second time.
			getIntent().removeExtra("noticeclick");
			showTab(1);
			// Applies showTab's transaction now, so the messages fragment is attached before the
			// broadcast below is sent.
			getSupportFragmentManager().executePendingTransactions();
			sendBroadcast(new Intent("action_noticeclick"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
