// Stands in for the host editor: the brush of a stroke.
package ly.img.android.pesdk.backend.brush.models

/** [radius] is relative to the image. */
class Brush(val radius: Double, val hardness: Float, val color: Int)
