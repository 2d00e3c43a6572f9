package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * options is lateinit, so equals, hashCode and toString throw if it is read before it is set.
 */
class PESDKFileFocusOperation : PESDKFileOperation() {
  @Required
  override var type: String = "focus"
  @Required
  lateinit var options: PESDKFileFocusOptions

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileFocusOperation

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
    return "PESDKFileFocusOperation(type='$type', options=$options)"
  }
}
