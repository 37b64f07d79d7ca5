/*
 * Draws a switch whose look follows one Spring value, where 0 is off and 1 is on. Each spring
 * update invalidates the view, and onDraw blends the track colour and slides the spot by that
 * value. A click flips toggleOn at once, sends the spring toward the new end so the spot glides,
 * then reports the new state. setToggleOn and setToggleOff jump straight there with no glide.
 */
package com.evvolio.sxzb.util.togglebutton;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvolio.sxzb.R;

/**
 * 开关按钮: a rounded track with a round spot that a Spring slides between off (left, gray) and
 * on (right, theme colour). A tap toggles it and reports the new state; setToggleOn/Off set the
 * state without reporting it.
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private final Spring spring;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
	private final int onColor, offColor, spotColor;
	private boolean toggleOn = false;
	private OnToggleChanged listener;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		onColor = getResources().getColor(R.color.toggle_on);
		offColor = getResources().getColor(R.color.toggle_off);
		spotColor = getResources().getColor(R.color.white);
		spring = new BaseSpringSystem().createSpring();
		spring.addListener(new SpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				invalidate();
			}

			@Override
			public void onSpringAtRest(Spring spring) {
			}

			@Override
			public void onSpringActivate(Spring spring) {
			}

			@Override
			public void onSpringEndStateChange(Spring spring) {
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void setToggleOn() {
		toggleOn = true;
		spring.setCurrentValue(1);
	}

	public void setToggleOff() {
		toggleOn = false;
		spring.setCurrentValue(0);
	}

	private void toggle() {
		toggleOn = !toggleOn;
		// Only the target changes here; the spring's system steps the value, and each step's
		// update redraws the view.
		spring.setEndValue(toggleOn ? 1 : 0);
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The damped spring can pass its end value before it settles, so the value is clamped to
		// keep the colour and the spot inside the track.
		float value = (float) Math.max(0, Math.min(1, spring.getCurrentValue()));
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor((Integer) argbEvaluator.evaluate(value, offColor, onColor));
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(spotColor);
		// The spot's centre runs from radius to width minus radius. For example, width 100 and
		// height 40 give radius 20, and at value 0.5 the centre is 20 + 60 * 0.5 = 50.
		canvas.drawCircle(radius + (getWidth() - 2 * radius) * value, radius, radius * 0.85f, paint);
	}
}
