package unnamed;

import android.view.View;

/**
 * This listener can be attached to {@link ElasticView} to get informed about
 * scrolling.
 */
public interface OverscrollListener {
    
    /**
     * See {@link ScrollView#onOverScrolled(int, int, boolean, boolean)}
     */
    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    /**
     * See {@link ScrollView#onScrollChanged(int, int, int, int)}
     */
    void onScrollChanged(View v, int l, int t, int oldl, int oldt);
}
