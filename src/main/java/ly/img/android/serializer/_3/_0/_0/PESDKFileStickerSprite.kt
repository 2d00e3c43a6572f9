/*
 * Sprite of the file tagged "sticker", with its settings in an optional options object; equals and
 * hashCode use the tag and those options.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileStickerSprite : PESDKFileSprite() {
  /**
   * Required, so the tag is written even though it holds its default value.
   */
  @Required
  override var type: String = "sticker"
  var options: PESDKFileStickerSpriteOptions? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileStickerSprite

    if (type != other.type) return false
    if (options != other.options) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    result = 31 * result + (options?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileStickerSprite(type='$type', options=$options)"
  }
}
