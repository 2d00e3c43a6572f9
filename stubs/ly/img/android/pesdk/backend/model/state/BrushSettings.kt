// Stands in for the host editor: the brush strokes painted on the image, a layer.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.brush.models.Painting

class BrushSettings : AbsLayerSettings() {
  val painting: Painting = Painting()
}
