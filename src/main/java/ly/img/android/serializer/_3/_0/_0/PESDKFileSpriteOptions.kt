package ly.img.android.serializer._3._0._0

class PESDKFileSpriteOptions : PESDKFileOperation.Options {
  /** In the order they lie on the image, the lowest first. */
  var sprites: Array<PESDKFileSprite> = arrayOf()

  /** Adds the sprite on top; a null sprite is left out. */
  fun addSprite(sprite: PESDKFileSprite?) {
    // Builds a new array on every call, so an array read from sprites earlier keeps its old
    // contents.
    if (sprite != null) sprites += sprite
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileSpriteOptions

    // Compares element by element in order, so the same sprites stacked in another order are not
    // equal.
    if (!sprites.contentEquals(other.sprites)) return false

    return true
  }

  override fun hashCode(): Int {
    return sprites.contentHashCode()
  }

  override fun toString(): String {
    return "PESDKFileSpriteOptions(sprites=${sprites.contentToString()})"
  }
}
