package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.FileMapper

/**
 * The focus of the focus operation, told apart by its type.
 */
abstract class PESDKFileFocusOptions : PESDKFileOperation.Options {
  abstract var type: String

  companion object {
    /**
     * Reads the map with the reader of the focus class that its type names; an unknown type reads
     * as null.
     */
    @JvmStatic
    fun fromValue(value: Map<String, *>): PESDKFileFocusOptions? {
      // A missing or non-string type falls to else, like an unknown name, and gives null rather
      // than failing.
      val focusClass = when (value["type"]) {
        "radial" -> PESDKFileRadialFocus::class.java
        "linear" -> PESDKFileLinearFocus::class.java
        "mirrored" -> PESDKFileMirroredFocus::class.java
        "gaussian" -> PESDKFileGaussianFocus::class.java
        else -> return null
      }
      // The type only picks the class. The reader of that class reads the whole map.
      return FileMapper.getReader(focusClass).readObjectMap(value)
    }
  }
}
