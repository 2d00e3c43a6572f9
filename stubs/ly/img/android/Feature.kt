// Stands in for the host editor: the features a settings list can have.
package ly.img.android

enum class Feature {
  ALLOW_CUSTOM_ASSET,
  FOCUS,
  TEXT,
  TEXT_DESIGN,
  STICKER,
  BRUSH,
  FRAME,
  OVERLAY
}
