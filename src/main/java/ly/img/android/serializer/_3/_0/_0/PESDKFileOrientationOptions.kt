/*
 * Holds the orientation: a rotation and whether the image flips horizontally or vertically. All
 * three take part in equality and hash, and the default instance is one with no rotation and no
 * flip.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileOrientationOptions : PESDKFileOperation.Options {
  /** In degrees, a multiple of 90. */
  var rotation: Int = 0
  var flipHorizontally: Boolean = false
  var flipVertically: Boolean = false

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileOrientationOptions

    if (rotation != other.rotation) return false
    if (flipHorizontally != other.flipHorizontally) return false
    if (flipVertically != other.flipVertically) return false

    return true
  }

  override fun hashCode(): Int {
    var result = rotation.hashCode()
    result = 31 * result + flipHorizontally.hashCode()
    result = 31 * result + flipVertically.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileOrientationOptions(rotation=$rotation, flipHorizontally=$flipHorizontally, " +
      "flipVertically=$flipVertically)"
  }

  /**
   * Builds a fresh instance on each call, so a caller may change the result without touching the
   * default that other callers get.
   */
  companion object {
    /** No rotation and no flip. */
    @JvmStatic
    fun getDefaultInstance(): PESDKFileOrientationOptions = PESDKFileOrientationOptions()
  }
}
