/*
 * Gives the linear focus its start and end vectors and its blur radius. Each instance gets its own
 * start and end vectors, and equality and hash compare start, end and radius in that order.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileLinearFocusOptions : PESDKFileOperation.Options {
  var start: PESDKFileVector = PESDKFileVector()
  var end: PESDKFileVector = PESDKFileVector()
  var blurRadius: Double = 0.0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileLinearFocusOptions

    if (start != other.start) return false
    if (end != other.end) return false
    if (blurRadius != other.blurRadius) return false

    return true
  }

  override fun hashCode(): Int {
    var result = start.hashCode()
    result = 31 * result + end.hashCode()
    result = 31 * result + blurRadius.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileLinearFocusOptions(start=$start, end=$end, blurRadius=$blurRadius)"
  }
}
