/*
 * Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), which no registry serves.
 * Only what the app calls: a container that lays out its content like a FrameLayout. A pull down on
 * content at its top starts a refresh, a pull up on content at its end starts a load-more; the header
 * or footer (made by the default creators) shows until the app calls finishRefresh/finishLoadMore.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private View header;
    private View footer;
    private int[] primaryColors;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header == null && headerCreator != null) {
            header = add((View) headerCreator.createRefreshHeader(getContext(), this), Gravity.TOP);
        }
        if (footer == null && footerCreator != null) {
            footer = add((View) footerCreator.createRefreshFooter(getContext(), this), Gravity.BOTTOM);
        }
        applyColors();
    }

    private View add(View v, int gravity) {
        v.setVisibility(GONE);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return v;
    }

    private void applyColors() {
        if (primaryColors == null || primaryColors.length == 0) return;
        for (View v : new View[] {header, footer}) {
            if (v == null) continue;
            v.setBackgroundColor(primaryColors[0]);
            if (primaryColors.length > 1 && v instanceof TextView) ((TextView) v).setTextColor(primaryColors[1]);
        }
    }

    /** The first child that is neither header nor footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != header && v != footer) return v;
        }
        return null;
    }

    /**
     * Unlike the library, which drags the content and header with the finger and animates them
     * back, this looks only at where the touch ends. A vertical move of more than four touch
     * slops, with the content unable to scroll further that way (or no content at all), starts a
     * refresh or load-more at once.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
            View c = content();
            if (dy > slop && (c == null || !c.canScrollVertically(-1))) pullDown();
            else if (-dy > slop && (c == null || !c.canScrollVertically(1))) pullUp();
        }
        return handled;
    }

    private void pullDown() {
        if (!enableRefresh || refreshing || loading) return;
        refreshing = true;
        if (header != null) header.setVisibility(VISIBLE);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void pullUp() {
        if (loadMoreListener == null || noMoreData || refreshing || loading) return;
        loading = true;
        if (footer != null) footer.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
    }

    @Override
    public RefreshLayout setPrimaryColors(int... colors) {
        primaryColors = colors;
        applyColors();
        return this;
    }

    /** Accepted; this plain container has no rebound animation to apply it to. */
    @Override
    public RefreshLayout setReboundInterpolator(Interpolator interpolator) {
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true, null);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success, null);
    }

    /**
     * The success flag is ignored here. The header just hides after the delay and shows no success
     * or failure state, as the library's header would.
     */
    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData) {
        postDelayed(() -> {
            refreshing = false;
            if (header != null) header.setVisibility(GONE);
            if (noMoreData != null) setNoMoreData(noMoreData);
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    /**
     * As with finishRefresh, success is ignored: the footer only hides after the delay, and
     * noMoreData can set the no-more state but never clears it.
     */
    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postDelayed(() -> {
            loading = false;
            if (footer != null) footer.setVisibility(GONE);
            if (noMoreData) setNoMoreData(true);
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }
}
