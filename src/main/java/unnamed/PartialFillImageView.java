/*
 * Stacks two images clipped horizontally, one shown from the start edge and the other from the end
 * edge, with their ClipDrawable levels summing to 10000, so the result reads as an icon partly
 * filled.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * This class renders an image with partial fill
 */
public final class PartialFillImageView extends RelativeLayout {
    private ImageView filledImage;
    private ImageView emptyImage;

    public PartialFillImageView(Context context) {
        super(context);
        filledImage = new ImageView(getContext());
        filledImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        emptyImage = new ImageView(getContext());
        emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(filledImage);
        // emptyImage is added last, so it draws over filledImage.
        addView(emptyImage);

        showEmpty();
    }

    public final void setFilledDrawable(Drawable drawable) {
        if (drawable.getConstantState() == null)
            return;
        // newDrawable gives a separate instance, so clipping leaves the passed drawable untouched;
        // a drawable without constant state is ignored.
        ClipDrawable clipDrawable = new ClipDrawable(drawable.getConstantState().newDrawable(), Gravity.START, ClipDrawable.HORIZONTAL);
        filledImage.setImageDrawable(clipDrawable);
    }

    public final void setEmptyDrawable(Drawable drawable) {
        if (drawable.getConstantState() == null)
            return;
        ClipDrawable clipDrawable = new ClipDrawable(drawable.getConstantState().newDrawable(), Gravity.END, ClipDrawable.HORIZONTAL);
        emptyImage.setImageDrawable(clipDrawable);
    }

    public final void showFull() {
        filledImage.setImageLevel(10000);
        emptyImage.setImageLevel(0);
    }

    public final void setPartialFilled(float percentage) {
        // Only the fractional part counts. Example: 0.25 gives level 2500, so the left quarter is
        // filled and the rest shows empty; 1.0 or 0 gives 0, which becomes 10000 and shows fully
        // filled.
        int level = (int) ((percentage % 1f) * 10000);
        level = level == 0 ? 10000 : level;
        filledImage.setImageLevel(level);
        emptyImage.setImageLevel(10000 - level);
    }

    public final void showEmpty() {
        filledImage.setImageLevel(0);
        emptyImage.setImageLevel(10000);
    }
}
