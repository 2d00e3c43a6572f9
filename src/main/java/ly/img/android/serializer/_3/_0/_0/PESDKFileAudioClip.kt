/*
 * Holds one audio clip of the audio operation: its type, preset to "audioOverlay", and its
 * options. Equality and hash compare both fields, and an object of any other class, a subclass
 * included, never equals one of this class.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAudioClip {
  var type: String = "audioOverlay"
  var options: PESDKFileAudioClipOptions = PESDKFileAudioClipOptions()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileAudioClip

    if (type != other.type) return false
    if (options != other.options) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    result = 31 * result + options.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileAudioClip(type='$type', options=$options)"
  }
}
