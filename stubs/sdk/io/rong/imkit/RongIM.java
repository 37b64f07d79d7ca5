// Stand-in for the chat SDK's RongIM (no served package): it keeps the private chats started in
// this process, so that the chat tab can list them, and forgets them on logout. No chat server.
package io.rong.imkit;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class RongIM {

	private static final RongIM instance = new RongIM();
	private final Map<String, String> privateChats = new LinkedHashMap<String, String>();

	public static RongIM getInstance() {
		return instance;
	}

	public synchronized void startPrivateChat(Context context, String targetUserId, String title) {
		privateChats.remove(targetUserId);
		privateChats.put(targetUserId, title);
	}

	/** The private chats started, target id to title, oldest first. */
	public synchronized Map<String, String> getPrivateChats() {
		return new LinkedHashMap<String, String>(privateChats);
	}

	public synchronized void logout() {
		privateChats.clear();
	}
}
