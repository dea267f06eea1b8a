package unnamed;

/**
 * Interface for views that support a configurable maximum overscroll distance.
 */
public interface ElasticView {

    /**
     * Maximum distance the view can be stretched for overscroll, in pixels. Only valid attribute for
     * API level >= 11
     */
    int getMaxOverscrollDistance();
    
    /**
     * Set {@link OverscrollListener OverscrollListener} to get informed about scrolling.
     */
    void setOnScrollListener(OverscrollListener listener);
}
