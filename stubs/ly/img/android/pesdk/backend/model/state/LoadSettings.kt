// Stands in for the host editor: which image or video the editor edits.
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class LoadSettings : ImglyState() {
  /** Setting a new source in a running editor loads it at once. */
  var source: Uri? = null
    set(value) {
      if (field == value) return
      field = value
      if (holder is StateHandler) getStateModel(LoadState::class).loadSourceInfo()
    }
}
