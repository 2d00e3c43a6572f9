// Stands in for the host editor: a blend mode, found by the blend mode's id.
package ly.img.android.pesdk.backend.model.config

import ly.img.android.pesdk.backend.model.constant.BlendMode

class BlendModeAsset(val blendMode: BlendMode) : AbstractAsset(blendMode.id)
