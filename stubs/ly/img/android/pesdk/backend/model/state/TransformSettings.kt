// Stands in for the host editor: crop, orientation and flip of the source.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class TransformSettings : ImglyState() {
  var isHorizontalFlipped: Boolean = false

  /** The orientation in degrees, a multiple of 90. */
  var orientationRotation: Int = 0

  /** The free rotation in degrees, on top of the orientation. */
  var orientationOffsetRotation: Double = 0.0

  /** The whole rotation in degrees. */
  val rotation: Float
    get() = (orientationRotation + orientationOffsetRotation).toFloat()

  /** The crop, relative to the source; setting it sends `TransformSettings.CROP_RECT`. */
  var relativeCropRect: RelativeRectFast = RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0)
    set(value) {
      field = value
      dispatchEvent(CROP_RECT)
    }

  var aspectConfig: CropAspectAsset = CropAspectAsset.FREE_CROP

  /** The crop aspect, the same value as [aspectConfig]. */
  var aspect: CropAspectAsset
    get() = aspectConfig
    set(value) {
      aspectConfig = value
    }

  /** The crop relative to a source of the size of [limits]. */
  fun getRelativeCropRectInLimits(limits: MultiRect): RelativeRectFast = relativeCropRect.let {
    RelativeRectFast(it.left(), it.top(), it.right(), it.bottom(), limits.calculateAspect())
  }

  /** A reset crop is the whole source again. */
  override fun onReset() {
    dispatchEvent(CROP_RECT)
  }

  private companion object {
    const val CROP_RECT = "TransformSettings.CROP_RECT"
  }
}
