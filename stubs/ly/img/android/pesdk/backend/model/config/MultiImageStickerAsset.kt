// Stands in for the host editor: an image sticker with variants, each an image sticker of its own.
package ly.img.android.pesdk.backend.model.config

class MultiImageStickerAsset(id: String, private val variants: List<ImageStickerAsset>) :
  ImageStickerAsset(id, variants.first().stickerSource, variants.first().optionMode) {

  init {
    variants.forEach { it.parentId = id }
  }

  val variantCount: Int
    get() = variants.size

  fun getVariantAsset(index: Int): ImageStickerAsset = variants[index]
}
