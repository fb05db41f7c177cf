package com.evsaria.u.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.u.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with pull to refresh and load more. A header row sits at position 0 (item handlers use
 * position-1) and a footer row after the last item; neither is an item that can be clicked.
 * <p>
 * Refresh: dragging the header down past its own height and letting go, or startRefresh(), shows
 * the header refreshing and calls onListViewRefresh; stopRefresh() closes it. Load more: a tap on
 * the footer, or a scroll that stops at the end of the list, shows the footer loading and calls
 * onListViewLoadMore; stopLoadMore() ends it. The footer shows only while load more is enabled.
 */
public class XListView extends ListView {

	/** 下拉时手指移动与头部增高之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private XListViewListener listViewListener;

	private RelativeLayout headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgressBar;
	private TextView headerHint;
	private TextView headerTime;
	private int headerHeight;

	private RelativeLayout footerContent;
	private ProgressBar footerProgressBar;
	private TextView footerHint;

	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;

	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = (LinearLayout) View.inflate(context, R.layout.xlistview_header, null);
		headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The layout gives the content its full height; it starts closed.
		headerHeight = headerContent.getLayoutParams().height;
		setVisibleHeaderHeight(0);
		addHeaderView(header, null, false);

		LinearLayout footer = (LinearLayout) View.inflate(context, R.layout.xlistview_footer, null);
		footerContent = (RelativeLayout) footer.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);

		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll that comes to rest with the footer in view loads the next page.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(XListViewListener listener) {
		listViewListener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	/** 是否允许加载更多; the footer shows only while it is allowed */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			pullLoading = false;
			setFooterLoading(false);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/** Shows the header refreshing and asks the listener for the first page. */
	public void startRefresh() {
		pullRefreshing = true;
		setHeaderState(STATE_REFRESHING);
		setVisibleHeaderHeight(headerHeight);
		if (listViewListener != null) {
			listViewListener.onListViewRefresh(this);
		}
	}

	/** Closes the header after a refresh. */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			headerTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		setHeaderState(STATE_NORMAL);
		setVisibleHeaderHeight(0);
	}

	/** Ends the footer's loading state. */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterLoading(true);
		if (listViewListener != null) {
			listViewListener.onListViewLoadMore(this);
		}
	}

	private void setFooterLoading(boolean loading) {
		footerProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	private int getVisibleHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setVisibleHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		headerContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			headerHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			headerHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			headerHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top of the list a drag down opens the header; past its height it is ready.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
				setVisibleHeaderHeight((int) (getVisibleHeaderHeight() + deltaY / OFFSET_RADIO));
				setHeaderState(getVisibleHeaderHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
			}
			break;
		default:
			lastY = -1;
			if (enablePullRefresh && !pullRefreshing && getVisibleHeaderHeight() > 0) {
				if (getFirstVisiblePosition() == 0 && getVisibleHeaderHeight() > headerHeight) {
					startRefresh();
				} else {
					setHeaderState(STATE_NORMAL);
					setVisibleHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface XListViewListener {
		void onListViewRefresh(XListView listView);

		void onListViewLoadMore(XListView listView);
	}
}
