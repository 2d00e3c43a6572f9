/*
 * Models the overlay sprite, with type "overlay" and optional options. A sprite with null options
 * equals another with null options and the same type, and the null hashes as 0.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileOverlaySprite : PESDKFileSprite() {
  @Required
  override var type: String = "overlay"
  var options: PESDKFileOverlaySpriteOptions? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileOverlaySprite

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
    return "PESDKFileOverlaySprite(type='$type', options=$options)"
  }
}
