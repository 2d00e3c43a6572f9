// Stands in for the host editor: what a text layer shows.
package ly.img.android.pesdk.backend.model.config

import android.graphics.Paint

class TextStickerConfig(
  val text: String,
  val align: Paint.Align,
  font: FontAsset?,
  val color: Int,
  val backgroundColor: Int
) {
  /** A font that is not known is the default font. */
  val font: FontAsset = font ?: FontAsset.DEFAULT
}
