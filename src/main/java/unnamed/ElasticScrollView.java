/*
 * A ScrollView with the same configurable stretch limit and listener forwarding as the list
 * version, plus a settle step on API 21 and above. When an overscroll report puts the position at
 * or above the top, or past the bottom of the child's range, a runnable is posted 50 ms later to
 * smooth-scroll back to that end. onTouchEvent keeps a touching flag, and the runnable does
 * nothing while it is set so content is not pulled away under the finger. Every new report cancels
 * the pending runnable before posting again, so only the last report in a burst acts.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * An overscrollable ScrollView that has configurable maximum overscroll distance
 */
public class ElasticScrollView extends ScrollView implements ElasticView {

    /**
     * Stretch limit in pixels; 0 keeps the framework's own vertical limit.
     */
    private int maxOverscrollDistance = 0;
    private OverscrollListener scrollListener;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the settle scroll is skipped while it
     * is true.
     */
    private boolean touching = false;

    /**
     * Where should the scrollview scroll to after it has settled.
     * 0 or the bottom of the scroll range
     */
    private int scrollTarget = 0;

    /**
     * scrollTarget is read when the runnable runs, not when it is posted. If the finger is still
     * down at that moment it does nothing and is not reposted; only a later onOverScrolled report
     * posts it again.
     */
    private Runnable settleScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!touching) {
                ElasticScrollView.this.smoothScrollTo(getScrollX(), scrollTarget);
            }
        }
    };

    /**
     * No attributes are read here, so the distance stays 0.
     */
    public ElasticScrollView(Context context) {
        super(context);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ElasticScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ElasticScrollView);
            // A missing attribute yields 0, which overScrollBy treats as "use the framework
            // value".
            maxOverscrollDistance = a.getDimensionPixelSize(
                    R.styleable.ElasticScrollView_maxOverscrollDistance,
                    0);
            a.recycle();
        }
    }

    @Override
    public int getMaxOverscrollDistance() {
        return maxOverscrollDistance;
    }

    @Override
    public void setOnScrollListener(OverscrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Over-scroll is forced on so overScrollBy lets the view stretch even when the framework
        // default would not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setOverScrollMode(OVER_SCROLL_ALWAYS);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
            int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is swapped. With maxOverscrollDistance at 60 the view can be
        // pulled 60 px past either end; at 0 the passed maxOverScrollY applies.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverscrollDistance > 0 ?
                        maxOverscrollDistance : maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        if (scrollListener != null) {
            scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        // The settle step runs only on API 21 and above; older versions just forward the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A position of exactly 0 also counts, so landing precisely at the top still posts a
            // settle to 0.
            if (scrollY <= 0) {
                scrollTarget = 0;
                // Removing before posting keeps at most one settle queued, so rapid reports
                // restart the 50 ms delay and do not stack up.
                removeCallbacks(settleScrollRunnable);
                postDelayed(settleScrollRunnable, 50);
            } else {
                int height = getHeight();
                // This relies on a child at index 0 existing, as a ScrollView holds its content in
                // one child. Example: a child 1200 px tall in an 800 px view gives bottom 400, and
                // scrollY 430 makes 400 - 430 = -30, so the target becomes 400.
                int bottom = getChildAt(0).getHeight() - height;
                if (bottom - scrollY < 0) {
                    scrollTarget = bottom;
                    removeCallbacks(settleScrollRunnable);
                    postDelayed(settleScrollRunnable, 50);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN sets the flag and ACTION_UP or ACTION_CANCEL clears it; every other action
        // leaves it as it is.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // The event is always passed on, so normal scrolling and the superclass result are
        // unchanged.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // allow vertical scrolling
        return true;
    }
}
