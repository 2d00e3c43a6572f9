package ly.img.android.serializer._3._0._0

import android.graphics.Color
import kotlin.math.roundToInt

/**
 * A colour, written as {"rgba": [r, g, b, a]} with each component from 0 to 1.
 */
class PESDKFileSuperColor() {
  /** The colour as the four components of the file, with [RGBA.value] the ARGB colour int. */
  class RGBA(var value: Int = Color.TRANSPARENT) {
    /**
     * The file order is r, g, b, a, each over 255: 0x80FF0000 gives [1.0, 0.0, 0.0, 0.502].
     */
    fun writeRaw(): Array<Double> = arrayOf(
      Color.red(value) / 255.0,
      Color.green(value) / 255.0,
      Color.blue(value) / 255.0,
      Color.alpha(value) / 255.0
    )

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other?.javaClass != javaClass) return false

      other as RGBA

      return value == other.value
    }

    override fun hashCode(): Int {
      return value
    }

    override fun toString(): String {
      return "RGBA(value=#${Integer.toHexString(value)})"
    }

    companion object {
      /** Reads the list of the four components. */
      @JvmStatic
      fun parse(raw: Any): RGBA {
        // Scales to 0 to 255, rounds, then clamps: 0.5 reads as 128 and 1.2 as 255. A list shorter
        // than four throws at the next line; extra entries are ignored.
        val components = (raw as List<*>).map { ((it as Number).toDouble() * 255).roundToInt().coerceIn(0, 255) }
        // The file lists alpha last, but Color.argb takes it first.
        return RGBA(Color.argb(components[3], components[0], components[1], components[2]))
      }
    }
  }

  var rgba: RGBA = RGBA()

  /** The colour of an ARGB colour int. */
  constructor(argb: Int) : this() {
    rgba = RGBA(argb)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileSuperColor

    if (rgba != other.rgba) return false

    return true
  }

  override fun hashCode(): Int {
    return rgba.hashCode()
  }

  override fun toString(): String {
    return "PESDKFileSuperColor(rgba=$rgba)"
  }
}
