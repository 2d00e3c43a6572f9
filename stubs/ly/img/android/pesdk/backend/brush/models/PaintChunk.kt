// Stands in for the host editor: one brush stroke.
package ly.img.android.pesdk.backend.brush.models

import ly.img.android.pesdk.utils.FloatPointList

/** [points] holds x and y, relative to the image, one after another. */
class PaintChunk(val brush: Brush, points: FloatArray) {
  val points: FloatPointList = FloatPointList(points)
}
