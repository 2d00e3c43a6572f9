/*
 * One key and value of a resolvable asset's data; PESDKResolvableAsset.dataAsMap turns a list of
 * them into a map, and if a key repeats, the last entry wins.
 */
package ly.img.android.serializer._3._0._0

class PESDKResolvableAssetData {
  var key: String = ""
  var value: String = ""

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKResolvableAssetData

    if (key != other.key) return false
    if (value != other.value) return false

    return true
  }

  override fun hashCode(): Int {
    var result = key.hashCode()
    result = 31 * result + value.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKResolvableAssetData(key='$key', value='$value')"
  }
}
