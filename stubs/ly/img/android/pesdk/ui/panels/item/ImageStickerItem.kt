// Stands in for the host editor: a sticker as the sticker panel lists it.
package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset

class ImageStickerItem private constructor(val asset: ImageStickerAsset) {
  companion object {
    @JvmStatic
    fun createFromAsset(asset: ImageStickerAsset): ImageStickerItem = ImageStickerItem(asset)
  }
}
