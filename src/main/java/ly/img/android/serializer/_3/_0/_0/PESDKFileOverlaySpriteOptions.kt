/*
 * Describes an overlay: its identifier, its blend mode and its intensity, which is 0.5 until set.
 * The nested BlendMode ties each entry to one of the editor's blend modes. Both directions go
 * through the editor's id: toString gives the id, and forValue finds the entry again from it.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.pesdk.backend.model.constant.BlendMode as EditorBlendMode
import ly.img.android.serializer._3.type.WriteAsString

class PESDKFileOverlaySpriteOptions : PESDKFileOperation.Options {
  /** The editor's blend modes, written as the id of the editor's blend mode, [value]. */
  @WriteAsString
  enum class BlendMode(val value: EditorBlendMode) {
    NORMAL(EditorBlendMode.NORMAL),
    OVERLAY(EditorBlendMode.OVERLAY),
    HARD_LIGHT(EditorBlendMode.HARD_LIGHT),
    SOFT_LIGHT(EditorBlendMode.SOFT_LIGHT),
    MULTIPLY(EditorBlendMode.MULTIPLY),
    DARKEN(EditorBlendMode.DARKEN),
    LIGHTEN(EditorBlendMode.LIGHTEN),
    SCREEN(EditorBlendMode.SCREEN),
    COLOR_BURN(EditorBlendMode.COLOR_BURN);

    override fun toString(): String = value.id

    /**
     * forValue scans the nine entries in declaration order and returns the first whose editor id
     * equals the given one. For example, the id of EditorBlendMode.MULTIPLY gives MULTIPLY, while
     * an id that no entry has gives null, which the caller must handle.
     */
    companion object {
      /** The blend mode of the editor's blend mode id, or null when there is none. */
      @JvmStatic
      fun forValue(id: String): BlendMode? = values().firstOrNull { it.value.id == id }
    }
  }

  var identifier: String = ""
  /**
   * NORMAL until set; equality and hash use the enum entry itself, not its id.
   */
  var blendMode: BlendMode = BlendMode.NORMAL
  var intensity: Float = 0.5f

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileOverlaySpriteOptions

    if (identifier != other.identifier) return false
    if (blendMode != other.blendMode) return false
    if (intensity != other.intensity) return false

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + blendMode.hashCode()
    result = 31 * result + intensity.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileOverlaySpriteOptions(identifier='$identifier', blendMode=$blendMode, intensity=$intensity)"
  }
}
