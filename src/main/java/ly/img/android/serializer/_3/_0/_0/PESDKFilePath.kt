/*
 * Holds one path: its points and the brush face that paints them. The points array is compared and
 * hashed element by element, so two paths with the same points in the same order and an equal
 * brush are equal.
 */
package ly.img.android.serializer._3._0._0

class PESDKFilePath {
  /** Relative to the crop. */
  var points: Array<PESDKFileVector> = arrayOf()
  var brush: PESDKFileBrushFace = PESDKFileBrushFace()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFilePath

    if (!points.contentEquals(other.points)) return false
    if (brush != other.brush) return false

    return true
  }

  override fun hashCode(): Int {
    var result = points.contentHashCode()
    result = 31 * result + brush.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFilePath(points=${points.contentToString()}, brush=$brush)"
  }
}
