/*
 * Asset payload with a type string that defaults to image/png and an optional data string. equals
 * and hashCode use both fields.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor on the JVM.
 */
class PESDKFileAssetData(@Required var type: String = "image/png", var data: String? = null) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileAssetData

    if (type != other.type) return false
    if (data != other.data) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    result = 31 * result + (data?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileAssetData(type='$type', data=$data)"
  }
}
