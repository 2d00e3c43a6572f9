/*
 * Holds the brush paths of a brush sprite. Equality and hash compare the array element by element
 * through contentEquals and contentHashCode, so two empty arrays are equal.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileBrushOptions : PESDKFileOperation.Options {
  var paths: Array<PESDKFilePath> = arrayOf()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileBrushOptions

    if (!paths.contentEquals(other.paths)) return false

    return true
  }

  override fun hashCode(): Int {
    return paths.contentHashCode()
  }

  override fun toString(): String {
    return "PESDKFileBrushOptions(paths=${paths.contentToString()})"
  }
}
