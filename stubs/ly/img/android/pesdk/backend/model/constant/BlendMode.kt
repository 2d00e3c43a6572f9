// Stands in for the host editor: how an overlay is blended over the image.
package ly.img.android.pesdk.backend.model.constant

enum class BlendMode(val id: String) {
  NORMAL("normal"),
  OVERLAY("overlay"),
  HARD_LIGHT("hardlight"),
  SOFT_LIGHT("softlight"),
  MULTIPLY("multiply"),
  DARKEN("darken"),
  LIGHTEN("lighten"),
  SCREEN("screen"),
  COLOR_BURN("colorburn"),
  /** A mode of the editor that the file format has no value for. */
  LINEAR_BURN("linearburn")
}
