// Stands in for the host editor: a text design, the layout of a designed text.
package ly.img.android.pesdk.backend.text_design.layout

import ly.img.android.pesdk.backend.model.config.AbstractAsset

class TextDesign(id: String) : AbstractAsset(id)
