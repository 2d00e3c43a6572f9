/*
 * Pairs a sticker identifier with its optional raster data and compares by value: two assets are
 * equal only when both fields match and both objects are of exactly this class.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileStickerAsset {
  var identifier: String = ""
  var raster: PESDKFileAssetData? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileStickerAsset

    if (identifier != other.identifier) return false
    if (raster != other.raster) return false

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + (raster?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileStickerAsset(identifier='$identifier', raster=$raster)"
  }
}
