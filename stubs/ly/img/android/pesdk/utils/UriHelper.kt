// Stands in for the host editor: Uris for data that the editor holds.
package ly.img.android.pesdk.utils

import android.net.Uri
import android.util.Base64
import java.io.File
import ly.img.android.IMGLY

object UriHelper {
  /** A Uri of a file in the app's cache folder that holds the decoded bytes. */
  @JvmStatic
  fun createFromBase64String(data: String): Uri {
    val file = File.createTempFile("imgly_", ".data", IMGLY.getAppContext().cacheDir)
    file.writeBytes(Base64.decode(data, Base64.DEFAULT))
    return Uri.fromFile(file)
  }
}
