// Stand-in for the payment SDK's log switch (no served package).
package com.pingplusplus.android;

public class PingppLog {

	public static boolean DEBUG;
}
