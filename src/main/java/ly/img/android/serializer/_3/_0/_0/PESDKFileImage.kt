/*
 * Describes the image of the file: its width and height, its type and, when embedded, its data.
 * All four fields take part in equality and hash, with a null data hashing as 0.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileImage {
  var width: Int = 0
  var height: Int = 0
  /** The mime type, or "video". */
  var type: String = ""
  /** The embedded image, base64. */
  var data: String? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileImage

    if (width != other.width) return false
    if (height != other.height) return false
    if (type != other.type) return false
    if (data != other.data) return false

    return true
  }

  override fun hashCode(): Int {
    var result = width.hashCode()
    result = 31 * result + height.hashCode()
    result = 31 * result + type.hashCode()
    result = 31 * result + (data?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    // Prints data in full, so the text grows with the size of the embedded image.
    return "PESDKFileImage(width=$width, height=$height, type='$type', data=$data)"
  }
}
