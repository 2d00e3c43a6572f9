// Stands in for the host editor: a text layer.
package ly.img.android.pesdk.backend.model.state.layer

import ly.img.android.pesdk.backend.model.config.TextStickerConfig

class TextLayerSettings(val stickerConfig: TextStickerConfig) : SpriteLayerSettings() {
  /** Relative to the image. */
  var stickerTextSize: Double = 0.05
    private set
  var stickerWidth: Double = 0.5
    private set

  fun setPosition(x: Double, y: Double, rotation: Float, textSize: Double, width: Double) {
    setCenter(x, y, rotation)
    stickerTextSize = textSize
    stickerWidth = width
  }
}
