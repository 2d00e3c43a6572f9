/*
 * Carries twelve optional adjustment values as nullable doubles. equals, hashCode and toString
 * cover all twelve in the same order. Because a null field adds 0 to the hash, an instance with
 * every field null hashes to 0.
 */
package ly.img.android.serializer._3._0._0

/**
 * see [PESDKFileAdjustments]
 */
class PESDKFileAdjustmentsOptions : PESDKFileOperation.Options {
  /**
   * A null value means the setting was not given, which is distinct from 0.0. Comparing Double? uses
   * boxed equals, so two NaN values compare equal, while -0.0 and 0.0 do not.
   */
  var brightness: Double? = null
  var saturation: Double? = null
  var contrast: Double? = null
  var exposure: Double? = null
  var shadows: Double? = null
  var highlights: Double? = null
  var clarity: Double? = null
  var gamma: Double? = null
  var whites: Double? = null
  var blacks: Double? = null
  var temperature: Double? = null
  var sharpness: Double? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileAdjustmentsOptions

    // Each comparison is on boxed Double?, so null equals only null, and a set value never equals
    // an unset one.
    if (brightness != other.brightness) return false
    if (saturation != other.saturation) return false
    if (contrast != other.contrast) return false
    if (exposure != other.exposure) return false
    if (shadows != other.shadows) return false
    if (highlights != other.highlights) return false
    if (clarity != other.clarity) return false
    if (gamma != other.gamma) return false
    if (whites != other.whites) return false
    if (blacks != other.blacks) return false
    if (temperature != other.temperature) return false
    if (sharpness != other.sharpness) return false

    return true
  }

  /**
   * Standard fold with multiplier 31. Double.hashCode is 0 for 0.0, so an instance whose only set
   * field is sharpness = 0.0 hashes to 0, like the all-null one, yet equals still tells them
   * apart.
   */
  override fun hashCode(): Int {
    var result = brightness?.hashCode() ?: 0
    result = 31 * result + (saturation?.hashCode() ?: 0)
    result = 31 * result + (contrast?.hashCode() ?: 0)
    result = 31 * result + (exposure?.hashCode() ?: 0)
    result = 31 * result + (shadows?.hashCode() ?: 0)
    result = 31 * result + (highlights?.hashCode() ?: 0)
    result = 31 * result + (clarity?.hashCode() ?: 0)
    result = 31 * result + (gamma?.hashCode() ?: 0)
    result = 31 * result + (whites?.hashCode() ?: 0)
    result = 31 * result + (blacks?.hashCode() ?: 0)
    result = 31 * result + (temperature?.hashCode() ?: 0)
    result = 31 * result + (sharpness?.hashCode() ?: 0)
    return result
  }

  /**
   * Unset fields print as null, which shows them apart from fields set to 0.0.
   */
  override fun toString(): String {
    return "PESDKFileAdjustmentsOptions(brightness=$brightness, saturation=$saturation, contrast=$contrast, " +
      "exposure=$exposure, shadows=$shadows, highlights=$highlights, clarity=$clarity, gamma=$gamma, " +
      "whites=$whites, blacks=$blacks, temperature=$temperature, sharpness=$sharpness)"
  }
}
