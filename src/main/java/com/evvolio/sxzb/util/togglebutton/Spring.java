package com.evvolio.sxzb.util.togglebutton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value pulled toward its end value by a damped spring. Its BaseSpringSystem steps it while it
 * moves; its SpringListeners hear each move, the start of a motion, the rest at the end value and
 * every new end value.
 */
public class Spring {

	private static final double TENSION = 300;
	private static final double FRICTION = 25;
	private static final double STEP = 0.001;  // seconds per integration step
	private static final double REST = 0.005;  // below this distance and speed it is at rest

	private final BaseSpringSystem springSystem;
	private final List<SpringListener> listeners = new CopyOnWriteArrayList<SpringListener>();
	private double currentValue;
	private double endValue;
	private double velocity;

	Spring(BaseSpringSystem springSystem) {
		this.springSystem = springSystem;
	}

	public Spring addListener(SpringListener listener) {
		listeners.add(listener);
		return this;
	}

	public double getCurrentValue() {
		return currentValue;
	}

	public boolean isAtRest() {
		return Math.abs(velocity) < REST && Math.abs(endValue - currentValue) < REST;
	}

	/** Puts the spring at value, at rest there, without a motion. */
	public Spring setCurrentValue(double value) {
		currentValue = value;
		endValue = value;
		velocity = 0;
		for (SpringListener listener : listeners) {
			listener.onSpringUpdate(this);
		}
		return this;
	}

	/** Sets where the spring goes; its system moves it there step by step. */
	public Spring setEndValue(double value) {
		if (value == endValue) {
			return this;
		}
		boolean wasAtRest = isAtRest();
		endValue = value;
		for (SpringListener listener : listeners) {
			listener.onSpringEndStateChange(this);
			if (wasAtRest) {
				listener.onSpringActivate(this);
			}
		}
		springSystem.activateSpring(this);
		return this;
	}

	/** Moves the value on by the given seconds; at the end value it comes to rest. */
	void advance(double seconds) {
		for (double t = 0; t < seconds; t += STEP) {
			double force = TENSION * (endValue - currentValue) - FRICTION * velocity;
			velocity += force * STEP;
			currentValue += velocity * STEP;
		}
		boolean atRest = isAtRest();
		if (atRest) {
			currentValue = endValue;
			velocity = 0;
		}
		for (SpringListener listener : listeners) {
			listener.onSpringUpdate(this);
			if (atRest) {
				listener.onSpringAtRest(this);
			}
		}
	}
}
