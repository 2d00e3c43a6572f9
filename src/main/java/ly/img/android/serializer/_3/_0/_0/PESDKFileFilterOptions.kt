/*
 * Names a filter by its identifier and gives its intensity, which starts at 1.0. Equal identifier
 * and intensity make two options equal, and the hash mixes the same fields in that order.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileFilterOptions : PESDKFileOperation.Options {
  var identifier: String = ""
  var intensity: Double = 1.0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileFilterOptions

    if (identifier != other.identifier) return false
    if (intensity != other.intensity) return false

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + intensity.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileFilterOptions(identifier='$identifier', intensity=$intensity)"
  }
}
