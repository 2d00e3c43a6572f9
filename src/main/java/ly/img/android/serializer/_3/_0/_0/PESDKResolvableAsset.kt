package ly.img.android.serializer._3._0._0

/**
 * An asset that the editor makes again with the resolver of [resolverId] from [data].
 */
class PESDKResolvableAsset {
  var identifier: String = ""
  var resolverId: String = ""
  /**
   * Kept as a list of pairs. dataAsMap is rebuilt on each read and keeps the later pair when a key
   * repeats.
   */
  var data: Array<PESDKResolvableAssetData> = arrayOf()

  /** The data as a key-to-value map; read-only, so it is not written. */
  val dataAsMap: Map<String, String>
    get() = data.associate { it.key to it.value }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKResolvableAsset

    if (identifier != other.identifier) return false
    if (resolverId != other.resolverId) return false
    // Pairs compare in order, so the same pairs in another order make the assets unequal.
    if (!data.contentEquals(other.data)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + resolverId.hashCode()
    result = 31 * result + data.contentHashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKResolvableAsset(identifier='$identifier', resolverId='$resolverId', data=${data.contentToString()})"
  }
}
