/*
 * Lays out one PartialFillImageView per star in this LinearLayout and turns touches into a rating.
 * The constructor reads the XML attributes, normalizes them, builds the stars and then applies the
 * rating; setRating clamps and refills, and fillStars paints each star empty, partial or full. All
 * touches are intercepted: a drag sets the rating as the finger slides, a short tap on release
 * sets or clears it, and ratingAt turns an x position into a stepped value. Only the rating
 * survives a save and restore.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brarilia.common.ui.dialogs.utils.SavedState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import android.support.v4.content.ContextCompat;

/**
 * Horizontal row of numStars star views. The rating stays within [0, numStars], and touch input
 * rounds it to multiples of stepSize inside a star.
 */
public class StarRatingBar extends LinearLayout {

    /**
     * Kept in tag order 1 to numStars, the same order as the child views, and replaced whenever
     * the count changes.
     */
    protected List<PartialFillImageView> starViews;

    private Drawable emptyDrawable;
    private Drawable filledDrawable;
    private int numStars;

	/**
	 * Pixel sizes, read only when stars are created; 0 means wrap content.
	 */
	private int starWidth;
	private int starHeight;
    private int starPadding = 0;
    /**
     * Starts at -1, outside the valid range. The first setRating always clamps to at least 0, so
     * it never matches this value and always fills the stars.
     */
    private float rating = -1;
    /**
     * Sets the granularity of touch ratings only; setRating takes any value, e.g. 2.37, without
     * rounding.
     */
    private float stepSize = 1.0f;
    private final DecimalFormat ratingFormat;

    private float ratingAtTouchDown = 0.0f;
    /**
     * Where the current gesture began; the release is measured against these to tell a tap from a
     * drag.
     */
    private float downX, downY;
    /**
     * When false, onTouchEvent declines events, yet onInterceptTouchEvent still keeps them away
     * from the stars.
     */
    private boolean touchable = true;
    private boolean clearRatingEnabled = true;
    private OnRatingChangeListener ratingChangeListener;

    /**
     * Both shorter constructors chain to the three-argument one, so every path sets up the stars
     * the same way.
     */
    public StarRatingBar(Context context) {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // create styledAttributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBarAttributes);

        // Read into a local rather than the field. The field must still hold -1 when setRating
        // runs, or the equality check could skip the first fill.
        float rating = a.getFloat(R.styleable.RatingBarAttributes_rating, this.rating);
        // Defaults to the field's 0 when absent, which initParameters turns into 5 stars.
        this.numStars = a.getInt(R.styleable.RatingBarAttributes_numStars, numStars);
        this.starPadding = a.getDimensionPixelSize(R.styleable.RatingBarAttributes_starPadding, starPadding);
        this.starWidth = a.getDimensionPixelSize(R.styleable.RatingBarAttributes_starWidth, 0);
        this.starHeight = a.getDimensionPixelSize(R.styleable.RatingBarAttributes_starHeight, 0);
        this.stepSize = a.getFloat(R.styleable.RatingBarAttributes_stepSize, stepSize);
        // Resolved only when the attribute is present; a null here is replaced by the built-in
        // star in initParameters.
        this.emptyDrawable = a.hasValue(R.styleable.RatingBarAttributes_drawableEmpty) ?
                ContextCompat.getDrawable(context, a.getResourceId(R.styleable.RatingBarAttributes_drawableEmpty, -1)) : null;
        this.filledDrawable = a.hasValue(R.styleable.RatingBarAttributes_drawableFilled) ?
                ContextCompat.getDrawable(context, a.getResourceId(R.styleable.RatingBarAttributes_drawableFilled, -1)) : null;

        this.touchable   = a.getBoolean(R.styleable.RatingBarAttributes_touchable, this.touchable);
        this.clearRatingEnabled = a.getBoolean(R.styleable.RatingBarAttributes_clearRatingEnabled, clearRatingEnabled);

        // Recycled after the last read, since a TypedArray may not be read after recycle.
        a.recycle();

        // US symbols with a '.' separator keep formatted ratings parseable by Float.parseFloat. A
        // locale using ',' would make parsing throw NumberFormatException.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator('.');
        // "#.##" keeps at most two decimals, e.g. 0.456 formats as "0.46".
        this.ratingFormat = new DecimalFormat("#.##", dfs);

        // check attribute bound
        initParameters();

        // init start rating
        createStars();
        // Must come after createStars, because fillStars iterates starViews, which createStars
        // creates.
        setRating(rating);
    }

    /**
     * Normalizes attribute values. A non-positive star count becomes 5 and negative padding
     * becomes 0. Missing drawables fall back to the built-in stars, and stepSize is clamped to
     * [0.1, 1].
     */
    private void initParameters() {
        if (numStars <= 0) {
            numStars = 5;
        }

        if (starPadding < 0) {
            starPadding = 0;
        }

        if (emptyDrawable == null) {
            emptyDrawable = ContextCompat.getDrawable(getContext(), R.drawable.star_empty);
        }

        if (filledDrawable == null) {
            filledDrawable = ContextCompat.getDrawable(getContext(), R.drawable.star_fill);
        }

        // E.g. 0.05 becomes 0.1 and 2 becomes 1, so an XML step can never be zero, which ratingAt
        // divides by.
        if (stepSize > 1.0f) {
            stepSize = 1.0f;
        } else if (stepSize < 0.1f) {
            stepSize = 0.1f;
        }
    }

    /**
     * Each star is tagged with its 1-based position, which fillStars and the touch code read as
     * the star's number. A width or height of 0 means wrap content.
     */
    private void createStars() {
        // Builds a fresh list each time; setNumStars empties the old list and removes the old
        // views before calling this.
        starViews = new ArrayList<>();

        // create params once
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                starWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : starWidth,
                starHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : starHeight);

        // Counts from 1 so the tag equals the star number: with 5 stars the tags run 1 to 5 from
        // left to right.
        for (int i = 1; i <= numStars; i++) {
            PartialFillImageView starView = new PartialFillImageView(getContext());

            // add tag on starView, to found it.
            starView.setTag(i);
            starView.setPadding(starPadding, starPadding, starPadding, starPadding);
            starView.setFilledDrawable(filledDrawable);
            starView.setEmptyDrawable(emptyDrawable);

            // add starView to local list
            starViews.add(starView);

            addView(starView, params);
        }
    }

    /**
     * update stars when your rating changed.<br/>
     * check every start and update them by partial mode.
     */
    public void fillStars(float rating) {
        // Public, so a caller can paint any value without changing the stored rating; 7 on five
        // stars fills all of them and -1 empties all.
        for (PartialFillImageView starView : starViews) {
            int tag = (Integer) starView.getTag();

            // For rating 2.5 the ceiling is 3: stars 1-2 are full, star 3 gets
            // setPartialFilled(2.5) and star 4 onwards are empty. With rating 0 every star is
            // empty.
            double ceilRating = Math.ceil(rating);
            // A whole rating also takes the partial branch: rating 3 gives setPartialFilled(3) on
            // star 3, with stars 1 and 2 full.
            if (tag > ceilRating) {
                starView.showEmpty();
            } else if (tag == ceilRating) {
                starView.setPartialFilled(rating);
            } else {
                starView.showFull();
            }
        }
    }

    /**
     * Set the number of stars this rating bar will consist of.
     * @param numStars the number of stars
     */
    public void setNumStars(int numStars) {
        // Non-positive counts are ignored. Otherwise every star view is discarded and rebuilt with
        // the current drawables and padding, and filled with the rating clamped to the new count.
        if (numStars <= 0) {
            return;
        }

        // Both the list and the child views are emptied first, or old stars would stay in the
        // layout beside the new ones.
        starViews.clear();
        removeAllViews();
        this.numStars = numStars;

        createStars();
        // Only lowered, never raised: 4.5 on five stars becomes 3 on three, and growing back to
        // five keeps 3.
        rating = Math.min(rating, numStars);
        // Calls fillStars directly, because setRating would return early when the clamped value
        // equals the stored one and leave the new stars unpainted.
        fillStars(rating);
    }

    public int getNumStars() {
        return numStars;
    }

    /**
     * Sets the rating to the given value.
     * @param rating the rating to set
     */
    public void setRating(float rating) {
        // Clamped to [0, numStars]. An unchanged value returns without touching the stars.
        if (rating > numStars) rating = numStars;
        if (rating < 0f) rating = 0f;

        // The clamp runs first, so 7 on a five-star bar equals a stored 5 and changes nothing.
        if (this.rating == rating) {
            return;
        }
        this.rating = rating;

        fillStars(rating);
    }

    public float getRating() {
        return rating;
    }

    public void setStarPadding(int starPadding) {
        // Negative padding is ignored. Valid padding is applied to the existing stars and to any
        // created later.
        if (starPadding < 0) return;
        this.starPadding = starPadding;

        // update every star
        for (PartialFillImageView starView : starViews) {
            starView.setPadding(this.starPadding,
                    this.starPadding,
                    this.starPadding,
                    this.starPadding);
        }
    }

    public int getStarPadding() {
        return starPadding;
    }

    public void setEmptyDrawableRes(int emptyResId) {
        // Resolved with this view's context and passed to setEmptyDrawable, so it reaches existing
        // stars as well.
        setEmptyDrawable(ContextCompat.getDrawable(getContext(), emptyResId));
    }

    public void setFilledDrawableRes(int filledResId) {
        setFilledDrawable(ContextCompat.getDrawable(getContext(), filledResId));
    }

    public void setEmptyDrawable(Drawable emptyDrawable) {
        // Stored as well, so stars rebuilt by setNumStars use it too.
        this.emptyDrawable = emptyDrawable;

        for (PartialFillImageView starView : starViews) {
            starView.setEmptyDrawable(this.emptyDrawable);
        }
    }

    public void setFilledDrawable(Drawable filledDrawable) {
        // Stored for stars rebuilt later and pushed to every current star, as with the empty
        // drawable.
        this.filledDrawable = filledDrawable;

        for (PartialFillImageView starView : starViews) {
            starView.setFilledDrawable(this.filledDrawable);
        }
    }

	// detect clicks, and set rating
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Not consuming the event lets it go on to the parent.
        if (!touchable) {
            return false;
        }

        // These are in this bar's coordinates, the same space as each star's getLeft and getRight,
        // so they compare directly.
        float x = evt.getX();
        float y = evt.getY();

        // getAction is unmasked, so a second finger's pointer down and up events fall to default
        // and are ignored.
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Kept so that tapping the value that was already set can clear it.
                ratingAtTouchDown = rating;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag skips the tap check: for star 2 at left 100 with width 100 and stepSize
                // 0.5, x 110 gives 1, x 130 gives 1.5 and x 180 gives 2.
                for (PartialFillImageView star : starViews) {
                    // x is in this layout's coordinates, so this fires near the bar's left edge.
                    // E.g. with 100 px stars, any x below 10 sets the rating to 1.
                    if (x < star.getWidth() / 10f) {
                        setRating(1f);
                        // Leaves the loop, so the edge case wins over any star containing x.
                        break;
                    } else if (isInside(x, star)) {
                        float value = ratingAt(x, star);
                        if (rating != value) {
                            setRating(value);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release only counts as a short tap that barely moved. Drags were already applied
                // during ACTION_MOVE.
                boolean isValidTouch = isValidTouch(downX, downY, evt);
                if (!isValidTouch) {
                    // Returning false here also skips the requestDisallowInterceptTouchEvent call
                    // below for this event.
                    return false;
                }

                for (PartialFillImageView star : starViews) {
                    if (isInside(x, star)) {
                        // check for correct start by touched x
                        float value;
                        // With whole steps the tapped star's number is the rating. Otherwise the
                        // touch position inside the star decides.
                        if (stepSize == 1f) {
                            // The tag unboxes to the star number, e.g. any tap on star 4 rates 4.
                            value = (Integer) star.getTag();
                        } else {
                            value = ratingAt(x, star);
                        }
                        // Tapping the rating that was set at touch down clears it to 0 when
                        // clearing is enabled.
                        if (ratingAtTouchDown == value && clearRatingEnabled) {
                            // E.g. with whole steps and rating 3, a tap on star 3 with clearing on
                            // gives 0; a second tap on star 3 then gives 3, since the touch-down
                            // value is now 0.
                            setRating(0f);
                        } else {
                            setRating(value);
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }

        // keep the parent from intercepting the rest of the gesture
        getParent().requestDisallowInterceptTouchEvent(true);

        // Consumes every event while touchable, except an invalid release, so returning true for
        // ACTION_DOWN keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * get rating by x position on clicked star
     * @param x absolute x point on surface
     * @param star single clicked star
     */
    private float ratingAt(float x, PartialFillImageView star) {
        // get relative position on star in percent
        float ratingPos = Float.parseFloat(ratingFormat.format((x - star.getLeft()) / (star.getWidth())));

        // sets the end rating
        float startSize = Math.round(ratingPos / stepSize) * stepSize;
        // Example: star 3 with left 200 and width 100, x 245, stepSize 0.5. Position 0.45 rounds
        // to 0.5 steps as 0.5, giving 3 - (1 - 0.5) = 2.5. A touch at the star's left edge gives
        // the star number minus 1.
        return Float.parseFloat(ratingFormat.format((Integer) star.getTag() - (1f - startSize)));
    }

    /**
     * Strict bounds: an x exactly on a star edge matches no star.
     */
    private static boolean isInside(float x, View star) {
        // A star's bounds include its padding, which lies inside the view, so a touch on the
        // padding still counts.
        return x > star.getLeft() && x < star.getRight();
    }

	/**
	 * Returning true sends every gesture to this bar's onTouchEvent; when touchable is false,
	 * those events then go back up to the parent unhandled.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // always handle touches here instead of in the star views
        return true;
	}

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.ratingChangeListener = onRatingChangeListener;
    }

    public interface OnRatingChangeListener {
    }

    /**
     * Read on every event, so a change takes effect with the next touch.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Affects only tap releases; a drag never reads it.
     */
    public void setClearRatingEnabled(boolean clearRatingEnabled) {
        this.clearRatingEnabled = clearRatingEnabled;
    }

    public float getStepSize() {
        return stepSize;
    }

    public void setStepSize(float stepSize) {
        // Stored as given; the [0.1, 1] clamp in initParameters only applies to the XML value.
        this.stepSize = stepSize;
    }

    /**
     * A tap lasts at most 200 ms from down to this event and moves no more than 5 px on either
     * axis.
     */
    private static boolean isValidTouch(float fromX, float fromY, MotionEvent event) {
        // E.g. a 150 ms tap that moves 3 px passes; 250 ms, or a 6 px move, fails.
        long time = event.getEventTime() - event.getDownTime();
        if (time > 200) { // long tap
            return false;
        }
        float upX = event.getX();
        float upY = event.getY();
        float dX = Math.abs(fromX - upX);
        float dY = Math.abs(fromY - upY);
        // check for move
        return !(dX > 5 || dY > 5);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped first, so LinearLayout's own state is kept as well.
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);

        // Only the rating is saved. Stars, drawables and step size come from attributes and
        // setters again.
        state.rating = rating;

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Hands the wrapped super state back to LinearLayout before applying the rating, in the
        // same order as the save.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // setRating clamps the restored value to the current star count and refills the stars.
        setRating(ss.rating);
    }
}
