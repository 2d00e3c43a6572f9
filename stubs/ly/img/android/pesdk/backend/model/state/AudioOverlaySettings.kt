// Stands in for the host editor: the audio track laid over a video.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class AudioOverlaySettings : ImglyState() {
  var audioOverlay: AudioTrackAsset? = null
  var startInNanoseconds: Long = 0
  var audioLevel: Double = 0.5
}
