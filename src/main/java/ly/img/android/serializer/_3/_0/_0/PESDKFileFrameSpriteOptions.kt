/*
 * Names a frame by its identifier and may give its size and alpha. Both stay null until set, and
 * two options match only when each field matches, with null matching only null.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileFrameSpriteOptions : PESDKFileOperation.Options {
  var identifier: String = ""
  var size: Float? = null
  var alpha: Float? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileFrameSpriteOptions

    if (identifier != other.identifier) return false
    if (size != other.size) return false
    if (alpha != other.alpha) return false

    return true
  }

  /**
   * A null size or alpha adds 0 to the hash, as in 31 * result + 0.
   */
  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + (size?.hashCode() ?: 0)
    result = 31 * result + (alpha?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileFrameSpriteOptions(identifier='$identifier', size=$size, alpha=$alpha)"
  }
}
