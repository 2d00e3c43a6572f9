/*
 * Models the focus operation, whose type is "focus" and whose options hold one focus kind: radial,
 * linear, mirrored or gaussian. Equality and hash treat a null options as a value, and a null
 * options hashes as 0.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileFocusOperation : PESDKFileOperation() {
  @Required
  override var type: String = "focus"
  /** Null for a focus kind that is not known. */
  @Required
  var options: PESDKFileFocusOptions? = null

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
    result = 31 * result + (options?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileFocusOperation(type='$type', options=$options)"
  }
}
