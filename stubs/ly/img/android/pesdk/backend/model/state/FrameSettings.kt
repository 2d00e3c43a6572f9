// Stands in for the host editor: the frame around the image, a layer.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.FrameAsset

class FrameSettings : AbsLayerSettings() {
  var frameConfig: FrameAsset = FrameAsset("imgly_frame_none", isNonFrame = true)
  var frameScale: Float = 1f
  var frameOpacity: Float = 1f
}
