/*
 * Stand-in for the wheel library's TosGallery: a vertical list of the adapter's item views that
 * scrolls with the finger and, once it comes to rest, settles with one item in the middle, which
 * becomes the selected item.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class TosGallery extends ScrollView {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	private LinearLayout mList;
	private Adapter mAdapter;
	private OnEndFlingListener mOnEndFlingListener;
	private int mSelected = 0;
	// setSelection waits for the next layout to scroll there.
	private boolean mScrollPending = false;
	// Set while a finger moves the wheel and until the wheel has settled after it.
	private boolean mTouching = false;
	private boolean mDragged = false;
	private Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			settle();
		}
	};

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fill();
			}
		});
		fill();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelected;
	}

	public void setSelection(int position) {
		mSelected = position;
		mScrollPending = true;
		requestLayout();
	}

	private void fill() {
		mList.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++)
			mList.addView(mAdapter.getView(i, null, mList));
	}

	/**
	 * Height of one item (all items are as high as the first).
	 */
	protected int itemHeight() {
		return mList.getChildAt(0).getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mList.getChildCount() == 0)
			return;
		// Room above the first and below the last item, so that each can reach the middle.
		int pad = Math.max(0, (getMeasuredHeight() - itemHeight()) / 2);
		if (mList.getPaddingTop() != pad) {
			mList.setPadding(0, pad, 0, pad);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mScrollPending && mList.getChildCount() > 0) {
			mScrollPending = false;
			scrollTo(0, mSelected * itemHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			mTouching = true;
			mDragged = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			removeCallbacks(mSettle);
			postDelayed(mSettle, 100);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A fling keeps scrolling after the finger lifts: settle once it has been still a moment.
		if (mDragged && !mTouching) {
			removeCallbacks(mSettle);
			postDelayed(mSettle, 100);
		}
	}

	private void settle() {
		if (mTouching || mList.getChildCount() == 0)
			return;
		int h = itemHeight();
		int pos = Math.min((getScrollY() + h / 2) / h, mList.getChildCount() - 1);
		if (getScrollY() != pos * h) {
			// The scroll comes back here through onScrollChanged, to report once it is still.
			scrollTo(0, pos * h);
			return;
		}
		mDragged = false;
		if (pos != mSelected) {
			mSelected = pos;
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		mOnEndFlingListener.onEndFling(this);
	}
}
