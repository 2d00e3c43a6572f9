// Stands in for the host editor: the base of every layer of the layer list.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

abstract class AbsLayerSettings : ImglyState()
