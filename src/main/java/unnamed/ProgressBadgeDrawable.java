/*
 * Draws a wide white badge: an icon at the left edge, a rounded strip and a white circle behind a
 * compact GaugeDrawable, and a text label to the right of the circle. The constructor does all the
 * sizing from two dimension resources, scales the icon, configures and lays out the gauge, and
 * fits the label. draw then only paints at those precomputed positions. The intrinsic size is
 * width by size, and toBitmap renders the badge at that size.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brarilia.optimizer.base.AppClass;

@Deprecated
public final class ProgressBadgeDrawable extends Drawable {
    private int size;
    private int width;
    private float cornerRadius = 0;
    private float centerX;
    private float centerY;
    private float radius;
    private Bitmap icon;
    private Paint backgroundPaint;
    private Paint textPaint;
    private float textSize;
    private String text;
    private GaugeDrawable gauge;

    public ProgressBadgeDrawable(Context context, int usedValue, int optimizableValue) {
        Resources resources = context.getResources();

        // sizing
        size = (int) resources.getDimension(R.dimen.menu_status_badge_size);
        width = (int) resources.getDimension(R.dimen.menu_status_badge_width);

        // set the background rectangle paint
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);

        // set text
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(GaugeDrawable.GaugeColor.BLUE.getColor());
        textPaint.setTypeface(AppClass.getInstance().getTypeface());
        // Label text is 30% of the badge height: 30 px for size 100.
        textSize = 0.30f * size;
        textPaint.setTextSize(textSize);

        // set the image on the left
        Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_boost_01_n);
        // The icon must fit a square of a fifth of the height, 20 px for size 100. Only the width
        // is compared. A wider bitmap is scaled with its aspect ratio kept; a narrower one is used
        // as decoded.
        int newSize = size / 5;
        if (bmp.getWidth() <= newSize) {
            icon = bmp;
        } else {
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
            RectF dst = new RectF(0, 0, newSize, newSize);
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            icon = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // Once the scaled copy exists, the decoded original is recycled and only the copy is
            // kept in icon.
            bmp.recycle();
        }

        // The byte overload selects compact mode, so the gauge caption is half the number's size.
        gauge = new GaugeDrawable(context, (byte) 0);
        gauge.setTypeface(AppClass.getInstance().getTypeface());
        // Set before layout, which reads scale to size the slice strokes.
        gauge.scale = 1.8F;
        gauge.setCenterText(context.getString(R.string.optimized));
        int gaugeSize = (int) (size * 0.8);
        // Used must come before optimizable, whose start angle reads the used sweep. Both, and the
        // caption, are set before layout, which measures their text.
        gauge.setUsedValue(usedValue);
        gauge.setOptimizableValue(optimizableValue);
        int gaugeColor = DevTweakColors.getColor(context, "Gauges Used Color");
        gauge.setValueColor(gaugeColor);
        gauge.setPercentColor(gaugeColor);
        // For size 100 and a 20 px icon: gaugeSize is 80 and left is 30, and the gauge top is (100
        // − 80) / 2 = 10, passed first because layout takes y before x.
        int left = icon.getWidth() + icon.getWidth() / 2;
        gauge.layout((size - gaugeSize) / 2, left, gaugeSize);

        // set center
        centerX = left + gaugeSize / 2;
        centerY = size / 2;

        // set the background rectangle sizes
        radius = size / 2;
        cornerRadius = 0.10f * size;

        // load the text
        setText(resources.getString(R.string.lable_optimized));
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    // background and image
    @Override
    public void draw(Canvas canvas) {
        // The strip is inset by half the icon height at the top, bottom and left. The icon is
        // drawn at x 0, centred vertically.
        int delta = icon.getHeight() / 2;
        RectF rectf = new RectF(delta, delta, width, size - delta);
        canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        canvas.drawBitmap(icon, 0, (size / 2) - delta, backgroundPaint);

        gauge.draw(canvas);

        // Subtracting half of descent plus ascent centres the text vertically, since ascent is
        // negative. With ascent −28 and descent 7, y = 50 + 10.5, which truncates to 60.
        int x = size + icon.getHeight();
        int y = (int) ((size / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void setAlpha(int i) {
        // Not Used
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);

        // The icon is drawn with backgroundPaint, so the filter reaches it too. The gauge applies
        // the filter to its own paints.
        gauge.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setText(String text) {
        this.text = text;
        // The label may use what remains after the circle area and the icon, less a tenth: width
        // 300, size 100, icon 20 gives 0.9 × 180 = 162 px.
        TextShrinker.shrinkTextToFit(
                text,
                0.9f * (width - size -
                        icon.getWidth()),
                textPaint);
    }

    /** Drawable converted to bitmap
     * @return Drawable converted to bitmap
     */
    @SuppressWarnings("UnusedDeclaration")
    public Bitmap toBitmap() {
        Drawable drawable = this;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // draw uses positions computed in the constructor and does not read the bounds, so the
        // bitmap simply matches the intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
