/*
 * Groups optional sticker and resolvable asset arrays and compares them by element content, not by
 * array identity.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAssets {
  /** see [PESDKFileStickerAsset] */
  var stickers: Array<PESDKFileStickerAsset>? = null
  var resolvables: Array<PESDKResolvableAsset>? = null
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileAssets

    // The explicit null branches for stickers and the nullable infix contentEquals for resolvables
    // give the same rule: equal when both are null or both hold equal elements in order.
    if (stickers != null) {
      if (other.stickers == null) return false
      if (!stickers!!.contentEquals(other.stickers!!)) return false
    } else if (other.stickers != null) return false
    if (!(resolvables contentEquals other.resolvables)) return false

    return true
  }

  override fun hashCode(): Int {
    // For example, with stickers null the hash is just the resolvables' content hash, and with
    // both null it is 0.
    return 31 * (stickers?.contentHashCode() ?: 0) + (resolvables?.contentHashCode() ?: 0)
  }

  override fun toString(): String {
    return "PESDKFileAssets(stickerAssets=${stickers?.contentToString()}, resolvables=${resolvables?.contentToString()})"
  }
}
