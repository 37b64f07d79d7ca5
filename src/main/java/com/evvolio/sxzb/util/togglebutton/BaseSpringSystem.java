package com.evvolio.sxzb.util.togglebutton;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Makes springs and steps the moving ones on the main looper, one frame at a time, until all
 * rest; its SpringSystemListeners hear before and after each step.
 */
public class BaseSpringSystem {

	private static final long FRAME = 16;        // milliseconds between steps
	private static final double MAX_STEP = 0.064; // seconds stepped at most at once

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<Spring> activeSprings = new CopyOnWriteArraySet<Spring>();
	private final List<SpringSystemListener> listeners = new CopyOnWriteArrayList<SpringSystemListener>();
	private boolean idle = true;
	private long lastTime;

	public Spring createSpring() {
		return new Spring(this);
	}

	public void addListener(SpringSystemListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SpringSystemListener listener) {
		listeners.remove(listener);
	}

	void activateSpring(Spring spring) {
		activeSprings.add(spring);
		if (idle) {
			idle = false;
			lastTime = SystemClock.uptimeMillis();
			handler.postDelayed(loop, FRAME);
		}
	}

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			double seconds = Math.min((now - lastTime) / 1000.0, MAX_STEP);
			lastTime = now;
			for (SpringSystemListener listener : listeners) {
				listener.onBeforeIntegrate(BaseSpringSystem.this);
			}
			for (Spring spring : activeSprings) {
				spring.advance(seconds);
				if (spring.isAtRest()) {
					activeSprings.remove(spring);
				}
			}
			for (SpringSystemListener listener : listeners) {
				listener.onAfterIntegrate(BaseSpringSystem.this);
			}
			if (activeSprings.isEmpty()) {
				idle = true;
			} else {
				handler.postDelayed(this, FRAME);
			}
		}
	};
}
