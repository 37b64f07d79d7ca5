package com.evvolio.sxzb.util.togglebutton;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Makes springs and steps the moving ones on the main looper, one frame at a time, until all
 * rest.
 */
public class BaseSpringSystem {

	private static final long FRAME = 16;        // milliseconds between steps
	private static final double MAX_STEP = 0.064; // seconds stepped at most at once

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<Spring> activeSprings = new CopyOnWriteArraySet<Spring>();
	private boolean idle = true;
	private long lastTime;

	public Spring createSpring() {
		return new Spring(this);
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
			for (Spring spring : activeSprings) {
				spring.advance(seconds);
				if (spring.isAtRest()) {
					activeSprings.remove(spring);
				}
			}
			if (activeSprings.isEmpty()) {
				idle = true;
			} else {
				handler.postDelayed(this, FRAME);
			}
		}
	};
}
