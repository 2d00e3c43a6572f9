/*
 * Holds a pair of doubles, x and y, built either empty at 0.0 each or from both values. The max
 * property gives the larger one, e.g. 800.0 for x = 800.0 and y = 600.0, and equality and hash
 * compare x and y.
 */
package ly.img.android.serializer._3._0._0

import kotlin.math.max

class PESDKFileDimensions() {
  var x: Double = 0.0
  var y: Double = 0.0

  constructor(x: Double, y: Double) : this() {
    this.x = x
    this.y = y
  }

  /** The larger of x and y. */
  val max: Double
    get() = max(x, y)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileDimensions

    if (x != other.x) return false
    if (y != other.y) return false

    return true
  }

  override fun hashCode(): Int {
    var result = x.hashCode()
    result = 31 * result + y.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileDimensions(x=$x, y=$y)"
  }
}
