/*
 * Models the mirrored focus, one focus kind of the focus operation. Its type is "mirrored" and its
 * options hold the vectors, radius and sizes; both fields are @Required, and equality, hash and
 * text cover these two.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileMirroredFocus : PESDKFileFocusOptions() {
  @Required
  override var type: String = "mirrored"
  @Required
  var options: PESDKFileMirroredFocusOptions = PESDKFileMirroredFocusOptions()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileMirroredFocus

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
    return "PESDKFileMirroredFocus(type='$type', options=$options)"
  }
}
