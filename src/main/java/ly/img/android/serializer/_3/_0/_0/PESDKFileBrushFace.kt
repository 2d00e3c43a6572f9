/*
 * Describes how a brush path is painted: its size, its hardness, starting at 1, and its color,
 * starting as opaque black from Color.BLACK wrapped in PESDKFileSuperColor. Equality and hash
 * cover all three.
 */
package ly.img.android.serializer._3._0._0

import android.graphics.Color

class PESDKFileBrushFace {
  /** The diameter, relative to the crop. */
  var size: Double = 0.0
  var hardness: Float = 1f
  /**
   * Each new face builds its own color object, so faces never share this default.
   */
  var color: PESDKFileSuperColor = PESDKFileSuperColor(Color.BLACK)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileBrushFace

    if (size != other.size) return false
    if (hardness != other.hardness) return false
    if (color != other.color) return false

    return true
  }

  override fun hashCode(): Int {
    var result = size.hashCode()
    result = 31 * result + hardness.hashCode()
    result = 31 * result + color.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileBrushFace(size=$size, hardness=$hardness, color=$color)"
  }
}
