package ly.img.android.serializer._3._0._0

/**
 * A point, written as {"x": …, "y": …}.
 */
class PESDKFileVector() {
  /**
   * Stored as doubles; value narrows them to floats, so 0.1 comes back as 0.1f, while a value set
   * from a float round-trips exactly.
   */
  var x: Double = 0.0
  var y: Double = 0.0

  constructor(x: Double, y: Double) : this() {
    this.x = x
    this.y = y
  }

  /**
   * Widening keeps the float exactly, so 0.1f becomes 0.10000000149011612, not 0.1.
   */
  constructor(x: Float, y: Float) : this(x.toDouble(), y.toDouble())

  /** Takes x and y from the first two values. */
  constructor(xy: FloatArray) : this(xy[0], xy[1])

  /** A new array of x and y on every call, so it can be mapped in place. */
  val value: FloatArray
    get() = floatArrayOf(x.toFloat(), y.toFloat())

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileVector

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
    return "PESDKFileVector(x=$x, y=$y)"
  }
}
