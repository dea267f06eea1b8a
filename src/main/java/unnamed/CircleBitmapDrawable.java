/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds minus an inset on each side;
 * the bitmap is painted through a clamped shader, and alpha and color filter go to that paint.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class CircleBitmapDrawable extends Drawable {
    /**
     * Oval area in the drawable's own coordinates, refreshed on each bounds change.
     */
    private final RectF bounds = new RectF();
    private final BitmapShader shader;
    private final Paint paint;
    private final int inset;
    private final boolean useGradient;

    public CircleBitmapDrawable(Bitmap shaderBitmap, int inset) {
        // CLAMP repeats the edge pixels when the oval is larger than the bitmap; the shader is not
        // scaled, so the bitmap is drawn at its own pixel size.
        shader = new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        this.inset = inset;
        useGradient = false;
    }

    @Override
    public final void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        super.inflate(r, parser, attrs);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Uses width and height, not left and top, so the oval starts at (inset, inset). Example:
        // 100x80 bounds with inset 4 give the rect (4, 4, 96, 76).
        this.bounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
        if (useGradient) {
            RadialGradient radialGradient = new RadialGradient(this.bounds.centerX(), 1 * this.bounds.centerY() / 0.7f, 1.3f * this.bounds.centerX(), new int[]{0, 0, 0x7f000000}, new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setScale(1, 0.7f);
            radialGradient.setLocalMatrix(matrix);
            paint.setShader(new ComposeShader(shader, radialGradient, PorterDuff.Mode.SRC_OVER));
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawOval(bounds, paint);
    }

    @Override
    public final void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        // Reports translucent because the corners outside the oval stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
