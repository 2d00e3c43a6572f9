// Stands in for the host editor: a rectangle relative to the source, 0 to 1 on both axes.
package ly.img.android.pesdk.backend.model.chunk

/** [sourceAspect] is the width / height of the source that the rectangle is relative to. */
class RelativeRectFast(
  private val left: Double,
  private val top: Double,
  private val right: Double,
  private val bottom: Double,
  val sourceAspect: Double
) {
  fun left(): Double = left
  fun top(): Double = top
  fun right(): Double = right
  fun bottom(): Double = bottom
  fun width(): Double = right - left
  fun height(): Double = bottom - top
  fun centerX(): Double = (left + right) / 2.0
  fun centerY(): Double = (top + bottom) / 2.0
}
