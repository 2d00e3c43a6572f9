/*
 * Holds the blur radius of the gaussian focus, 0.0 until set. Equality and hash rest on this
 * single field alone, so the hash is just the radius's hash.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileGaussianFocusOptions : PESDKFileOperation.Options {
  var blurRadius: Double = 0.0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileGaussianFocusOptions

    if (blurRadius != other.blurRadius) return false

    return true
  }

  override fun hashCode(): Int {
    return blurRadius.hashCode()
  }

  override fun toString(): String {
    return "PESDKFileGaussianFocusOptions(blurRadius=$blurRadius)"
  }
}
