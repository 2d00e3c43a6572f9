/*
 * Holds the settings of one sticker sprite: which asset, where it sits, how it is turned, sized,
 * flipped, tinted and timed, plus free-form metadata. A nullable field is one the file may leave
 * out. Equals and hashCode take all fourteen fields in the same order, with a null adding 0 to the
 * hash, so two options are equal only when every field matches.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileStickerSpriteOptions : PESDKFileOperation.Options {
  var identifier: String = ""
  var position: PESDKFileVector = PESDKFileVector(0.5, 0.5)
  /** In radians. */
  var rotation: Double = 0.0
  var dimensions: PESDKFileDimensions = PESDKFileDimensions()
  var flipHorizontally: Boolean = false
  var flipVertically: Boolean = false
  /**
   * Null means no tint colour; {"rgba": [0, 0, 1, 1]} reads as opaque blue.
   */
  var tintColor: PESDKFileSuperColor? = null
  /** "solid" or "colorized". */
  var tintMode: String? = null
  /**
   * Compared by content, so two maps with the same entries in another order are equal.
   */
  var metadata: Map<String, String>? = null
  var backgroundRemoval: Boolean = false
  /**
   * Null leaves the opacity out of the file.
   */
  var alpha: Float? = null
  var adjustments: PESDKFileAdjustments? = null
  /** In nanoseconds, or null for none. */
  var startTime: Double? = null
  var endTime: Double? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileStickerSpriteOptions

    if (identifier != other.identifier) return false
    if (position != other.position) return false
    if (rotation != other.rotation) return false
    if (dimensions != other.dimensions) return false
    if (flipHorizontally != other.flipHorizontally) return false
    if (flipVertically != other.flipVertically) return false
    if (tintColor != other.tintColor) return false
    if (tintMode != other.tintMode) return false
    if (metadata != other.metadata) return false
    if (backgroundRemoval != other.backgroundRemoval) return false
    if (alpha != other.alpha) return false
    if (adjustments != other.adjustments) return false
    if (startTime != other.startTime) return false
    if (endTime != other.endTime) return false

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + position.hashCode()
    result = 31 * result + rotation.hashCode()
    result = 31 * result + dimensions.hashCode()
    result = 31 * result + flipHorizontally.hashCode()
    result = 31 * result + flipVertically.hashCode()
    result = 31 * result + (tintColor?.hashCode() ?: 0)
    result = 31 * result + (tintMode?.hashCode() ?: 0)
    // A map's hash is the sum of its entry hashes, so it does not depend on entry order either.
    result = 31 * result + (metadata?.hashCode() ?: 0)
    result = 31 * result + backgroundRemoval.hashCode()
    result = 31 * result + (alpha?.hashCode() ?: 0)
    result = 31 * result + (adjustments?.hashCode() ?: 0)
    result = 31 * result + (startTime?.hashCode() ?: 0)
    result = 31 * result + (endTime?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileStickerSpriteOptions(identifier='$identifier', position=$position, rotation=$rotation, " +
      "dimensions=$dimensions, flipHorizontally=$flipHorizontally, " +
      "flipVertically=$flipVertically, tintColor=$tintColor, tintMode=$tintMode, " +
      "metadata=$metadata, backgroundRemoval=$backgroundRemoval, alpha=$alpha, " +
      "adjustments=$adjustments, startTime=$startTime, endTime=$endTime)"
  }
}
