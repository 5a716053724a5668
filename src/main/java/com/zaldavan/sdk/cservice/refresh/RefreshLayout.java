/*
 * A pull-to-refresh container that stacks a header above a ListView and shows it by scrolling
 * itself to a negative Y. It takes over touches once the finger moves down past the touch slop
 * while the list is at its top. From then on, onTouchEvent scrolls by half the finger movement and
 * tracks pullDownDistance, which it reports to the header-height and tip callbacks. On release, a
 * pull at or past the threshold starts refreshing and calls the refresh listener. A shorter pull
 * makes a Scroller and an ObjectAnimator bring the scroll and the distance back to zero, and
 * finishRefresh does the same reset 500 ms later through the handler.
 */
package com.zaldavan.sdk.cservice.refresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

import androidx.core.widget.ListViewCompat;

import com.zaldavan.sdk.R;

public class RefreshLayout extends ViewGroup {
    /**
     * dragAction starts as NULL, and release does nothing until a move has set one of the two
     * other states.
     */
    private final int DRAG_ACTION_NULL = 0;
    private final int DRAG_ACTION_PULL_DOWN = 1;
    private final int DRAG_ACTION_PULL_DOWN_BACK = 2;
    /**
     * Starts as a dp count, but the two-argument constructor overwrites it with pixels (50 dp at
     * density 3 becomes 150). It then serves as the height the header holds while refreshing.
     */
    public int REFRESH_VIEW_HEIGHT_DP = 50;
    private Context mContext;
    private int dragAction = DRAG_ACTION_NULL;
    private Swipe.OnChangeViewTip onChangeViewTip;
    private Swipe.OnChangeViewHeight onChangeViewHeight;
    private ListView listview;
    private View headView;
    private int mTouchSlop;
    private float initialDownY;
    private float initialDownX;
    boolean isRefreshing = false;

    private int headViewRefreshingHeight;//下拉到底的高度
    private int headViewAccessRefreshDistance;//松开可刷新的高度
    /**
     * Extra pull, converted from dp to pixels, needed beyond the refreshing height before a
     * release refreshes. At density 2 the refreshing height is 100 and the threshold is 120.
     */
    private int refreshHeightOffset = 10;
    private Swipe.OnRefreshListener onRefreshListener;
    private DecelerateInterpolator mDecelerateInterpolator;
    private final int ANIMATOR_TIME = 300;
    /**
     * Header pull distance in pixels, about half the net finger travel while dragging; it is also
     * the property that the animators drive by name.
     */
    private int pullDownDistance = 0;

    /**
     * String resource ids handed to changeHeadTips, not text.
     */
    static final int REFRESHING = R.string.css_string_refreshing;
    static final int RELEASE_REFRESH = R.string.css_string_release_to_refresh;
    static final int PULL_DOWN = R.string.css_string_pull_to_refresh;
    static final int REFRESH_FINISH = R.string.css_string_load_completed;

    /**
     * Returns the scroll offset smoothly to zero; computeScroll advances it on each draw.
     */
    Scroller scroller;

    public RefreshLayout(Context context) {
        super(context);
        scroller = new Scroller(context);
    }


    /**
     * Only this constructor reads the touch slop, converts sizes to pixels and adds the header as
     * child 0. The other two set just the scroller, so onLayout skips layout until two children
     * exist.
     */
    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        REFRESH_VIEW_HEIGHT_DP = dp2px(context, REFRESH_VIEW_HEIGHT_DP);
        refreshHeightOffset = dp2px(context, refreshHeightOffset);
        headViewRefreshingHeight = REFRESH_VIEW_HEIGHT_DP;
        headViewAccessRefreshDistance = headViewRefreshingHeight + refreshHeightOffset;
        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);
        scroller = new Scroller(context, mDecelerateInterpolator);
        addHead();
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }


    private void addHead() {
        HeadManager headManager = new HeadManager(mContext, this);
        addView(headManager.getHeadView());
    }

    private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;

    /**
     * Child requests to block interception are dropped and not passed to ancestors, so the list
     * cannot stop this layout from taking over a downward drag.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After super.onMeasure sizes this layout from the specs, each child is measured with
        // those same specs, so the header's measured height decides how far above the top it sits.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        if (childCount < 2) {
            return;
        }
        headView = getChildAt(0);
        // The header sits wholly above the top edge, from minus its height to 0, so it shows only
        // while the layout is scrolled to a negative Y.
        headView.layout(0, -headView.getMeasuredHeight(), headView.getMeasuredWidth(), 0);
        // Child 1 must be a ListView; any other type makes this cast throw.
        listview = (ListView) getChildAt(1);
        listview.layout(0, 0, listview.getMeasuredWidth(), listview.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getRawY();
                float dy = currentY - initialDownY;
                // dy is the whole drag since the touch-down: a slow pull intercepts too.
                boolean canChildScrollUp = canChildScrollUp();
                if (dy > mTouchSlop && !canChildScrollUp) {
                    //下拉趋势并且不能向下滚动
                    // onTouchEvent goes on from here
                    initialDownY = ev.getRawY();
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean canChildScrollUp() {
        // True while the list can still scroll toward its first item; only when it cannot may a
        // drag pull the header.
        return ListViewCompat.canScrollList(listview, -1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts the distance at zero; with yDiff then 0, the fall-through
                // scrolls nothing and onPullDownBack keeps the distance at 0.
                pullDownDistance = 0;
                initialDownY = event.getRawY();
                // falls through to the move handling
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getRawY();
                int yDiff = (int) (currentY - initialDownY);
                if (!isRefreshing) {
                    // Content moves by half the finger delta, and pullDownDistance also grows by
                    // half. A 40px drag scrolls 20px and adds 20 to the distance. Integer division
                    // turns a 1px move into 0. The content goes back no further than its top.
                    scrollBy(0, Math.min(-yDiff / 2, -getScrollY()));
                }
                // yDiff is only the change since the previous event, because initialDownY is reset
                // below; a zero change goes to onPullDownBack.
                if (yDiff > 0 && !isRefreshing) {//下拉
                    onPullDown(yDiff);
                } else if (!isRefreshing) {//上拉恢复
                    onPullDownBack(yDiff);
                }
                initialDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // release runs before the default branch; ACTION_CANCEL and other actions reach
                // default without it.
                release();
            default:
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 下拉后放开
     */
    private void release() {
        if (dragAction == DRAG_ACTION_PULL_DOWN || dragAction == DRAG_ACTION_PULL_DOWN_BACK) {
            // At density 2 the threshold is 120 px, so a distance of 120 refreshes and 119 springs
            // back. While refreshing, the scroll offset stays put and only the distance animates
            // to the refreshing height.
            if (pullDownDistance >= headViewAccessRefreshDistance) {
                isRefreshing = true;
                if (onRefreshListener != null) {//执行下拉刷新回调
                    onRefreshListener.refresh();
                }
                if (onChangeViewTip != null) {
                    onChangeViewTip.changeHeadTips(REFRESHING);//修改headerView提示
                }
                adjustRefreshPosition();//头部刷新位置调整
            } else {
                if (!isRefreshing) {
                    // Scroll and distance are both reset; invalidate gets computeScroll stepping
                    // the Scroller.
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY());
                    cancelRefresh();
                    invalidate();
                }
            }
        }
    }

    private int getPullDownDistance() {
        return pullDownDistance;
    }

    /**
     * ObjectAnimator finds this setter by reflection from the name "pullDownDistance", so it must
     * stay public and keep its name. Every animation frame passes through here and resizes the
     * header.
     */
    public void setPullDownDistance(int pullDownDistance) {
        this.pullDownDistance = pullDownDistance;
        if (onChangeViewHeight != null) {
            onChangeViewHeight.changeHeadViewHeight(pullDownDistance);
        }
    }

    /**
     * 下拉刷新后的视图高度变化调整
     */
    private void adjustRefreshPosition() {
        // Moves the distance from wherever the release left it to the refreshing height, for
        // example 130 down to 100 at density 2, over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "pullDownDistance", pullDownDistance, headViewRefreshingHeight);
        animator.setDuration(ANIMATOR_TIME);
        animator.start();
    }

    /**
     * 取消下拉刷新
     */
    private void cancelRefresh() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "pullDownDistance", pullDownDistance, 0);
        animator.setDuration(ANIMATOR_TIME);
        animator.start();
    }

    /**
     * 下拉操作时
     *
     * @param moveY y轴上的距离
     */
    private void onPullDown(int moveY) {
        dragAction = DRAG_ACTION_PULL_DOWN;
        // A 15 px move adds 7, since the integer half drops the remainder.
        pullDownDistance += Math.abs(moveY) / 2;
        changeTipsRefresh();
        if (onChangeViewHeight != null) {
            onChangeViewHeight.changeHeadViewHeight(pullDownDistance);
        }
    }

    /**
     * 上拉恢复操作时
     *
     * @param moveY y轴上的距离
     */
    private void onPullDownBack(int moveY) {
        dragAction = DRAG_ACTION_PULL_DOWN_BACK;
        // Clamped at zero: a distance of 5 and a 20 px upward move give max(0, 5 - 10) = 0.
        pullDownDistance = Math.max(0, pullDownDistance - Math.abs(moveY) / 2);
        changeTipsRefresh();
        if (onChangeViewHeight != null) {
            onChangeViewHeight.changeHeadViewHeight(pullDownDistance);
        }
    }

    /**
     * headView的文字提示
     */
    private void changeTipsRefresh() {
        // Same threshold as release, so the tip asks for release exactly when letting go would
        // refresh.
        if (pullDownDistance >= headViewAccessRefreshDistance) {
            if (onChangeViewTip != null) {
                onChangeViewTip.changeHeadTips(RELEASE_REFRESH);
            }
        } else { //下拉刷新
            if (onChangeViewTip != null) {
                onChangeViewTip.changeHeadTips(PULL_DOWN);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; each step scrolls and invalidates again until the Scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 停止刷新松开手后，headerView执行下方的动画效果
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    stopRefresh();
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY());
                    invalidate();
                    break;
            }
        }
    };

    private void stopRefresh() {
        // Same animation as cancelRefresh: the distance goes to 0 over 300 ms, and the header
        // height follows through setPullDownDistance.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "pullDownDistance", pullDownDistance, 0);
        animator.setDuration(ANIMATOR_TIME);
        animator.start();
    }

    /**
     * 刷新完成
     */
    public void finishRefresh() {
        isRefreshing = false;
        if (onChangeViewTip != null) {
            onChangeViewTip.changeHeadTips(REFRESH_FINISH);
        }
        // The delayed message is sent from a new thread but handled on the handler's thread, so
        // the reset runs 500 ms later there and the finish tip shows meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }).start();

    }

    protected void setOnChangeViewHeight(Swipe.OnChangeViewHeight onChangeViewHeight) {
        this.onChangeViewHeight = onChangeViewHeight;
    }

    protected void setOnChangeViewTip(Swipe.OnChangeViewTip onChangeViewTip) {
        this.onChangeViewTip = onChangeViewTip;
    }

    public void setOnRefreshListener(Swipe.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    private int dp2px(Context c, float value) {
        // applyDimension multiplies by the display density and the cast truncates: 10 dp at
        // density 2.625 gives 26.25, then 26.
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm);
    }
}
