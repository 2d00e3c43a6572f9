// Stands in for the host editor: a frame.
package ly.img.android.pesdk.backend.model.config

class FrameAsset @JvmOverloads constructor(id: String, val isNonFrame: Boolean = false) : AbstractAsset(id)
