// Stands in for the host editor: a text design layer.
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

class TextDesignLayerSettings(val stickerConfig: TextDesign) : SpriteLayerSettings() {
  /** Relative to the image. */
  var relativeWidth: Double = 0.5
    private set

  var inverted: Boolean = false
  val isInverted: Boolean
    get() = inverted

  var text: String = ""
  var seed: Long = 0
  var color: Int = Color.WHITE
  var paddingRelativeToImageSmallerSide: Double = 0.0

  fun setPosition(x: Double, y: Double, rotation: Float, width: Double) {
    setCenter(x, y, rotation)
    relativeWidth = width
  }
}
