// Stands in for the host editor: the colour adjustments of the whole image.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class ColorAdjustmentSettings : ImglyState() {
  var gamma: Double = 1.0
  var whites: Double = 0.0
  var blacks: Double = 0.0
  var temperature: Double = 0.0
  var clarity: Double = 0.0
  var shadow: Double = 0.0
  var contrast: Double = 0.0
  var exposure: Double = 0.0
  var highlight: Double = 0.0
  var saturation: Double = 0.0
  var brightness: Double = 0.0
  var sharpness: Double = 0.0

  fun hasNonDefaults(): Boolean =
    gamma != 1.0 || listOf(whites, blacks, temperature, clarity, shadow, contrast, exposure, highlight, saturation, brightness, sharpness)
      .any { it != 0.0 }
}
