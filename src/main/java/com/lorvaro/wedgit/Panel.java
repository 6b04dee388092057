package com.lorvaro.wedgit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.prinotix.znjxpt.R;

/**
 * A panel that slides its content out from one edge of the screen. Two children, named by the
 * handle and content attributes, make it up: tapping or flinging the handle opens or closes the
 * content. Attributes (R.styleable.Panel): position (top 0, bottom 1, left 2, right 3),
 * animationDuration (ms), linearFlying (a fling slides at constant speed), weight (the content's
 * share of the space the panel is given, 0 to wrap it), openedHandle / closedHandle (the handle's
 * background in each state).
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	private int position;
	private int duration;
	private boolean linearFlying;
	private float weight;
	private Drawable openedHandle;
	private Drawable closedHandle;
	private int handleId;
	private int contentId;

	private View handle;
	private View content;
	private boolean opened;
	private boolean animatePending;
	private int pendingDuration;
	private Interpolator pendingInterpolator;
	private Interpolator interpolator;
	private ObjectAnimator animator;
	private OnPanelListener panelListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		linearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		weight = a.getFloat(R.styleable.Panel_weight, 0);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		handleId = a.getResourceId(R.styleable.Panel_handle, 0);
		contentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
		setOrientation(isVertical() ? VERTICAL : HORIZONTAL);
	}

	public void setOnPanelListener(OnPanelListener listener) {
		panelListener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** Opens or closes the content, sliding it when animate is true. */
	public void setOpen(boolean open, boolean animate) {
		if (open == opened) {
			return;
		}
		slide(open, animate ? duration : 0, interpolator);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// The content lies between the handle and the edge the panel comes from
		removeView(handle);
		removeView(content);
		if (position == TOP || position == LEFT) {
			addView(content);
			addView(handle);
		} else {
			addView(handle);
			addView(content);
		}
		opened = content.getVisibility() == VISIBLE;
		updateHandle();

		final GestureDetector detector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						setOpen(!opened, true);
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
						float v = isVertical() ? vy : vx;
						// A fling away from the edge the panel comes from opens it
						boolean open = (position == TOP || position == LEFT) ? v > 0 : v < 0;
						if (open != opened) {
							int size = isVertical() ? content.getMeasuredHeight() : content.getMeasuredWidth();
							int time = size > 0 ? (int) Math.min(duration, 1000f * size / Math.abs(v)) : duration;
							slide(open, time, linearFlying ? new LinearInterpolator() : interpolator);
						}
						return true;
					}
				});
		handle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (weight > 0 && content != null) {
			// The content takes its share of the space the parent offers
			if (isVertical()) {
				content.getLayoutParams().height = (int) (MeasureSpec.getSize(heightMeasureSpec) * weight);
			} else {
				content.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * weight);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (animatePending) {
			// The opening content has its size only now
			animatePending = false;
			startSlide(true, pendingDuration, pendingInterpolator);
		}
	}

	private boolean isVertical() {
		return position == TOP || position == BOTTOM;
	}

	private void slide(boolean open, int time, Interpolator slideInterpolator) {
		opened = open;
		animatePending = false;
		if (animator != null) {
			animator.cancel();
		}
		if (time == 0) {
			content.setVisibility(open ? VISIBLE : GONE);
			finish();
		} else if (open) {
			// Shown first, so that a layout gives the content its size; the slide starts there
			content.setVisibility(VISIBLE);
			animatePending = true;
			pendingDuration = time;
			pendingInterpolator = slideInterpolator;
			requestLayout();
		} else {
			startSlide(false, time, slideInterpolator);
		}
	}

	/** Moves the whole panel by the content's size towards its edge (closed) or back (open). */
	private void startSlide(final boolean open, int time, Interpolator slideInterpolator) {
		int size = isVertical() ? content.getHeight() : content.getWidth();
		float closed = (position == TOP || position == LEFT) ? -size : size;
		animator = ObjectAnimator.ofFloat(this, isVertical() ? "translationY" : "translationX",
				open ? closed : 0, open ? 0 : closed);
		animator.setDuration(time);
		if (slideInterpolator != null) {
			animator.setInterpolator(slideInterpolator);
		}
		animator.addListener(new AnimatorListenerAdapter() {

			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setTranslationX(0);
				setTranslationY(0);
				if (!canceled) {
					content.setVisibility(open ? VISIBLE : GONE);
					finish();
				}
			}
		});
		animator.start();
	}

	/** The slide is over: the handle shows the new state and the listener hears of it. */
	private void finish() {
		updateHandle();
		if (panelListener != null) {
			if (opened) {
				panelListener.onPanelOpened(this);
			} else {
				panelListener.onPanelClosed(this);
			}
		}
	}

	private void updateHandle() {
		Drawable d = opened ? openedHandle : closedHandle;
		if (d != null) {
			handle.setBackgroundDrawable(d);
		}
	}
}
