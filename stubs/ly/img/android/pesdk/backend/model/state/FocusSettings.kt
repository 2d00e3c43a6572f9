// Stands in for the host editor: the focus (blur) of the whole image.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class FocusSettings : ImglyState() {
  enum class MODE {
    NO_FOCUS,
    RADIAL,
    LINEAR,
    MIRRORED,
    GAUSSIAN
  }

  var focusMode: MODE = MODE.NO_FOCUS
  var intensity: Float = 0.5f

  /** Relative to the image. */
  var focusX: Double = 0.5
    private set
  var focusY: Double = 0.5
    private set

  /** In degrees. */
  var focusAngle: Float = 0f
    private set
  var focusInnerRadius: Double = 0.0
    private set
  var focusOuterRadius: Double = 0.0
    private set

  fun setFocusPosition(x: Double, y: Double, angle: Float, innerRadius: Double, outerRadius: Double) {
    focusX = x
    focusY = y
    focusAngle = angle
    focusInnerRadius = innerRadius
    focusOuterRadius = outerRadius
  }
}
