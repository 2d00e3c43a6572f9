// Stands in for the host editor: the filter of the whole image.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class FilterSettings : ImglyState() {
  var filter: FilterAsset = FilterAsset("imgly_filter_none")
  var intensity: Double = 1.0
}
