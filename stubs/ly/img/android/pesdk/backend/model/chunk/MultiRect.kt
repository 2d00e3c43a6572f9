// Stands in for the host editor: a rectangle in pixels.
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF
import kotlin.math.roundToInt

class MultiRect private constructor(left: Float, top: Float, right: Float, bottom: Float) : RectF(left, top, right, bottom) {
  val width: Float
    get() = width()

  val height: Float
    get() = height()

  /** Width / height. */
  fun calculateAspect(): Double = width().toDouble() / height()

  /** A copy with each side rounded to whole pixels. */
  fun obtainRounded(): MultiRect =
    MultiRect(left.roundToInt().toFloat(), top.roundToInt().toFloat(), right.roundToInt().toFloat(), bottom.roundToInt().toFloat())

  /** Gives the rectangle back; the stand-in keeps no pool, so there is nothing to do. */
  fun recycle() {}

  companion object {
    @JvmStatic
    fun obtain(left: Int, top: Int, right: Int, bottom: Int): MultiRect =
      MultiRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
  }
}
