/*
 * Holds the settings of one text sprite: text, text and background colours, font, size, width,
 * placement, flips, alignment and optional times. Alignment maps the file's lower-case words to
 * Android's Paint.Align and back. Equals and hashCode cover all thirteen fields.
 */
package ly.img.android.serializer._3._0._0

import android.graphics.Color
import android.graphics.Paint
import ly.img.android.serializer._3.type.WriteAsString

class PESDKFileTextSpriteOptions : PESDKFileOperation.Options {
  /** The alignment of the text; [value] is the editor's alignment. */
  @WriteAsString
  enum class Alignment(val value: Paint.Align) {
    /**
     * Each constant wraps one of the three Paint.Align values, so every Paint.Align has a match.
     */
    LEFT(Paint.Align.LEFT),
    CENTER(Paint.Align.CENTER),
    RIGHT(Paint.Align.RIGHT);

    /** Written lower-case, as "left", "center" or "right". */
    override fun toString(): String = name.lowercase()

    companion object {
      // fromValue scans the constants for the one that wraps the given Paint.Align:
      // Paint.Align.RIGHT gives RIGHT, which is written as "right".
      @JvmStatic
      fun fromValue(align: Paint.Align): Alignment = values().first { it.value == align }
    }
  }

  var text: String = ""
  var color: PESDKFileSuperColor = PESDKFileSuperColor(Color.WHITE)
  /**
   * Transparent by default, which is written as rgba [0.0, 0.0, 0.0, 0.0] because
   * Color.TRANSPARENT is 0.
   */
  var backgroundColor: PESDKFileSuperColor = PESDKFileSuperColor(Color.TRANSPARENT)
  var fontIdentifier: String = ""
  /** In radians. */
  var rotation: Double = 0.0
  /** Relative to the crop. */
  var fontSize: Double = 0.0
  /** Relative to the crop. */
  var maxWidth: Double = 0.0
  /** The centre, relative to the crop. */
  var position: PESDKFileVector = PESDKFileVector(0.5, 0.5)
  var flipHorizontally: Boolean = false
  var flipVertically: Boolean = false
  /**
   * CENTER by default; toString writes it to the file as "center".
   */
  var alignment: Alignment = Alignment.CENTER
  /** In nanoseconds, or null for none. */
  var startTime: Double? = null
  var endTime: Double? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileTextSpriteOptions

    if (text != other.text) return false
    // Colours compare by their ARGB int.
    if (color != other.color) return false
    if (backgroundColor != other.backgroundColor) return false
    if (fontIdentifier != other.fontIdentifier) return false
    if (rotation != other.rotation) return false
    if (fontSize != other.fontSize) return false
    if (maxWidth != other.maxWidth) return false
    if (position != other.position) return false
    if (flipHorizontally != other.flipHorizontally) return false
    if (flipVertically != other.flipVertically) return false
    if (alignment != other.alignment) return false
    if (startTime != other.startTime) return false
    if (endTime != other.endTime) return false

    return true
  }

  override fun hashCode(): Int {
    var result = text.hashCode()
    result = 31 * result + color.hashCode()
    result = 31 * result + backgroundColor.hashCode()
    result = 31 * result + fontIdentifier.hashCode()
    result = 31 * result + rotation.hashCode()
    result = 31 * result + fontSize.hashCode()
    result = 31 * result + maxWidth.hashCode()
    result = 31 * result + position.hashCode()
    result = 31 * result + flipHorizontally.hashCode()
    result = 31 * result + flipVertically.hashCode()
    // An enum's hashCode is its identity hash, so this value can differ between process runs,
    // though equal options still hash alike within one run.
    result = 31 * result + alignment.hashCode()
    result = 31 * result + (startTime?.hashCode() ?: 0)
    result = 31 * result + (endTime?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileTextSpriteOptions(text='$text', color=$color, backgroundColor=$backgroundColor, " +
      "fontIdentifier='$fontIdentifier', rotation=$rotation, fontSize=$fontSize, maxWidth=$maxWidth, " +
      "position=$position, flipHorizontally=$flipHorizontally, flipVertically=$flipVertically, " +
      "alignment=$alignment, startTime=$startTime, endTime=$endTime)"
  }
}
