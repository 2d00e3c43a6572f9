// Stands in for the host editor: the preview, which renders no pixels but sends an event per frame.
package ly.img.android.pesdk.backend.model.state

import android.os.Handler
import android.os.Looper
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class EditorShowState : ImglyState() {
  private val mainHandler = Handler(Looper.getMainLooper())

  private val renderFrame = Runnable { dispatchEvent("EditorShowState.PREVIEW_RENDERED") }

  private val frameLoop = object : Runnable {
    override fun run() {
      renderFrame.run()
      mainHandler.postDelayed(this, FRAME_MILLIS)
    }
  }

  /** A running editor renders a frame on the main thread every [FRAME_MILLIS]. */
  override fun onBind() {
    if (holder is StateHandler) mainHandler.postDelayed(frameLoop, FRAME_MILLIS)
  }

  /** Nothing is shown here, so a block holds nothing back; unblocking shows the current state at once. */
  fun blockDisplayUpdates(block: Boolean) {
    if (!block) callPreviewDirty()
  }

  /** Renders the next frame at once. */
  fun callPreviewDirty() {
    mainHandler.post(renderFrame)
  }

  companion object {
    private const val FRAME_MILLIS = 16L
  }
}
