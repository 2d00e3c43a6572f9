// Stands in for the host editor: what is known of the loaded source.
package ly.img.android.pesdk.backend.model.state

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Size
import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class LoadState : ImglyState() {
  private var loadedSource: Uri? = null

  var sourceSize: Size = Size(0, 0)
    private set

  /** The source as an image, or null when it is a video. */
  var imageSource: ImageSource? = null
    private set

  /**
   * Measures the source of [LoadSettings] unless it is measured already: an image by its bounds, and a
   * source that no bitmap decoder reads as a video. Sends `LoadState.SOURCE_PRELOADED` for a new source.
   */
  @Synchronized
  fun loadSourceInfo() {
    val source = getStateModel(LoadSettings::class).source ?: return
    if (source == loadedSource) return

    val image = ImageSource(source)
    val imageSize = image.size
    imageSource = image.takeIf { imageSize != null }
    sourceSize = imageSize ?: measureVideo(source)
    loadedSource = source
    dispatchEvent("LoadState.SOURCE_PRELOADED")
  }

  private fun measureVideo(source: Uri): Size {
    val retriever = MediaMetadataRetriever()
    return try {
      retriever.setDataSource(IMGLY.getAppContext(), source)
      Size(
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0,
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
      )
    } catch (e: RuntimeException) {
      Size(0, 0)
    } finally {
      retriever.release()
    }
  }
}
