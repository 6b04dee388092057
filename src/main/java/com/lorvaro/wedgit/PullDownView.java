package com.lorvaro.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinotix.znjxpt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ScrollOverListView with pull to refresh and load more: pulling the list down past its top
 * shows the pulldown_header, and releasing it far enough asks the listener to refresh; the
 * pulldown_footer at the end of the list asks for the next page when tapped, or by itself when
 * the list is scrolled to its end (enableAutoFetchMore). The owner reports each load finished
 * with notifyDidRefresh / notifyDidLoadMore, saying whether it was the last page.
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	// Header states
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private ScrollOverListView listView;
	private View header;
	private ImageView headerArrow;
	private ProgressBar headerLoading;
	private TextView headerText;
	private TextView headerDate;
	private View footer;
	private ProgressBar footerLoading;
	private TextView footerText;

	private OnPullDownListener listener;
	private int headerViewHeight;
	private int moveDeviation;
	private int autoIncremental;
	private int state = STATE_IDLE;
	private int headerHeight;
	private int targetHeight;

	private boolean loadMoreEnabled = true;
	private boolean autoFetchMore;
	private int autoFetchMinCount;
	private boolean lastPage;
	private boolean loadingMore;
	private boolean footerShown;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerViewHeight = getResources().getDimensionPixelSize(R.dimen.pulldown_headerview_height);
		moveDeviation = getResources().getDimensionPixelSize(R.dimen.pulldown_move_deviation);
		autoIncremental = getResources().getDimensionPixelSize(R.dimen.pulldown_auto_incremental);

		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pulldown_header, this, false);
		headerArrow = (ImageView) header.findViewById(R.id.pulldown_header_arrow);
		headerLoading = (ProgressBar) header.findViewById(R.id.pulldown_header_loading);
		headerText = (TextView) header.findViewById(R.id.pulldown_header_text);
		headerDate = (TextView) header.findViewById(R.id.pulldown_header_date);
		// The header starts closed; its height follows the pull
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		listView = new ScrollOverListView(context);
		listView.setOnScrollOverListener(this);
		addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		footer = inflater.inflate(R.layout.pulldown_footer, listView, false);
		footerLoading = (ProgressBar) footer.findViewById(R.id.pulldown_footer_loading);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Added before the owner sets its adapter, so that the footer can come and go later; not
		// selectable, so the owner's item click listener never sees it
		listView.addFooterView(footer, null, false);
		footerShown = true;

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolled to the end: fetch the next page without a tap
				if (scrollState == SCROLL_STATE_IDLE && autoFetchMore
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& view.getCount() - listView.getFooterViewsCount() > autoFetchMinCount) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	/** Shows or hides the footer and with it loading more pages. */
	public void enableLoadMore(boolean enable) {
		loadMoreEnabled = enable;
		updateFooter();
	}

	/** Loads the next page when the list is scrolled to its end and has more than minCount rows. */
	public void enableAutoFetchMore(boolean enable, int minCount) {
		autoFetchMore = enable;
		autoFetchMinCount = minCount;
	}

	/** The first data is bound; isLastPage hides the footer. */
	public void notifyDidDataLoad(boolean isLastPage) {
		lastPage = isLastPage;
		updateFooter();
	}

	/** A refresh has finished: the header closes and shows the time. */
	public void notifyDidRefresh(boolean isLastPage) {
		lastPage = isLastPage;
		loadingMore = false;
		headerDate.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		setState(STATE_IDLE);
		animateHeader(0);
		updateFooter();
	}

	/** A next page has been loaded. */
	public void notifyDidLoadMore(boolean isLastPage) {
		lastPage = isLastPage;
		loadingMore = false;
		updateFooter();
	}

	/** Shows the header refreshing and asks the listener for fresh data. */
	public void refresh() {
		setState(STATE_REFRESHING);
		animateHeader(headerViewHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void loadMore() {
		if (!loadMoreEnabled || lastPage || loadingMore || state == STATE_REFRESHING) {
			return;
		}
		loadingMore = true;
		footerLoading.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		listener.onLoadMore();
	}

	private void updateFooter() {
		footerLoading.setVisibility(View.GONE);
		footerText.setText("查看更多");
		boolean show = loadMoreEnabled && !lastPage;
		if (show && !footerShown) {
			listView.addFooterView(footer, null, false);
		} else if (!show && footerShown) {
			listView.removeFooterView(footer);
		}
		footerShown = show;
	}

	@Override
	public boolean onPullAtTop(int distance) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		// The header follows the finger at half its speed, once past the deviation
		int height = Math.max((distance - moveDeviation) / 2, 0);
		if (height == 0 && headerHeight == 0) {
			return false;
		}
		removeCallbacks(stepHeader);
		setHeaderHeight(height);
		setState(height >= headerViewHeight ? STATE_RELEASE : STATE_PULL);
		return true;
	}

	@Override
	public void onPullEnd() {
		if (state == STATE_RELEASE) {
			refresh();
		} else if (state != STATE_REFRESHING) {
			setState(STATE_IDLE);
			animateHeader(0);
		}
	}

	private void setState(int newState) {
		if (newState == state) {
			return;
		}
		switch (newState) {
		case STATE_PULL:
		case STATE_RELEASE:
			headerLoading.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerText.setText(newState == STATE_PULL ? R.string.pull_to_refresh
					: R.string.release_to_refresh);
			// The arrow points down while pulling and turns up once a release will refresh
			if (newState == STATE_RELEASE) {
				rotateArrow(0, -180);
			} else if (state == STATE_RELEASE) {
				rotateArrow(-180, 0);
			}
			break;
		case STATE_REFRESHING:
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.GONE);
			headerLoading.setVisibility(View.VISIBLE);
			headerText.setText(R.string.refreshing);
			break;
		default:
			headerArrow.clearAnimation();
			headerLoading.setVisibility(View.GONE);
			break;
		}
		state = newState;
	}

	private void rotateArrow(float from, float to) {
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(200);
		rotate.setFillAfter(true);
		headerArrow.startAnimation(rotate);
	}

	private void setHeaderHeight(int height) {
		headerHeight = height;
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	/** Moves the header to the given height a step at a time. */
	private void animateHeader(int height) {
		targetHeight = height;
		removeCallbacks(stepHeader);
		post(stepHeader);
	}

	private Runnable stepHeader = new Runnable() {

		@Override
		public void run() {
			if (headerHeight < targetHeight) {
				setHeaderHeight(Math.min(headerHeight + autoIncremental, targetHeight));
			} else if (headerHeight > targetHeight) {
				setHeaderHeight(Math.max(headerHeight - autoIncremental, targetHeight));
			}
			if (headerHeight != targetHeight) {
				postDelayed(this, 10);
			}
		}
	};
}
