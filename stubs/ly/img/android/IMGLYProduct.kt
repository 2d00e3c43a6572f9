// Stands in for the host editor: the editor product that a settings list belongs to.
package ly.img.android

enum class IMGLYProduct {
  PESDK,
  VESDK
}
