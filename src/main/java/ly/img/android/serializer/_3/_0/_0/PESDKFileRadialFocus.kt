/*
 * Models the radial focus, one focus kind of the focus operation. Its type is "radial" and its
 * options hold centre, edge point and radii; both fields are @Required, and equality, hash and
 * text cover these two.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileRadialFocus : PESDKFileFocusOptions() {
  @Required
  override var type: String = "radial"
  @Required
  var options: PESDKFileRadialFocusOptions = PESDKFileRadialFocusOptions()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileRadialFocus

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
    return "PESDKFileRadialFocus(type='$type', options=$options)"
  }
}
