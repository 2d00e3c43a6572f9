package ly.img.android.serializer._3._0._0

/**
 * With the default start (0, 0) and end (1, 1), the crop spans the whole image.
 */
class PESDKFileTransformOptions : PESDKFileOperation.Options {
  /** The crop's top left corner, relative to the image. */
  var start: PESDKFileVector = PESDKFileVector(0.0, 0.0)
  /** The crop's bottom right corner, relative to the image. */
  var end: PESDKFileVector = PESDKFileVector(1.0, 1.0)
  /** The rotation in radians. */
  var rotation: Double? = null
  /** The fixed size of the crop in pixels, if it has one. */
  var dimensions: PESDKFileDimensions? = null
  /** The id of the crop aspect. */
  var identifier: String? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileTransformOptions

    if (start != other.start) return false
    if (end != other.end) return false
    // A null rotation is not equal to a rotation of 0.0.
    if (rotation != other.rotation) return false
    if (dimensions != other.dimensions) return false
    if (identifier != other.identifier) return false

    return true
  }

  /**
   * A null rotation hashes as 0, the same as 0.0, although the two are not equal.
   */
  override fun hashCode(): Int {
    var result = start.hashCode()
    result = 31 * result + end.hashCode()
    result = 31 * result + (rotation?.hashCode() ?: 0)
    result = 31 * result + (dimensions?.hashCode() ?: 0)
    result = 31 * result + (identifier?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileTransformOptions(start=$start, end=$end, rotation=$rotation, dimensions=$dimensions, " +
      "identifier=$identifier)"
  }
}
