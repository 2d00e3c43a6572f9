// Stands in for the host editor: a transformation matrix.
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix

class Transformation private constructor() : Matrix() {
  /** Gives the matrix back; the stand-in keeps no pool, so there is nothing to do. */
  fun recycle() {}

  companion object {
    /** A matrix that its owner keeps. */
    @JvmStatic
    fun permanent(): Transformation = Transformation()

    /** A matrix for a moment, to be recycled. */
    @JvmStatic
    fun obtain(): Transformation = Transformation()
  }
}
