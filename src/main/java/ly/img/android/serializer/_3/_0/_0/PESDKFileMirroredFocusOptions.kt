/*
 * Gives the mirrored focus its start and end vectors, its blur radius, its size and its gradient
 * size, all zero or zero vectors until set. Equality compares all five fields, and the hash folds
 * them in the same order.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileMirroredFocusOptions : PESDKFileOperation.Options {
  var start: PESDKFileVector = PESDKFileVector()
  var end: PESDKFileVector = PESDKFileVector()
  var blurRadius: Double = 0.0
  var size: Double = 0.0
  var gradientSize: Double = 0.0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileMirroredFocusOptions

    if (start != other.start) return false
    if (end != other.end) return false
    if (blurRadius != other.blurRadius) return false
    if (size != other.size) return false
    if (gradientSize != other.gradientSize) return false

    return true
  }

  /**
   * Each step multiplies by 31 before adding, so the same values in different fields, such as size
   * 1.0 with gradientSize 0.0 against the reverse, give different hashes.
   */
  override fun hashCode(): Int {
    var result = start.hashCode()
    result = 31 * result + end.hashCode()
    result = 31 * result + blurRadius.hashCode()
    result = 31 * result + size.hashCode()
    result = 31 * result + gradientSize.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileMirroredFocusOptions(start=$start, end=$end, blurRadius=$blurRadius, size=$size, " +
      "gradientSize=$gradientSize)"
  }
}
