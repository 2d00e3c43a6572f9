package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.IMGLYJsonDate
import ly.img.android.serializer._3.type.WriteAsString

class PESDKFileMeta {
  /** The platform whose editor wrote the file. */
  @WriteAsString
  enum class Platform {
    IOS,
    MACOS,
    WEB,
    ANDROID;

    /** Written lower-case, as "ios", "macos", "web" or "android". */
    override fun toString(): String = name.lowercase()
  }

  /**
   * All three fields are nullable. Two metas with all nulls are equal, and each null counts as 0
   * in the hash.
   */
  var platform: Platform? = null
  /** The version of the editor that wrote the file. */
  var version: String? = null
  var createdAt: IMGLYJsonDate? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileMeta

    if (platform != other.platform) return false
    if (version != other.version) return false
    if (createdAt != other.createdAt) return false

    return true
  }

  override fun hashCode(): Int {
    // An enum's hash is its identity hash. It can differ between runs, so this hash is not fit for
    // storing.
    var result = platform?.hashCode() ?: 0
    result = 31 * result + (version?.hashCode() ?: 0)
    result = 31 * result + (createdAt?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileMeta(platform=$platform, version=$version, createdAt=$createdAt)"
  }
}
