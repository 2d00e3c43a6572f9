// Stands in for the host editor: an image sticker.
package ly.img.android.pesdk.backend.model.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.UriHelper

open class ImageStickerAsset @JvmOverloads constructor(
  id: String,
  val stickerSource: ImageSource,
  val optionMode: OPTION_MODE = OPTION_MODE.SOLID_STICKER
) : AbstractAsset(id) {

  /** How a sticker takes a colour: not at all, as a solid tint, or colourised. */
  enum class OPTION_MODE {
    NO_OPTIONS,
    SOLID_STICKER,
    COLORIZED_STICKER
  }

  /** The id of the multi-image sticker that this sticker is a variant of. */
  var parentId: String? = null

  companion object {
    /** A temporary sticker whose image is the base64 data. */
    @JvmStatic
    fun createTemporaryStickerAsset(id: String, base64Data: String?): ImageStickerAsset =
      ImageStickerAsset(id, ImageSource(UriHelper.createFromBase64String(base64Data ?: ""))).apply {
        isTemporary = true
      }

    /** A copy of the sticker, and of each of its variants, whose image source carries the metadata. */
    @JvmStatic
    fun createWithMetadata(asset: ImageStickerAsset, metadata: Map<String, String>): ImageStickerAsset {
      val copy = if (asset is MultiImageStickerAsset) {
        MultiImageStickerAsset(asset.id, List(asset.variantCount) { createWithMetadata(asset.getVariantAsset(it), metadata) })
      } else {
        ImageStickerAsset(asset.id, ImageSource(asset.stickerSource.uri, metadata), asset.optionMode).also {
          it.parentId = asset.parentId
        }
      }
      return copy.also {
        it.isTemporary = asset.isTemporary
        it.resolver = asset.resolver
      }
    }
  }
}
