/*
 * Draws a circular gauge: a 240° ring open at the bottom with outer and inner outlines, small end
 * caps, a rounded "used" arc with an "optimizable" arc over it, a large number with a percent
 * sign, a wrapped caption and a centre label. The constructors only set up paints and colours.
 * layoutArcs must then size the bounds, strokes and text for a square before draw gives a sized
 * result. setValue stores the used sweep and number and should precede setOptimizableValue, which
 * ends its arc where the used arc ends.
 */
package com.brarilia.optimizer.base.customui.drawables;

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

import com.brarilia.optimizer.R;

import unnamed.DevTweakColors;

public class ArcMeterDrawable extends Drawable {
	
	private static final String LOG_TAG = ArcMeterDrawable.class.getCanonicalName();
	/**
	 * The square given to layoutArcs; the used and optimizable arcs are drawn on it directly,
	 * while the outlines are offset from it.
	 */
	private RectF arcBounds = new RectF();
	private ArcItem arcOptimizable = new ArcItem();
	private ArcItem arcUsed = new ArcItem();
	private ArcItem arcInner = new ArcItem();
	private ArcItem arcOuter = new ArcItem();
	private ArcItem arcLeftTick = new ArcItem();
	private ArcItem arcRightTick = new ArcItem();
	private TextItem textPercent = new TextItem();
	private TextItem textValue = new TextItem();
	private TextItem textCenter = new TextItem();
	private WrappedTextItem textCaption = new WrappedTextItem();
	/**
	 * Scales only the value arcs' stroke width and is read in layoutArcs, so set it before layout.
	 */
	public float scale = 1.0f;
	/**
	 * Set only by the two-argument constructor; it makes the centre label half, rather than a
	 * third, of the number's text size.
	 */
	private Boolean compact = false;
	private float centerX;

	@SuppressWarnings("unused")
	public ArcMeterDrawable(Context context) {
		setupPaints(context);
	}

	@SuppressWarnings("unused")
	public ArcMeterDrawable(Context context, byte ignored) {
		compact = true;
		setupPaints(context);
	}

	private void setupPaints(Context context) {
		// The outlines use a fixed light blue, while the used, optimizable and percent colours are
		// looked up by key from DevTweakColors.
		int usedColor = UsedMeterColor.LIGHT_BLUE.argb;

		int usedArcColor = DevTweakColors.getColor(context, "Gauges Used Color");
		int optimizableColor = DevTweakColors.getColor(context, "Gauges Optimizable Color");
		int usedTextColor = DevTweakColors.getColor(context, "Gauges Percent Sign And Used Text");

		// Other items receive copies of these settings through Paint.set, so a later change to one
		// paint does not reach the others.
		Paint arcPaint = arcOuter.paint;
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(2.0f);
		arcPaint.setColor(usedColor);
		arcOuter.paint.set(arcPaint);
		// Android measures angles clockwise from 3 o'clock, so the ring runs from lower-left
		// (150°) over the top to lower-right (30°), leaving a 120° gap at the bottom.
		arcOuter.sweepAngle = 240;
		arcOuter.startAngle = 150;

		arcInner.paint.set(arcPaint);
		arcInner.sweepAngle = 240;
		arcInner.startAngle = 150;

		// Each tick is a 180° half-circle; layoutArcs places one at each ring end so that it
		// closes the gap between the outlines.
		arcLeftTick.paint.set(arcPaint);
		arcLeftTick.sweepAngle = 180;
		arcLeftTick.startAngle = 30;

		arcRightTick.paint.set(arcPaint);
		arcRightTick.sweepAngle = 180;
		arcRightTick.startAngle = -30;

		Paint usedArcPaint = arcUsed.paint;
		usedArcPaint.set(arcPaint);
		// Only the value arcs get round caps; the optimizable paint copies this paint and changes
		// only its colour.
		usedArcPaint.setStrokeCap(Paint.Cap.ROUND);
		usedArcPaint.setColor(usedArcColor);
		Paint optArcPaint = arcOptimizable.paint;
		optArcPaint.set(usedArcPaint);
		optArcPaint.setColor(optimizableColor);
		
		textValue.paint.setAntiAlias(true);
		textValue.paint.setStyle(Paint.Style.FILL);
		textValue.paint.setTextAlign(Paint.Align.RIGHT);
		textValue.paint.setColor(UsedMeterColor.BLUE.argb);
		// Starts at "0" so the number has text to measure before the first setValue.
		textValue.setText("0");
		
		// The copy order matters: the centre and percent paints inherit the value paint's fill and
		// colour before their own changes, and the caption copies the percent paint, taking its
		// colour and left alignment.
		textCenter.paint.set(textValue.paint);
		textCenter.paint.setTextAlign(Paint.Align.CENTER);
		
		textPercent.paint.set(textValue.paint);
		textPercent.paint.setTextAlign(Paint.Align.LEFT);
		textPercent.paint.setColor(usedTextColor);
		textPercent.setText("%");
		
		textCaption.paint.set(textPercent.paint);
		textCaption.setText(context.getString(R.string.used));
	}
	
    
    @Override
    public void draw(Canvas canvas) {
        // Outlines first, then the used arc, then the optimizable arc on top of it, then all text.
        arcOuter.draw(canvas);
        arcInner.draw(canvas);
        arcLeftTick.draw(canvas);
        arcRightTick.draw(canvas);
        arcUsed.draw(canvas);
        arcOptimizable.draw(canvas);
        textValue.draw(canvas);
        textCenter.draw(canvas);
        textPercent.draw(canvas);
        textCaption.draw(canvas);
    }
    
    @Override
    public void setAlpha(int alpha) {
    }
    
    @Override
    public void setColorFilter(ColorFilter cf) {
    	// The filter goes on every one of the ten paints.
    	arcLeftTick.paint.setColorFilter(cf);
    	arcRightTick.paint.setColorFilter(cf);
    	arcOuter.paint.setColorFilter(cf);
    	arcInner.paint.setColorFilter(cf);
    	arcUsed.paint.setColorFilter(cf);
    	arcOptimizable.paint.setColorFilter(cf);
    	textValue.paint.setColorFilter(cf);
    	textPercent.paint.setColorFilter(cf);
    	textCenter.paint.setColorFilter(cf);
    	textCaption.paint.setColorFilter(cf);
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
    
    /**
     * Lays out the arcs and labels inside a square of the given size whose top-left corner is at (left, top).
     */
	public final void layoutArcs(float top, float left, int size) {
		// For example, with size 200 and scale 1: the stroke is 9.4 and the padding is 4.7 − 1 =
		// 3.7, so the outer outline grows and the inner one shrinks by 3.7 per side.
		float radius = size / 2.0f;
		float strokeWidth = size * 0.047f * scale;
		float padding = strokeWidth / 2.0f;
		padding -= 1;
		
		arcBounds.set(left, top, left + size, top + size);
		
		arcOuter.bounds.set(arcBounds);
		arcOuter.bounds.inset(-padding, -padding);
		
		arcInner.bounds.set(arcBounds);
		arcInner.bounds.inset(padding, padding);		
		
		arcUsed.bounds.set(arcBounds);
		arcOptimizable.bounds.set(arcBounds);
		
		// cos 150° ≈ −0.866 and sin 150° = 0.5; with radius 100, leftX ≈ centre+86.6 (the 30° end)
		// and rightX ≈ centre−86.6 (the 150° end), both 50 below centre.
		double angleInRadians = Math.toRadians(150);
		float xOff = (float) Math.cos(angleInRadians) * radius;
		float yOff = (float) Math.sin(angleInRadians) * radius;
		
		float leftX = arcBounds.centerX() - xOff;
		float rightX = arcBounds.centerX() + xOff;
		float fromY = arcBounds.centerY() + yOff;
		// A zero-size box at each end point, inflated by padding, gives a circle whose diameter,
		// 2×padding, matches the gap between the outlines.
		arcLeftTick.bounds.set(leftX, fromY, leftX, fromY);
		arcRightTick.bounds.set(rightX, fromY, rightX, fromY);
		arcLeftTick.bounds.inset(-padding, -padding);
		arcRightTick.bounds.inset(-padding, -padding);
		
		centerX = arcBounds.centerX();
		
		float centerY = arcBounds.centerY();
		
		// With size 200, the number block is 110 wide and the digits may span 77.
		float valueTextSize = size * 0.55f;
		float maxValueTextWith = valueTextSize * 0.7f;
        
        {
        	Paint paint = textValue.paint;
        	
	        String demo = "88";
	        // Scales the text size in proportion so the two-digit sample "88" measures exactly
	        // maxValueTextWith; for example, 40 wide at size 20 with a target of 77 gives size
	        // 38.5. The ratio does not depend on the starting size, so repeated layouts give the
	        // same result.
	        if (!TextUtils.isEmpty(demo)) {
	        	float currentWith = paint.measureText(demo);
	        	float currentTextSize = paint.getTextSize();
	        	paint.setTextSize(maxValueTextWith / currentWith * currentTextSize);
	        }
        }
        
        Rect valueBounds = textValue.getBounds();
        // The paint is right-aligned, so x is the number's right edge, valueTextSize in from the
        // square's left.
        textValue.x = arcBounds.left + valueTextSize;
        // Places the baseline so the current number's height is centred on the middle line.
        textValue.y = centerY + valueBounds.height() / 2; 
        
        // The percent sign is half the number's size; the caption, below, is a quarter of it.
        float defaultPercentTextSize = textValue.paint.getTextSize() / 2.0f;
        textPercent.paint.setTextSize(defaultPercentTextSize);
        float fontSize = compact ? defaultPercentTextSize : textValue.paint.getTextSize() / 3.0f; 
        textCenter.paint.setTextSize(fontSize);
        
        float defaultCaptionTextSize = defaultPercentTextSize / 2.0f;
        textCaption.paint.setTextSize(defaultCaptionTextSize);
        // Wraps the caption to 80% of the width left beside the number; for size 200, (200 − 110)
        // × 0.8 = 72.
        textCaption.wrapToWidth((size - valueTextSize) * 0.8f);
        Rect captionTextBounds = textCaption.getFirstLineBounds();
        
        float percentMargin = size * 0.05f;
        // The percent sign starts 5% of size right of the number and sits on the centre line,
        // above the caption.
        textPercent.x = textValue.x + percentMargin;
        textPercent.y = centerY;
        
        textCaption.x = textPercent.x;
        // The caption's first baseline falls one line height plus the margin below centre.
        textCaption.y = captionTextBounds.height() + centerY + percentMargin;
        
        Rect centerBounds = textCenter.getBounds();
        // Puts the centre label's baseline near the square's bottom, half its height above centre
        // + radius.
        textCenter.y = centerY + radius - centerBounds.height() / 2;
        textCenter.x = centerX;
        
        // The outlines keep the 2-pixel stroke from setupPaints; only the value arcs use the
        // computed width.
        arcUsed.paint.setStrokeWidth(strokeWidth);
        arcOptimizable.paint.setStrokeWidth(strokeWidth);
	}
	
	@SuppressWarnings("unused")
	public final void setTypeface(Typeface typeface) {
		textCaption.paint.setTypeface(typeface);
		textValue.paint.setTypeface(typeface);
		textCenter.paint.setTypeface(typeface);
		textPercent.paint.setTypeface(typeface);
	}
	
	public final void setValue(int value) {
		// Integer percent of the 240° ring: for example, 50 gives 120°.
		int sweepAngle = value * 240 / 100;
		int startAngle = sweepAngle == 0 ? 0 : 150;
		arcUsed.sweepAngle = sweepAngle;
		arcUsed.startAngle = startAngle;
		textValue.setText(String.valueOf(value));
	}
	
	public final void setOptimizableValue(int optimizableValue) {
		int sweepAngle = optimizableValue * 240 / 100;
		// Uses the current used sweep, so call setValue first. The arc ends where the used arc ends:
		// with used at 120° and a new sweep of 24°, it starts at 246°.
		int startAngle = sweepAngle == 0 ? 0 : 150 + arcUsed.sweepAngle - sweepAngle;
		arcOptimizable.sweepAngle = sweepAngle;
		arcOptimizable.startAngle = startAngle;
	}
	
	public final void setCenterText(String text) {
		textCenter.setText(text);
	}
	
	public final void setValueColor(int color) {
		// Also colours the centre label; setPercentColor likewise colours the caption.
		textValue.paint.setColor(color);
		textCenter.paint.setColor(color);
	}
	
	public final void setPercentColor(int color) {
		textPercent.paint.setColor(color);
		textCaption.paint.setColor(color);
	}
	
	public enum UsedMeterColor {
		WHITE(Color.WHITE),
		BLUE(Color.argb(0xff, 50, 143, 241)),
		LIGHT_BLUE(Color.argb(0xff, 171, 209, 249)),
		GREEN(Color.argb(0xff, 128, 230, 53));
		
		public int argb;
		
		private UsedMeterColor(int argb) {
			this.argb = argb;
		}
	}
	

	/**
	 * An arc with its paint, bounds and angles.
	 */
	static final class ArcItem extends ArcBase {
		
		/**
		 * Sweep angle in degrees
		 */
		public int sweepAngle;
		
		/**
		 * Start angle in degrees
		 */
		public int startAngle;
		
		public final void draw(Canvas canvas) {
			// Passing false for useCenter draws only the stroked arc, with no wedge to the centre.
			canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
		}
	}
	
	static class TextItem {
		
		public Paint paint = new Paint();
		
		public float x;
		public float y;
		
		protected Rect textBounds = new Rect();
		protected String text = "";
		
		public void draw(Canvas canvas) {
			canvas.drawText(text, x, y, paint);
		}
		
		public void setText(String text) {
			this.text = text;
		}
		
		/**
		 * Returns the shared textBounds, which each call overwrites, so read it before measuring
		 * again.
		 */
		public final Rect getBounds() {
	        paint.getTextBounds(text, 0, text.length(), textBounds);
	        return textBounds;
		}
	}
	
	static final class WrappedTextItem extends TextItem {
		
		/**
		 * Holds the initial empty text as one line until setText or wrapToWidth replaces it.
		 */
		protected String[] lines = new String[] { text };
		
		// Splits the text into equal-length chunks until the first line fits into maxWidth
		final void wrapToWidth(float maxWidth) {
			String text = this.text;
			Paint paint = this.paint;

			float currentWith = paint.measureText(text);

			String[] lines = new String[] { text };
			// Text that already fits stays on one line. Otherwise pass i splits the text into
			// chunks of ceil(length/i) characters using the \G lookbehind; for example, 10
			// characters give 5+5 and then 4+4+2, until the first chunk fits. Chunk boundaries
			// ignore word breaks.
			if (!(currentWith < maxWidth)) {
				for (int i = 2; currentWith > maxWidth; i++) {
					int step = (int) Math.ceil((double) text.length() / i);
					lines = text.split("(?<=\\G.{" + step + "})");
					currentWith = paint.measureText(lines[0]);
				}
			}
			this.lines = lines;
		}
		
		@Override
		public final void draw(Canvas canvas) {
			// Each line is placed 1.2 times the first line's height below the previous one.
			int height = this.getFirstLineBounds().height();
			int i = 0;
			for (String string : lines) {
				canvas.drawText(string, x, y + height * i * 1.2f, paint);
				i++;
			}
		}
		
		public final Rect getFirstLineBounds() {
	        paint.getTextBounds(lines[0], 0, lines[0].length(), textBounds);
			return textBounds;
		}
		
		@Override
		public final void setText(String text) {
			super.setText(text);
			// Resets to one unwrapped line, so wrapToWidth has to run again after the text
			// changes.
			this.lines = new String[] { text };
		}
	}
	
	static class ArcBase {
		public Paint paint = new Paint();
		public RectF bounds = new RectF();
	}
}
