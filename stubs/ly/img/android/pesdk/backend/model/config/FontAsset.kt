// Stands in for the host editor: a font.
package ly.img.android.pesdk.backend.model.config

class FontAsset(id: String) : AbstractAsset(id) {
  companion object {
    /** The font of a text whose font is not known. */
    @JvmField
    val DEFAULT = FontAsset("imgly_font_default")
  }
}
