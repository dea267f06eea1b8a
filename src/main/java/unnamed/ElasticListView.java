/*
 * A ListView that can be stretched past its ends by a configured number of pixels and that passes
 * scroll and overscroll callbacks on to one optional listener. The distance is read once at
 * construction, only on API 11 and above, and overScrollBy uses it in place of the framework's
 * vertical limit whenever it is positive. onFinishInflate turns over-scroll on in every case so
 * the framework calls overScrollBy with room to stretch. Each callback reaches the listener only
 * after the superclass has handled it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * An overscrollable ListView that has configurable maximum overscroll distance
 */
public class ElasticListView extends ListView implements ElasticView {

    /**
     * Stretch limit in pixels; 0 means the framework's own vertical limit is kept.
     */
    private int maxOverscrollDistance = 0;
    private OverscrollListener scrollListener;

    /**
     * No attributes are read here, so the distance stays 0 and only the framework limit applies.
     */
    public ElasticListView(Context context) {
        super(context);
    }

    public ElasticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ElasticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ElasticScrollView);
            // A missing attribute yields 0, which overScrollBy treats as "use the framework
            // value".
            maxOverscrollDistance = a.getDimensionPixelSize(R.styleable.ElasticScrollView_maxOverscrollDistance, 0);
            // The TypedArray must be recycled after its values are read.
            a.recycle();
        }
    }

    @Override
    public int getMaxOverscrollDistance() {
        return maxOverscrollDistance;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setOverScrollMode(OVER_SCROLL_ALWAYS);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced. With maxOverscrollDistance at 40 the list can be
        // dragged 40 px past either end whatever the framework passed in; at 0 the passed
        // maxOverScrollY is used unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverscrollDistance > 0 ? maxOverscrollDistance : maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // The listener is optional; without one the callback stops at the superclass.
        if (null != scrollListener) {
            scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Holds a single listener; a new call replaces the previous one, and null detaches it.
     */
    @Override
    public void setOnScrollListener(OverscrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Returns true for both directions even at an end or when the content fits, so any caller that
     * asks always sees the list as scrollable.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // allow vertical scrolling
        return true;
    }
}
