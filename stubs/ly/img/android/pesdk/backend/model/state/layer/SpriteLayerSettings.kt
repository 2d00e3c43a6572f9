// Stands in for the host editor: the base of the layers placed on the image (texts, text designs, stickers).
package ly.img.android.pesdk.backend.model.state.layer

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

abstract class SpriteLayerSettings : AbsLayerSettings() {
  /** The centre, relative to the image. */
  var spriteX: Double = 0.5
    protected set
  var spriteY: Double = 0.5
    protected set

  /** In degrees. */
  var stickerRotation: Float = 0f
    protected set

  var isHorizontalFlipped: Boolean = false
    private set

  var startTimeInNano: Long = 0

  /** -1 for no end. */
  var endTimeInNano: Long = -1

  protected fun setCenter(x: Double, y: Double, rotation: Float) {
    spriteX = x
    spriteY = y
    stickerRotation = rotation
  }

  fun flipHorizontal() {
    isHorizontalFlipped = !isHorizontalFlipped
  }

  /** A vertical flip is a horizontal flip turned by 180 degrees. */
  fun flipVertical() {
    flipHorizontal()
    stickerRotation = (stickerRotation + 180f) % 360f
  }
}
