// Stands in for the host editor: an image behind a Uri, measured with BitmapFactory.
package ly.img.android.pesdk.backend.decoder

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Size
import ly.img.android.IMGLY

class ImageSource @JvmOverloads constructor(val uri: Uri, val metadata: Map<String, String>? = null) {
  class ImageFileFormat(val mimeType: String)

  /** The bounds and mime type of the image; a width of -1 when no bitmap decoder reads it. */
  private val bounds: BitmapFactory.Options by lazy {
    BitmapFactory.Options().also { options ->
      options.inJustDecodeBounds = true
      IMGLY.getAppContext().contentResolver.openInputStream(uri)?.use {
        BitmapFactory.decodeStream(it, null, options)
      }
    }
  }

  /** The size of the image, or null when no bitmap decoder reads it. */
  internal val size: Size?
    get() = bounds.takeIf { it.outWidth > 0 && it.outHeight > 0 }?.let { Size(it.outWidth, it.outHeight) }

  val imageFormat: ImageFileFormat
    get() = ImageFileFormat(bounds.outMimeType ?: "")

  /** The bytes of the image, base64. */
  val asBase64: String
    get() = IMGLY.getAppContext().contentResolver.openInputStream(uri)!!.use {
      Base64.encodeToString(it.readBytes(), Base64.NO_WRAP)
    }
}
