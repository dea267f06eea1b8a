package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * {@link RelativeLayout} that implements {@link OverscrollListener OverscrollListener}
 * to do parallax scrolling effect for different parts of the layout.
 * <ul>
 * <li>Notification bar can be made sticky
 * <li>Toolbar can be made sticky
 * <li>Parallax view (e.g. header image) is parallaxing
 * </ul>
 */
public abstract class ParallaxLayout extends RelativeLayout implements OverscrollListener {

    protected View parallaxView;
    protected View toolbar;
    protected View notificationBar;

    /**
     * Scroll view that reports its scrolling to this layout.
     */
    protected ElasticView scrollView;

    /**
     * Overscroll indicator to be shown and hidden in {@link #onOverScrolled}, see
     * {@link ScrollView#onOverScrolled(int, int, boolean, boolean)}
     */
    protected View overscrollIndicator;

    private boolean toolbarSticky;
    private boolean notificationBarSticky;
    protected float parallaxStart = 0f;

    public ParallaxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs first so the child views and scroll view exist. The context must be an
        // Activity, since it is cast to read the display height.
        initViews();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
    }

    /**
     * Looks up the child views of this layout and attaches it as the
     * scroll listener of the scroll view.
     */
    protected abstract void initViews();

    protected int screenHeight;
    /**
     * Not assigned in this class; while it stays 0 the overscroll indicator is never shown.
     */
    protected int scrollRange;

    @Override
    public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
        // The parallax view moves at half the scroll speed. E.g. scroll 200 with parallaxStart 0
        // translates it to -100. The 0.5 is a literal, matching getParallaxMultiplier.
        translateView(parallaxView, parallaxStart - t * 0.5f);
        // Non-sticky bars hide once scrolled past their height. The notification bar becomes GONE
        // and gives up its space, while the toolbar becomes INVISIBLE and keeps it.
        if (!notificationBarSticky) {
            updateStickyVisibility(notificationBar, t, true);
        }
        if (!toolbarSticky) {
            updateStickyVisibility(toolbar, t, false);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        /**
         * Only show bottom indicator if we are actually being overscrolled
         * at the bottom.
         */
        boolean show = scrollRange > 0 && scrollY > scrollRange;
        // overscrollIndicator must be set by initViews before any overscroll is reported.
        overscrollIndicator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @return {@code 0.5f}
     */
    public float getParallaxMultiplier() {
        return 0.5f;
    }

    @SuppressLint("NewApi")
    protected static void translateView(View view, float translation) {
        if (null != view && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setTranslationY(translation);
        }
    }

    /**
     * A 56 px view hides at scrollY 57 and shows again at 56 or less. The view's tag must be null
     * or an Integer, because it is cast. A view is only shown again when its tag records INVISIBLE
     * or GONE.
     */
    private static void updateStickyVisibility(View v, int scrollY, boolean gone) {
        if (null == v) {
            return;
        }
        boolean shouldSetInvisible = scrollY > v.getHeight();
        if (shouldSetInvisible) {
            setVisibilityTagged(v, gone ? View.GONE : View.INVISIBLE);
        } else {
            Integer tag = (Integer) v.getTag();
            boolean shouldSetVisible = null != tag
                    && (tag.intValue() == View.INVISIBLE || tag.intValue() == View.GONE);
            if (shouldSetVisible) {
                setVisibilityTagged(v, View.VISIBLE);
            }
        }
    }

    /**
     * The tag changes only on an actual visibility change, so it holds the last visibility set
     * here.
     */
    private static void setVisibilityTagged(View v, int visibility) {
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
            // Tag with the new visibility so a hidden view can be shown again later
            v.setTag(Integer.valueOf(visibility));
        }
    }

    public void setToolbarStickiness(boolean toolbarSticky) {
        this.toolbarSticky = toolbarSticky;
    }

    public void setNotificationBarStickiness(boolean notificationBarSticky) {
        this.notificationBarSticky = notificationBarSticky;
    }

    public int getMaxOverscrollDistance() {
        // scrollView must be assigned by initViews first.
        return this.scrollView.getMaxOverscrollDistance();
    }
}
