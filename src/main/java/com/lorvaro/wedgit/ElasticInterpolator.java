/*
 * Maps animation progress t in [0,1] to an elastic curve. The ends are clamped, ease-in uses
 * easeIn directly, and ease-out mirrors it as 1 - easeIn(1 - t).
 */
package com.lorvaro.wedgit;

import android.view.animation.Interpolator;

/**
 * Elastic easing: the value swings around its end (or start) like a spring. type 0 eases in,
 * 1 eases out; amplitude (at least 1) is the size of the swing and period its length as a part
 * of the whole animation.
 */
public class ElasticInterpolator implements Interpolator {

	/**
	 * Any type other than 0 eases out.
	 */
	private static final int EASE_IN = 0;

	private int type;
	private float amplitude;
	private float period;

	public ElasticInterpolator(int type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	@Override
	public float getInterpolation(float t) {
		if (t <= 0 || t >= 1) {
			return t <= 0 ? 0 : 1;
		}
		if (type == EASE_IN) {
			return easeIn(t);
		}
		return 1 - easeIn(1 - t);
	}

	/** A sine that grows exponentially towards t = 1, where it reaches 1. */
	private float easeIn(float t) {
		// s shifts the sine so that at t = 1 it equals -1/amplitude, which makes the result
		// exactly 1; asin needs 1/amplitude ≤ 1.
		float s = (float) (period / (2 * Math.PI) * Math.asin(1 / amplitude));
		t -= 1;
		// 2^(10(t-1)) keeps the swing tiny early on; at t = 0.5 it is 2^-5 = 1/32.
		return (float) (-amplitude * Math.pow(2, 10 * t) * Math.sin((t - s) * 2 * Math.PI / period));
	}
}
