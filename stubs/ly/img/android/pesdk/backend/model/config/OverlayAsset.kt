// Stands in for the host editor: an overlay image.
package ly.img.android.pesdk.backend.model.config

class OverlayAsset(id: String) : AbstractAsset(id) {
  companion object {
    /** No overlay. */
    @JvmField
    val NONE_BACKDROP = OverlayAsset("imgly_overlay_none")
  }
}
