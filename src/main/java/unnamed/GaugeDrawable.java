/*
 * Draws a circular gauge: a 240° hollow track open at the bottom, small caps at its two ends, a
 * rounded used slice with an optimizable slice over its end, a large number with a percent sign, a
 * wrapped label beside it, and a caption at the bottom. initPaints fixes colours and angles when
 * the drawable is built. layout must then be called with a position and size to compute the ovals,
 * stroke widths, text sizes and text positions. setUsedValue, setOptimizableValue and
 * setCenterText change only angles and strings. draw paints the pieces back to front.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class GaugeDrawable extends Drawable {
    private static final String TAG = "za";
    private RectF bounds = new RectF();

    private float centerX;

    private ArcItem optimizableArc = new ArcItem();
    private ArcItem usedArc = new ArcItem();
    /**
     * Outline arc drawn inset from the background arc
     */
    private ArcItem shadowArc = new ArcItem();
    /**
     * Outer outline of the track, drawn just outside bounds. Together with shadowArc just inside,
     * it forms a hollow track whose middle the slices fill.
     */
    private ArcItem backgroundArc = new ArcItem();


    /**
     * layout places leftTick at the 30° end of the track, which is the lower right, and rightTick
     * at the 150° end, the lower left.
     */
    private ArcItem leftTick = new ArcItem();
    private ArcItem rightTick = new ArcItem();

    private TextItem percentText = new TextItem();
    private TextItem valueText = new TextItem();
    private TextItem centerText = new TextItem();
    private MultiLineText label = new MultiLineText();

    /**
     * Multiplier on the slice stroke width. It is read only in layout, so it must be set before
     * layout runs.
     */
    float scale = 1;
    /**
     * True only through the two-argument constructor. It makes the bottom caption half the
     * number's size instead of a third.
     */
    private Boolean compact = false;


    public GaugeDrawable(Context context) {
        initPaints(context);
    }

    /**
     * The byte argument is not read; this overload only selects compact mode.
     */
    public GaugeDrawable(Context context, byte ignored) {
        this.compact = true;

        initPaints(context);
    }

    private void initPaints(Context context) {
        int strokeColor = GaugeColor.LIGHT_BLUE.getColor();

        int usedColor = DevTweakColors.getColor(context,
                "Gauges Used Color");
        int optimizableColor = DevTweakColors.getColor(context,
                "Gauges Optimizable Color");
        int usedTextPercentColor = DevTweakColors.getColor(context,
                "Gauges Percent Sign And Used Text");

        // defaultPaint is the background arc's own Paint, so configuring it sets up the background
        // arc directly. The other items copy its settings with Paint.set, which copies values
        // rather than sharing the object.
        Paint defaultPaint = backgroundArc.paint;
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStyle(Paint.Style.STROKE);
        defaultPaint.setStrokeWidth(2);
        defaultPaint.setColor(strokeColor);

        backgroundArc.paint.set(defaultPaint);
        // Android measures angles clockwise from 3 o'clock. Starting at 150° and sweeping 240°
        // runs from the lower left, over the top, to 30° at the lower right, leaving a 120° gap at
        // the bottom.
        backgroundArc.sweepAngle = 240;
        backgroundArc.startAngle = 150;

        shadowArc.paint.set(defaultPaint);
        shadowArc.sweepAngle = 240;
        shadowArc.startAngle = 150;

        leftTick.paint.set(defaultPaint);
        leftTick.sweepAngle = 180;
        leftTick.startAngle = 30;

        rightTick.paint.set(defaultPaint);
        rightTick.sweepAngle = 180;
        rightTick.startAngle = -30;

        Paint usedSlicePaint = usedArc.paint;
        usedSlicePaint.set(defaultPaint);
        // Round caps give both slices rounded ends. The optimizable paint copies this paint and
        // changes only its colour.
        usedSlicePaint.setStrokeCap(Paint.Cap.ROUND);
        usedSlicePaint.setColor(usedColor);

        Paint optimizableSlicePaint = optimizableArc.paint;
        optimizableSlicePaint.set(usedSlicePaint);
        optimizableSlicePaint.setColor(optimizableColor);


        valueText.paint.setAntiAlias(true);
        valueText.paint.setStyle(Paint.Style.FILL);
        // Right alignment makes valueText.x the right edge of the number. The percent sign can
        // then start a fixed gap after it, however many digits are shown.
        valueText.paint.setTextAlign(Paint.Align.RIGHT);
        valueText.paint.setColor(GaugeColor.BLUE.getColor());
        // Starts at "0" so layout can measure a digit height before any value is set.
        valueText.setText("0");

        centerText.paint.set(valueText.paint);
        centerText.paint.setTextAlign(Paint.Align.CENTER);

        percentText.paint.set(valueText.paint);
        percentText.paint.setTextAlign(Paint.Align.LEFT);
        percentText.paint.setColor(usedTextPercentColor);
        percentText.setText("%");

        label.paint.set(percentText.paint);
        label.setText(context.getString(R.string.used));
    }

    @Override
    public void draw(Canvas canvas) {
        // The track and its caps are painted first, then the used slice, then the optimizable
        // slice over the end of the used slice, and all text last.
        backgroundArc.draw(canvas);
        shadowArc.draw(canvas);
        leftTick.draw(canvas);
        rightTick.draw(canvas);
        usedArc.draw(canvas);
        optimizableArc.draw(canvas);
        valueText.draw(canvas);
        centerText.draw(canvas);
        percentText.draw(canvas);
        label.draw(canvas);
    }

    @Override
    public void setAlpha(int i) {
    }

    /**
     * Applies the filter to all ten paints, so arcs and texts are filtered alike.
     */
    @Override
    public void setColorFilter(ColorFilter v) {
        leftTick.paint.setColorFilter(v);
        rightTick.paint.setColorFilter(v);
        backgroundArc.paint.setColorFilter(v);
        shadowArc.paint.setColorFilter(v);
        usedArc.paint.setColorFilter(v);
        optimizableArc.paint.setColorFilter(v);
        valueText.paint.setColorFilter(v);
        percentText.paint.setColorFilter(v);
        centerText.paint.setColorFilter(v);
        label.paint.setColorFilter(v);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Measures the value, caption and label texts, so their strings and scale should be set before
     * this runs. The arguments are y first, then x.
     */
    public final void layout(float topLeftY, float topLeftX, int size) {
        float radius = size / 2f;
        // The slice stroke is 4.7% of the diameter times scale: size 200 with scale 1 gives 9.4
        // px.
        float strokeWidth = radius * 2 * 0.047f * scale;

        // Half the slice stroke less one pixel, 3.7 px in that example. The outline arcs are
        // offset this far on each side of bounds, so the slice lies between them.
        final float adjusteStrokeWidth = strokeWidth / 2f - 1;

        bounds.set(topLeftX, topLeftY, topLeftX + size, topLeftY + size);
        backgroundArc.oval.set(bounds);
        backgroundArc.oval.inset(-adjusteStrokeWidth, -adjusteStrokeWidth);

        shadowArc.oval.set(bounds);
        shadowArc.oval.inset(adjusteStrokeWidth, adjusteStrokeWidth);

        usedArc.oval.set(bounds);
        optimizableArc.oval.set(bounds);

        // At the 150° end point, cos is about -0.866 and sin is 0.5. As a result lx lands right of
        // the centre and rx left of it, both half a radius below the centre.
        double angle = Math.toRadians(150);
        float dx = (float) Math.cos(angle);
        float dy = (float) Math.sin(angle);

        float lx = bounds.centerX() - radius * dx;
        float ly =
                bounds.centerY() + radius * dy;
        float rx =
                bounds.centerX() + radius * dx;

        // The ovals start as points at the track ends. The negative inset grows each one into a
        // circle of radius adjusteStrokeWidth.
        leftTick.oval.set(lx, ly, lx, ly);
        rightTick.oval.set(rx, ly, rx, ly);

        leftTick.oval.inset(-adjusteStrokeWidth, -adjusteStrokeWidth);
        rightTick.oval.inset(-adjusteStrokeWidth, -adjusteStrokeWidth);

        centerX = bounds.centerX();
        float centerY = bounds.centerY();


        // The number's right edge sits 55% of the width from the left edge: 110 px for size 200.
        float textInnerMargin = 0.55f * size;

        float valueTextFillWidth = textInnerMargin * 0.7f;


        // Scales the text size so the sample "88" spans 70% of that margin. If "88" is 14 px wide
        // at size 12, the new size is 77 / 14 × 12 = 66. Width grows in proportion to size, so
        // repeated layout calls settle on the same size.
        Paint pt = valueText.paint;
        String inputText = "88";
        if (!TextUtils.isEmpty(inputText)) {
            float pixelWidth = pt.measureText(inputText);
            float pixelHeight = pt.getTextSize();
            pt.setTextSize(valueTextFillWidth / pixelWidth * pixelHeight);
        }

        // Measures the current value text, so the vertical centring follows whatever setUsedValue
        // last stored.
        Rect valueBounds = valueText.measureBounds();


        valueText.x = bounds.left + textInnerMargin;
        // A baseline half a text height below the centre centres the digits vertically.
        valueText.y = centerY + valueBounds.height() / 2;


        // The percent sign is half the number's size. With its baseline at centerY it sits roughly
        // level with the top half of the number.
        float percentSize = valueText.paint.getTextSize() / 2f;
        percentText.paint.setTextSize(percentSize);

        float centralTextSize = compact ? percentSize :
                valueText.paint.getTextSize() / 3f;
        centerText.paint.setTextSize(centralTextSize);


        // The label is a quarter of the number's size. It is wrapped to 80% of the space right of
        // the number: (200 − 110) × 0.8 = 72 px.
        label.paint.setTextSize(percentSize / 2f);
        label.splitToWidth((size - textInnerMargin) * 0.80f);
        Rect labelBounds = label.getLabelBounds();

        float gap = size * 0.05f;
        percentText.x = valueText.x + gap;
        percentText.y = centerY;


        label.x = percentText.x;
        // The baseline sits one label-line height plus the gap below the centre, so the first
        // label line falls under the percent sign. The gap is 10 px for size 200.
        label.y = centerY + labelBounds.height() + gap;

        Rect centralTextBounds = centerText.measureBounds();

        // Puts the caption's baseline half its height above the bottom edge of bounds, inside the
        // open gap of the track.
        centerText.y = centerY + radius - centralTextBounds.height() / 2;
        centerText.x = centerX;


        // Only the slices get the computed width; the outlines and caps keep the 2 px set in
        // initPaints.
        usedArc.paint.setStrokeWidth(strokeWidth);
        optimizableArc.paint.setStrokeWidth(strokeWidth);
    }

    public final void setTypeface(Typeface typeface) {
        label.paint.setTypeface(typeface);
        valueText.paint.setTypeface(typeface);
        centerText.paint.setTypeface(typeface);
        percentText.paint.setTypeface(typeface);
    }

    public final void setUsedValue(int usedValue) {
        // Maps a 0–100 percentage onto the 240° track with integer division: 37 gives 8880 / 100 =
        // 88°. A zero sweep also resets the start angle to 0.
        int sweepAngle = 240 * usedValue / 100;
        int startAngle = sweepAngle == 0 ? 0 : 150;
        usedArc.sweepAngle = sweepAngle;
        usedArc.startAngle = startAngle;

        this.valueText.setText(String.valueOf(usedValue));
    }

    public final void setOptimizableValue(int optimizableValue) {
        // Uses the same mapping as setUsedValue. With used 50 (120°) and optimizable 20 (48°),
        // this slice starts at 150 + 120 − 48 = 222° and ends at 270°.
        int sweepAngle = 240 * optimizableValue / 100;
        // Reads usedArc.sweepAngle, so setUsedValue is called first. The slice ends where the used
        // slice ends.
        int startAngle = sweepAngle == 0 ? 0 : (150 + usedArc.sweepAngle - sweepAngle);

        optimizableArc.sweepAngle = sweepAngle;
        optimizableArc.startAngle = startAngle;

    }

    public final void setCenterText(String value) {
        centerText.setText(value);
    }


    public final void setValueColor(int valueColor) {
        valueText.paint.setColor(valueColor);
        centerText.paint.setColor(valueColor);
    }

    public final void setPercentColor(int percentColor) {
        percentText.paint.setColor(percentColor);
        label.paint.setColor(percentColor);
    }

    public enum GaugeColor {
        WHITE(Color.WHITE),
        /**
         * #328ff1
         */
        BLUE(Color.argb(255, 50, 143, 241)),
        /**
         * #abd1f9
         */
        LIGHT_BLUE(Color.argb(255, 171, 209, 249)),
        /**
         * #80e635
         */
        GREEN(Color.argb(255, 128, 230, 53)),
        /**
         * #de0007
         */
        RED(Color.argb(255, 222, 0, 7));
        int color;

        GaugeColor(int color) {
            this.color = color;
        }

        public final int getColor() {
            return color;
        }
    }

    static class ArcBase {
        public Paint paint = new Paint();
        public RectF oval = new RectF();
    }

    static final class ArcItem extends ArcBase {
        public int startAngle;
        public int sweepAngle;

        public final void draw(Canvas canvas) {
            // useCenter is false, so only the stroke along the oval is drawn, with no wedge lines
            // to the centre.
            canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
        }
    }

    static class TextItem {
        /**
         * measureBounds reuses this Rect on every call, so the next measurement of the same item
         * overwrites a returned result.
         */
        public Rect bounds = new Rect();
        public float x;
        public String text = "";
        public float y;
        public Paint paint = new Paint();

        public void setText(String newValue) {
            text = newValue;
        }

        public void draw(Canvas canvas) {
            canvas.drawText(text, x, y, paint);
        }

        public final Rect measureBounds() {
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds;
        }
    }

    static final class MultiLineText extends TextItem {
        /**
         * Initialised from TextItem's field while it is still the empty string, so until setText
         * runs this holds one empty line.
         */
        protected String[] lines = {text};


        /**
         * Single line, the default text property must be set
         */
        @Override
        public final void setText(String value) {
            super.setText(value);
            lines = new String[]{value};
        }

        /**
         * Splits the text into equal-length chunks until the first one fits the width.
         */
        final void splitToWidth(float pixelWidhtConstrain) {

            String alltext = text;


            Paint pt       = paint;
            float pxWidth  = pt.measureText(alltext);
            String[] array = {alltext};

            // A text exactly as wide as the limit also skips the loop below and stays one line.
            if
                    (pxWidth  <
                            pixelWidhtConstrain)
            {


                this.lines = array;
                return;
            }
            // Tries 2, 3, 4… roughly equal chunks. For a 10-character text, 2 chunks gives length
            // 5. If that first chunk is still too wide, 3 chunks gives ceil(10 / 3) = 4, and so on
            // until the first chunk fits.
            int chunkCount = 2;
            int chunkLength = (int) Math.ceil((double) alltext.length() / (double) (chunkCount));
            while (pxWidth  > pixelWidhtConstrain) {
                // The lookbehind on \G splits after every chunkLength characters, so only the last chunk
                // can be shorter. Only the first chunk is measured.
                String pattern = "(?<=\\G.{" + chunkLength + "})";

                array = alltext.split(pattern);
                pxWidth =
                        pt.measureText(array[0]);
                chunkCount++;
                chunkLength =
                        (int) Math.ceil((double) alltext.length() / (double) chunkCount);
            }

            //split fit
            this.lines = array;
        }

        @Override
        public final void draw(Canvas canvas) {
            // Line spacing is 1.2 times the first line's bounds height, so line i is drawn at y +
            // i × 1.2 × that height.
            paint.getTextBounds(lines[0], 0, lines[0].length(), bounds);

            int i = 0;
            for (String line : lines) {
                canvas.drawText(line, x, y + bounds.height() * i * 1.2f, paint);
                i++;
            }
        }

        /**
         * Measures only the first line; layout uses its height to place the label below the
         * centre.
         */
        public final Rect getLabelBounds() {
            paint.getTextBounds(lines[0], 0, lines[0].length(), bounds);
            return bounds;
        }
    }
}
