/*
 * A vertical LinearLayout whose content child slides open and closed above a handle child.
 * setOpen, taps and flings all go through slide(), which sets opened at once and then either
 * switches visibility straight away or animates the whole panel's translationY through startSlide.
 * Opening waits for a layout so the content has a height: slide() makes it visible and requests a
 * layout, and onLayout starts the pending animation. A slide that ends without being cancelled
 * calls finish(), which updates the handle and calls the listener, so a listener must be set
 * before the first open or close.
 */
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
 * A panel that slides its content down from the top, above its handle. Two children, named by
 * the handle and content attributes, make it up: tapping or flinging the handle opens or closes
 * the content. Attributes (R.styleable.Panel): animationDuration (ms), linearFlying (a fling
 * slides at constant speed), openedHandle / closedHandle (the handle's background in each state).
 */
public class Panel extends LinearLayout {

	/**
	 * Called once per completed open or close, after the handle background has changed.
	 */
	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	/**
	 * In ms, 750 when the attribute is missing; it is also the upper bound for fling slides.
	 */
	private int duration;
	private boolean linearFlying;
	private Drawable openedHandle;
	private Drawable closedHandle;
	private int handleId;
	/**
	 * content is removed and added back at index 0, so it should be a direct child of the panel.
	 */
	private int contentId;

	private View handle;
	private View content;
	/**
	 * The target state: slide() sets it when a slide starts, not when it ends, so a second tap
	 * during a slide reverses it.
	 */
	private boolean opened;
	/**
	 * True from an opening slide() until the next onLayout starts the animation; pendingDuration
	 * and pendingInterpolator hold its settings in the meantime.
	 */
	private boolean animatePending;
	private int pendingDuration;
	private Interpolator pendingInterpolator;
	/**
	 * null until set, and a null interpolator makes the animator run linearly.
	 */
	private Interpolator interpolator;
	/**
	 * The running slide, kept so that a new slide can cancel it.
	 */
	private ObjectAnimator animator;
	private OnPanelListener panelListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		linearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		handleId = a.getResourceId(R.styleable.Panel_handle, 0);
		contentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
		// Vertical, so the content lies above the handle.
		setOrientation(VERTICAL);
	}

	public void setOnPanelListener(OnPanelListener listener) {
		panelListener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** Opens or closes the content, sliding it when animate is true. */
	public void setOpen(boolean open, boolean animate) {
		// Asking for the current target state does nothing; during an opening slide opened is
		// already true, so setOpen(true, …) is ignored.
		if (open == opened) {
			return;
		}
		// A duration of 0 makes slide() switch visibility at once, with no animation.
		slide(open, animate ? duration : 0, interpolator);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// The content lies above the handle
		removeView(content);
		addView(content, 0);
		// The first state comes from the XML visibility: content that starts GONE means closed.
		opened = content.getVisibility() == VISIBLE;
		updateHandle();

		final GestureDetector detector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true on down lets the detector report the tap or fling that
						// follows.
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Toggles against the target state, so a tap during a slide reverses it.
						setOpen(!opened, true);
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
						// A fling down opens it
						boolean open = vy > 0;
						// A fling toward the current target state does nothing.
						if (open != opened) {
							int size = content.getMeasuredHeight();
							// The slide takes height divided by fling speed, capped at duration:
							// 400 px at 2000 px/s gives 200 ms, and a height of 0 falls back to
							// the full duration.
							int time = size > 0 ? (int) Math.min(duration, 1000f * size / Math.abs(vy)) : duration;
							// linearFlying swaps the set interpolator for constant speed, but only
							// for flings.
							slide(open, time, linearFlying ? new LinearInterpolator() : interpolator);
						}
						return true;
					}
				});
		handle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every handle touch goes to the detector, and its result decides whether the
				// handle consumes the event.
				return detector.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (animatePending) {
			// The opening content has its size only now
			animatePending = false;
			// Runs after super.onLayout, so startSlide reads the height this layout has just given
			// the content.
			startSlide(true, pendingDuration, pendingInterpolator);
		}
	}

	private void slide(boolean open, int time, Interpolator slideInterpolator) {
		opened = open;
		// Clearing the flag drops an opening slide that is still waiting for its layout.
		animatePending = false;
		if (animator != null) {
			// After a cancel, the old animation's end handler skips the visibility change and
			// finish(); it still resets translationY to 0.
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
			// The layout pass ends in onLayout, which starts the slide.
			requestLayout();
		} else {
			// Closing needs no layout, because the content already has its height.
			startSlide(false, time, slideInterpolator);
		}
	}

	/** Moves the whole panel up by the content's height (closed) or back down (open). */
	private void startSlide(final boolean open, int time, Interpolator slideInterpolator) {
		// Example: content 300 px high gives closed = -300; opening animates translationY from
		// -300 to 0 and closing from 0 to -300, moving the handle with it.
		float closed = -content.getHeight();
		animator = ObjectAnimator.ofFloat(this, "translationY", open ? closed : 0, open ? 0 : closed);
		animator.setDuration(time);
		animator.setInterpolator(slideInterpolator);
		animator.addListener(new AnimatorListenerAdapter() {

			// A flag for this animation alone: onAnimationEnd also runs after a cancel, and this
			// tells the two cases apart.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Reset in both cases; after a close the content turns GONE, so the layout shrinks
				// and the handle stays where the slide left it.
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
		// Reached only when a slide completes or when a slide with no animation switches at once.
		updateHandle();
		if (opened) {
			panelListener.onPanelOpened(this);
		} else {
			panelListener.onPanelClosed(this);
		}
	}

	private void updateHandle() {
		// A missing openedHandle or closedHandle attribute gives null, which clears the
		// background.
		handle.setBackgroundDrawable(opened ? openedHandle : closedHandle);
	}
}
