package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.FileMapper

/**
 * A sprite of the sprite operation, told apart by its type.
 */
abstract class PESDKFileSprite {
  abstract var type: String

  companion object {
    /**
     * Reads the map with the reader of the sprite class that its type names; an unknown type reads
     * as null.
     */
    @JvmStatic
    fun fromValue(value: Map<String, *>): PESDKFileSprite? {
      // A missing or non-string type reads as null, like an unknown name. Each name must equal its
      // class's type default.
      val spriteClass = when (value["type"]) {
        "text" -> PESDKFileTextSprite::class.java
        "textDesign" -> PESDKFileTextDesignSprite::class.java
        "sticker" -> PESDKFileStickerSprite::class.java
        "frame" -> PESDKFileFrameSprite::class.java
        "overlay" -> PESDKFileOverlaySprite::class.java
        "brush" -> PESDKFileBrushSprite::class.java
        else -> return null
      }
      return FileMapper.getReader(spriteClass).readObjectMap(value)
    }
  }
}
