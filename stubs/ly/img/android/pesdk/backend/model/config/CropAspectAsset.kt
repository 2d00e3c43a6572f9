// Stands in for the host editor: a crop aspect, free or fixed to a size in pixels.
package ly.img.android.pesdk.backend.model.config

class CropAspectAsset @JvmOverloads constructor(
  id: String,
  val cropWidth: Int,
  val cropHeight: Int,
  val isHasFixedSize: Boolean = false
) : AbstractAsset(id) {
  /** Width / height, or -1 for a free crop. */
  val aspect: Float = if (cropWidth > 0 && cropHeight > 0) cropWidth.toFloat() / cropHeight else -1f

  companion object {
    @JvmField
    val FREE_CROP = CropAspectAsset("imgly_crop_free", 0, 0)
  }
}
