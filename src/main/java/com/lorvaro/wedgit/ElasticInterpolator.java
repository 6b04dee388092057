package com.lorvaro.wedgit;

import android.view.animation.Interpolator;

/**
 * Elastic easing: the value swings around its end (or start) like a spring. type 0 eases in,
 * 1 eases out, 2 both; amplitude is the size of the swing (at least 1) and period its length as
 * a part of the whole animation.
 */
public class ElasticInterpolator implements Interpolator {

	private static final int EASE_IN = 0;
	private static final int EASE_OUT = 1;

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
			return easeIn(t, period);
		} else if (type == EASE_OUT) {
			return 1 - easeIn(1 - t, period);
		}
		// In and out: the first half eases in, the second eases out, with a longer swing
		if (t < 0.5f) {
			return easeIn(t * 2, period * 1.5f) / 2;
		}
		return 1 - easeIn(2 - t * 2, period * 1.5f) / 2;
	}

	/** A sine that grows exponentially towards t = 1, where it reaches 1. */
	private float easeIn(float t, float p) {
		float a = amplitude;
		float s;
		if (a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		}
		t -= 1;
		return (float) (-a * Math.pow(2, 10 * t) * Math.sin((t - s) * 2 * Math.PI / p));
	}
}
