// Stand-in for the SMS-code SDK's EventHandler (no served package): what SMSSDK calls back.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
