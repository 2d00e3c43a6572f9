// Stands in for the host editor: whether the background of the image is removed.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class BackgroundRemovalSettings : ImglyState() {
  var removeBackground: Boolean = false
}
