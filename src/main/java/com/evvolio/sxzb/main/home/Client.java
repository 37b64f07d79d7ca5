/*
 * Keeps one lazily created Client whose cached thread pool runs the run method of each submitted
 * Thread, such as a MyThread request, as a pool task, without starting that Thread itself.
 */
package com.evvolio.sxzb.main.home;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Client {
	public static Client client;
	private ExecutorService service = Executors.newCachedThreadPool();

	public synchronized static Client getInstance() {
		if (client == null) {
			client = new Client();
		}
		return client;
	}

	public void getService(Thread thread) {
		service.submit(thread);
	}
}
