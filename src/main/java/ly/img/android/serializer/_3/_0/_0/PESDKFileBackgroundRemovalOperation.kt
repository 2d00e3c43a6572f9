/*
 * Models the background removal operation, which carries only its type. Since type is the sole
 * field, any two instances with the default type are equal and share one hash.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * Its presence alone removes the background; it has no options.
 */
class PESDKFileBackgroundRemovalOperation : PESDKFileOperation() {
  @Required
  override var type: String = "backgroundRemoval"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileBackgroundRemovalOperation

    if (type != other.type) return false

    return true
  }

  override fun hashCode(): Int {
    return type.hashCode()
  }

  override fun toString(): String {
    return "PESDKFileBackgroundRemovalOperation(type='$type')"
  }
}
