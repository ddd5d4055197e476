/*
 * A header with height 0 and the refreshable view with weight 1 share the vertical layout, so
 * growing the header pushes the view down. onInterceptTouchEvent watches each gesture and takes it
 * over once a downward move beyond the touch slop starts at the view's top. onTouchEvent then
 * sizes the header and moves the state from pull to release to refreshing. While refreshing, both
 * handlers ignore touches, so the owner must call resetHeader when the refresh is done.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;

/**
 * Vertical container with a pull header above a refreshable view. Pulling the view down from its
 * top shows the header; releasing it far enough calls the refresh listener and keeps the header
 * in its refreshing state until resetHeader.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public static final String LOG_PREFIX_CONFPAL = "PullToRefreshBase";

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * PULL means idle or pulled short of releaseHeight, RELEASE means pulled past it, and
	 * REFRESHING means waiting for resetHeader.
	 */
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	protected T refreshableView;
	private View header;
	private TextView headerText;
	private View headerImage;
	private View headerProgress;
	private OnRefreshListener onRefreshListener = null;
	private int state = STATE_PULL;
	/**
	 * Set to true once the current gesture counts as a pull, by either touch handler. It is
	 * cleared on ACTION_DOWN, on release and by resetHeader.
	 */
	private boolean pulling = false;
	private float startY;
	private int touchSlop;
	/**
	 * Header height (px) that must be reached before a release refreshes.
	 */
	private int releaseHeight;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts 60 dp to pixels. For example, density 2.0 gives 120 px, which takes 240 px of
		// finger travel because the header grows by half the drag.
		releaseHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		// This subclass method runs inside the superclass constructor, before the subclass's own
		// field initializers, so it must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its top, so a downward drag is a pull.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Hides the header and returns to the idle state.
	 */
	public void resetHeader() {
		state = STATE_PULL;
		pulling = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		// requestLayout is needed because changing the params alone does not lay the view out
		// again.
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	private void showState(int newState) {
		state = newState;
		headerImage.setVisibility(newState == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(newState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (newState == STATE_RELEASE) {
			headerText.setText(I18nUtil.getStr(getContext(), R.string.pull_to_refresh_release_label));
		} else if (newState == STATE_REFRESHING) {
			headerText.setText(I18nUtil.getStr(getContext(), R.string.pull_to_refresh_refreshing_label));
		} else {
			headerText.setText("");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isReadyForPull() && event.getY() - startY > touchSlop) {
					pulling = true;
				}
				break;
			default:
				break;
		}
		// Returning true takes the gesture over. The child then receives ACTION_CANCEL, and later
		// events of the gesture go to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when the refreshable view does not take the touch itself.
				startY = event.getY();
				pulling = false;
				// The container keeps receiving this gesture only when a pull could start from
				// here.
				return isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				if (!pulling) {
					if (!isReadyForPull() || event.getY() - startY <= touchSlop) {
						return true;
					}
					pulling = true;
				}
				// The header follows half of the finger's way down.
				int height = Math.max(0, (int) ((event.getY() - startY) / 2));
				setHeaderHeight(height);
				// Example: a 200 px drag gives height 100; with releaseHeight 120 the state stays
				// PULL. Moving back up above the threshold returns RELEASE to PULL.
				showState(height >= releaseHeight ? STATE_RELEASE : STATE_PULL);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A refresh starts only when the last move left the state at RELEASE; a shorter
				// pull collapses the header.
				if (pulling && state == STATE_RELEASE) {
					pulling = false;
					showState(STATE_REFRESHING);
					setHeaderHeight(releaseHeight);
					if (onRefreshListener != null) {
						// With no listener set, the header still stays in its refreshing state
						// until resetHeader is called.
						onRefreshListener.onRefresh();
					}
				} else {
					resetHeader();
				}
				return true;
			default:
				return true;
		}
	}
}
