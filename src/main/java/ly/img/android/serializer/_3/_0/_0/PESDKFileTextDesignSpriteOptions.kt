/*
 * Holds the settings of one text design sprite: its design identifier, text, seed, colour,
 * optional padding, placement, width, flips and optional times. Equality and the hash take all
 * thirteen fields, and a null adds 0 to the hash.
 */
package ly.img.android.serializer._3._0._0

import android.graphics.Color

class PESDKFileTextDesignSpriteOptions : PESDKFileOperation.Options {
  var identifier: String = ""
  var text: String = ""
  /**
   * A Long, which matches how IMGLYJsonReader hands on integral numbers such as 7.
   */
  var seed: Long = 0
  /**
   * Defaults to opaque white, which the colour writes as rgba [1.0, 1.0, 1.0, 1.0].
   */
  var color: PESDKFileSuperColor = PESDKFileSuperColor(Color.WHITE)
  /**
   * Null leaves the padding out of the file.
   */
  var padding: Double? = null
  var position: PESDKFileVector = PESDKFileVector(0.5, 0.5)
  /** In radians. */
  var rotation: Double = 0.0
  var inverted: Boolean = false
  var width: Double = 0.0
  var flipHorizontally: Boolean = false
  var flipVertically: Boolean = false
  /** In nanoseconds, or null for none. */
  var startTime: Double? = null
  var endTime: Double? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileTextDesignSpriteOptions

    if (identifier != other.identifier) return false
    if (text != other.text) return false
    if (seed != other.seed) return false
    if (color != other.color) return false
    if (padding != other.padding) return false
    if (position != other.position) return false
    if (rotation != other.rotation) return false
    if (inverted != other.inverted) return false
    if (width != other.width) return false
    if (flipHorizontally != other.flipHorizontally) return false
    if (flipVertically != other.flipVertically) return false
    if (startTime != other.startTime) return false
    if (endTime != other.endTime) return false

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + text.hashCode()
    result = 31 * result + seed.hashCode()
    // A colour hashes to its ARGB int, so the default white adds -1 here.
    result = 31 * result + color.hashCode()
    result = 31 * result + (padding?.hashCode() ?: 0)
    result = 31 * result + position.hashCode()
    result = 31 * result + rotation.hashCode()
    result = 31 * result + inverted.hashCode()
    result = 31 * result + width.hashCode()
    result = 31 * result + flipHorizontally.hashCode()
    result = 31 * result + flipVertically.hashCode()
    result = 31 * result + (startTime?.hashCode() ?: 0)
    result = 31 * result + (endTime?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileTextDesignSpriteOptions(identifier='$identifier', text='$text', seed=$seed, color=$color, " +
      "padding=$padding, position=$position, rotation=$rotation, inverted=$inverted, " +
      "width=$width, flipHorizontally=$flipHorizontally, flipVertically=$flipVertically, " +
      "startTime=$startTime, endTime=$endTime)"
  }
}
