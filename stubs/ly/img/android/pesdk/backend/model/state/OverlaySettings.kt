// Stands in for the host editor: the overlay image blended over the image, a layer.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode

class OverlaySettings : AbsLayerSettings() {
  var intensity: Float = 0.5f
  var blendMode: BlendMode = BlendMode.NORMAL
  var overlayAsset: OverlayAsset = OverlayAsset.NONE_BACKDROP
}
