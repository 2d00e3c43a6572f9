/*
 * Plain holder for three float settings, compared, hashed and printed field by field.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAdjustments {
  var brightness: Float = 0F
  var saturation: Float = 0F
  var contrast: Float = 0F

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileAdjustments

    // Non-null Float fields compare by IEEE rules here, so a NaN field makes two distinct
    // instances unequal, while 0.0 and -0.0 count as equal.
    if (brightness != other.brightness) return false
    if (saturation != other.saturation) return false
    if (contrast != other.contrast) return false

    return true
  }

  override fun hashCode(): Int {
    var result = brightness.hashCode()
    result = 31 * result + saturation.hashCode()
    result = 31 * result + contrast.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileAdjustments(brightness=$brightness, saturation=$saturation, contrast=$contrast)"
  }
}
