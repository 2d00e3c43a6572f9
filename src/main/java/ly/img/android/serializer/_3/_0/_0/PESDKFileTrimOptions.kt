/*
 * Holds the two optional trim times in nanoseconds; a null leaves that bound out, and equality
 * compares both.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileTrimOptions : PESDKFileOperation.Options {
  /** In nanoseconds. */
  var startTime: Double? = null
  /** In nanoseconds. */
  var endTime: Double? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileTrimOptions

    if (startTime != other.startTime) return false
    if (endTime != other.endTime) return false

    return true
  }

  override fun hashCode(): Int {
    // A null time adds 0, so options with no times hash to 0, and options with only an end time
    // hash to that time's hash.
    var result = startTime?.hashCode() ?: 0
    result = 31 * result + (endTime?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileTrimOptions(startTime=$startTime, endTime=$endTime)"
  }
}
