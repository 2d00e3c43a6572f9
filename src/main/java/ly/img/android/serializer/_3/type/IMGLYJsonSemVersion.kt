package ly.img.android.serializer._3.type

import ly.img.android.pesdk.backend.model.config.SemVersion

/**
 * The version of a file, read from and written as a string such as "3.10.0".
 */
@WriteAsString
class IMGLYJsonSemVersion(major: Int = 0, minor: Int = 0, patch: Int = 0) : SemVersion(major, minor, patch) {
  companion object {
    /** Missing parts are 0, so "3.5" reads as 3.5.0. */
    @JvmStatic
    fun parse(value: String): IMGLYJsonSemVersion {
      val parts = value.trim().split(".").map { it.toInt() }
      return IMGLYJsonSemVersion(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
    }
  }
}
