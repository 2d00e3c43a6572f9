/*
 * Gives the radial focus its centre and a point on its inner radius, plus its blur radius and
 * gradient radius. Each field takes part in equality and hash, in the order start, end, blur,
 * gradient.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileRadialFocusOptions : PESDKFileOperation.Options {
  /** The centre, relative to the crop. */
  var start: PESDKFileVector = PESDKFileVector()
  /** A point on the inner radius, relative to the crop. */
  var end: PESDKFileVector = PESDKFileVector()
  /**
   * The inner radius itself has no field; it is the distance from start to end, e.g. start (0.5,
   * 0.5) and end (0.5, 0.7) give 0.2.
   */
  var blurRadius: Double = 0.0
  var gradientRadius: Double = 0.0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileRadialFocusOptions

    if (start != other.start) return false
    if (end != other.end) return false
    if (blurRadius != other.blurRadius) return false
    if (gradientRadius != other.gradientRadius) return false

    return true
  }

  override fun hashCode(): Int {
    var result = start.hashCode()
    result = 31 * result + end.hashCode()
    result = 31 * result + blurRadius.hashCode()
    result = 31 * result + gradientRadius.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileRadialFocusOptions(start=$start, end=$end, blurRadius=$blurRadius, gradientRadius=$gradientRadius" +
      "start=$start, end=$end, blurRadius=$blurRadius, gradientRadius=$gradientRadius)"
  }
}
