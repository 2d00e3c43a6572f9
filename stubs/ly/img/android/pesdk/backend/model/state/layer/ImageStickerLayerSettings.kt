// Stands in for the host editor: an image sticker layer.
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset

class ImageStickerLayerSettings(private val asset: ImageStickerAsset) : SpriteLayerSettings() {
  enum class TintMode(val id: String) {
    NONE("none"),
    SOLID("solid"),
    COLORIZED("colorized")
  }

  /** The selected variant of a multi-image sticker. */
  var variant: Int = 0

  /** The sticker shown: the selected variant of a multi-image sticker, else the sticker itself. */
  val stickerConfig: ImageStickerAsset
    get() = (asset as? MultiImageStickerAsset)?.getVariantAsset(variant) ?: asset

  /** The larger side is the size; both are relative to the image. */
  var relativeWidth: Double = 0.0
    private set
  var relativeHeight: Double = 0.0
    private set

  var contrast: Float = 0f
  var brightness: Float = 0f
  var saturation: Float = 0f
  var removeBackground: Boolean = false
  var opacity: Float = 1f

  var tintMode: TintMode = TintMode.NONE
    private set
  var tintColor: Int = Color.TRANSPARENT
    private set
  var inkColor: Int = Color.TRANSPARENT
    private set

  /** Tints the sticker with a solid colour. */
  var stickerSolidColor: Int
    get() = tintColor
    set(value) {
      tintColor = value
      tintMode = TintMode.SOLID
    }

  /** Colourises the sticker. */
  var stickerColorizeColor: Int
    get() = inkColor
    set(value) {
      inkColor = value
      tintMode = TintMode.COLORIZED
    }

  /** [size] is the larger side; the other follows the sticker image's aspect. */
  fun setPosition(x: Double, y: Double, rotation: Float, size: Double) {
    setCenter(x, y, rotation)
    val aspect = stickerConfig.stickerSource.size?.let { it.width.toDouble() / it.height } ?: 1.0
    relativeWidth = if (aspect >= 1) size else size * aspect
    relativeHeight = if (aspect >= 1) size / aspect else size
  }
}
