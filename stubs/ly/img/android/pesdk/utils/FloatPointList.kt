// Stands in for the host editor: points held as x and y, one after another.
package ly.img.android.pesdk.utils

import ly.img.android.pesdk.backend.model.chunk.Transformation

class FloatPointList(points: FloatArray) {
  private val points: FloatArray = points.copyOf()

  /** Maps the points in place and returns this list. */
  fun mapPoints(transformation: Transformation): FloatPointList {
    transformation.mapPoints(points)
    return this
  }

  /** A copy of the points. */
  fun createArray(): FloatArray = points.copyOf()
}
