/*
 * Names one audio clip and the time at which it starts. Two options are equal only when both the
 * identifier and the start time match, and the hash mixes the same two fields in that order.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAudioClipOptions {
  var identifier: String = ""
  /** In nanoseconds. */
  var startTime: Long = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileAudioClipOptions

    if (identifier != other.identifier) return false
    if (startTime != other.startTime) return false

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + startTime.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileAudioClipOptions(identifier='$identifier', startTime=$startTime)"
  }
}
