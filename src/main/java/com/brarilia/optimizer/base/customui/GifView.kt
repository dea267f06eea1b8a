/*
 * Plays an animated GIF resource in a software-rendered view whose size is the decoded movie's
 * size. A movie is loaded either from an XML background attribute in the three-argument
 * constructor or through setBackgroundResource. In both cases loadMovie decodes it and caches its
 * width, height and duration. Each onDraw adds the time since the previous frame to elapsedTime,
 * draws the movie at that position and invalidates itself, so frames keep coming while a movie is
 * loaded.
 */
package com.brarilia.optimizer.base.customui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Movie
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.brarilia.optimizer.base.AppClass
import java.io.InputStream

class GifView : View {
	private val tag = this.javaClass.simpleName
	private var movie: Movie? = null
	private var inputStream: InputStream? = null
	private var movieWidth: Int = 0
	private var movieHeight: Int = 0
	private var movieDuration: Long = 0
	var lastFrameTime: Long = 0
	private var elapsedTime: Long = 0
	private var now: Long = 0
	private var repeat = false

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

		// Only the attribute at index 1 is checked. Its value must be "@" followed by a decimal
		// resource id, or parseInt throws NumberFormatException.
		if (attrs.getAttributeName(1) == "background") {
			var stringValue: String = attrs.getAttributeValue(1)
			stringValue = stringValue.substring(1)  // remove @
			val resourceId = Integer.parseInt(stringValue)
			loadMovie(context, resourceId)
		}
	}

	fun setRepeat(value: Boolean) {
		repeat = value
		invalidate()
	}

	private fun loadMovie(context: Context, resId: Int) {

		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
		this.isFocusable = true

		inputStream = context.resources.openRawResource(resId)

		movie = Movie.decodeStream(inputStream)
		// The movie has read the whole stream, so it is closed here.
		inputStream?.close()
		// The !! throws if decodeStream returned null for the resource.
		movieWidth = movie!!.width()
		movieHeight = movie!!.height()
		movieDuration = movie!!.duration().toLong()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// The measure specs are ignored, so before a movie loads the view measures 0 by 0.
		setMeasuredDimension(movieWidth, movieHeight)
	}

	override fun onDraw(canvas: Canvas) {
		val movieFinal = movie ?: return

		now = SystemClock.uptimeMillis()

		// advance the playback position, looping or holding on the last frame at the end
		if (lastFrameTime == 0L) {
			elapsedTime = 0
		} else {
			elapsedTime += now - lastFrameTime

			if (elapsedTime > movieDuration) {
				if (repeat) {
					elapsedTime = 0
				} else {
					elapsedTime = movieDuration
				}
			}
		}

		movieFinal.setTime(elapsedTime.toInt())
		movieFinal.draw(canvas, 0f, 0f)

		lastFrameTime = now
		// This schedules the next frame, so the animation keeps redrawing without any outside
		// trigger.
		invalidate()
	}

	override fun setBackgroundResource(resId: Int) {
		// The movie is loaded through the application instance rather than through this view's own
		// context.
		loadMovie(AppClass.getInstance(), resId)
	}
}
