/*
 * Paints a fixed-size badge: a white rounded strip with a white circle at its left holding a
 * scaled icon, a large blue label to the right, and a small red company name along the strip's
 * bottom edge. The constructor derives all geometry from the height and width dimension resources
 * and the scaled logo's size, and draw() only reads those fields. The paints and logo must be
 * ready before setText runs, and toBitmap renders the badge at its intrinsic size.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.brarilia.optimizer.base.AppClass

internal class BadgeDrawable(context: Context) : Drawable() {

    private val backgroundPaint = Paint()
    private val blueTextPaint = Paint()
    private val redTextPaint = Paint()

    private val height: Int
    private val width: Int
    private val logoBitmap: Bitmap
    private val iconBitmap: Bitmap

    private var circleX: Float
    private var circleY: Float
    private var circleRadius: Float
    private val cornerRadius: Float
    private lateinit var text: String
    private val companyName: String

    init {

        val res = context.resources
        height = res.getDimension(R.dimen.qs_tile_optimize_non_opt_height).toInt()
        width = res.getDimension(R.dimen.qs_tile_optimize_non_opt_width).toInt()
        backgroundPaint.color = Color.WHITE
        backgroundPaint.isAntiAlias = true

        blueTextPaint.isAntiAlias = true
        blueTextPaint.style = Paint.Style.FILL
        blueTextPaint.textAlign = Paint.Align.LEFT

        blueTextPaint.color = GaugeDrawable.GaugeColor.BLUE.color
        blueTextPaint.typeface = AppClass.getInstance().getAppTypeface()
        // The label is a third of the badge height, e.g. 39.6 px for a 120 px badge.
        blueTextPaint.textSize = height * 0.33f
        blueTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        redTextPaint.isAntiAlias = true
        redTextPaint.style = Paint.Style.FILL
        redTextPaint.textAlign = Paint.Align.LEFT

        redTextPaint.color = GaugeDrawable.GaugeColor.RED.color
        redTextPaint.typeface = AppClass.getInstance().getAppTypeface()
        redTextPaint.textSize = height * 0.15f
        redTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        //Loading and resizing the logo
        val logo = BitmapFactory.decodeResource(res, R.drawable.ic_toolbar_logo)
        // Only a logo wider than a fifth of the height is shrunk to fit a height/5 square with its
        // aspect ratio kept, e.g. at height 120 a 48x32 logo becomes 24x16.
        if (logo.width > height / 5) {
            val matrix = Matrix()
            val src = RectF(0F, 0F, logo.width.toFloat(), logo.height.toFloat())
            val dest = RectF(0F, 0F, (height / 5).toFloat(), (height / 5).toFloat())
            matrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER)

            logoBitmap = Bitmap.createBitmap(logo, 0, 0,
                    logo.width, logo.height, matrix, true)
            // The decoded original is released once the scaled copy exists.
            logo.recycle()
        } else {
            logoBitmap = logo
        }

        //Loading and resizing the icon
        val iconSource = BitmapFactory.decodeResource(res, R.drawable.ic_opt)
        val matrix = Matrix()
        val src = RectF(0F, 0F, iconSource.width.toFloat(), iconSource.height.toFloat())
        // The icon fits a square of 70% of the height, 84 px at height 120, with its aspect ratio
        // kept.
        val iconSize = (height * 0.7f).toInt().toFloat()
        val dest = RectF(0F, 0F, iconSize, iconSize)
        matrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER)

        iconBitmap = Bitmap.createBitmap(iconSource, 0, 0,
                iconSource.width, iconSource.height, matrix, true)
        iconSource.recycle()

        val circleSize = (height.toDouble() * 0.8).toInt()
        // In integer math the logo terms reduce to circleSize/2 + logoWidth/2, e.g. 48 + 12 = 60
        // for height 120 and a 24 px logo.
        circleX = (circleSize / 2 + logoBitmap.width + logoBitmap.width / 2).toFloat() - logoBitmap.width
        circleY = (height / 2).toFloat()
        // The radius is half the height, so the circle spans the full badge height while the strip
        // is inset by half the logo height.
        circleRadius = (height / 2).toFloat()

        cornerRadius = (height.toFloat() * 0.1f)

        // Must come after logoBitmap and the blue paint are set, because setText reads the logo
        // width and uses that paint; it also initializes the lateinit text before any draw.
        setText(res.getString(R.string.boost))
        companyName = res.getString(R.string.company_name)
    }

    /**
     * Coordinates are absolute from the canvas origin, and getBounds is not consulted.
     */
    override fun draw(canvas: Canvas) {
        val logoHeightHalf = logoBitmap.height / 2

        // Spans the full width, from half the logo height down to the same distance above the
        // bottom, e.g. 8 to 112 for a 16 px tall logo at height 120.
        val background = RectF(
                0f, logoHeightHalf.toFloat(), width.toFloat(), (height - logoHeightHalf).toFloat()
        )

        canvas.drawRoundRect(background, cornerRadius, cornerRadius, backgroundPaint)
        canvas.drawCircle(circleX, circleY, circleRadius, backgroundPaint)

        //Drawing the icon
        val circleSize = (height.toDouble() * 0.8).toInt()
        // The icon's top edge, e.g. (120 - 96) / 2 = 12.
        val iconTop = ((height - circleSize) / 2f).toInt()
        // The left edge is three quarters of the logo height, 12 px for a 16 px logo.
        val left = (logoBitmap.height * 0.75).toInt()
        canvas.drawBitmap(
                iconBitmap, left.toFloat(), iconTop.toFloat(), backgroundPaint
        )

        // Ascent is negative, so subtracting half the sum places the text's vertical centre on
        // height/2.
        val descent = blueTextPaint.descent() + blueTextPaint.ascent()
        val textY = (height / 2 - descent / 2).toInt()

        canvas.drawText(text, height.toFloat(), textY.toFloat(), blueTextPaint)
        // Starts at 1.65 times the logo height (26 for 16), with the baseline on the strip's
        // bottom edge.
        canvas.drawText(companyName, (logoBitmap.height * 1.65).toInt().toFloat(), (height - logoHeightHalf).toFloat(), redTextPaint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(filter: ColorFilter?) {
        backgroundPaint.colorFilter = filter
        blueTextPaint.colorFilter = filter
        redTextPaint.colorFilter = filter
    }

    override fun getOpacity(): Int = PixelFormat.UNKNOWN

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    fun toBitmap(): Bitmap {
        val drawable: Drawable = this
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        // Each call allocates a new ARGB_8888 bitmap at the intrinsic size.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun setText(text: String) {
        this.text = text
        // The width left after the circle area and logo, enlarged by 5%, e.g. (400 - 120 - 24) *
        // 1.05 = 268.8.
        val textAreaWidth = (width - height - logoBitmap.width) * 1.05f
        TextShrinker.shrinkTextToFit(
                text,
                textAreaWidth,
                blueTextPaint)
    }
}
