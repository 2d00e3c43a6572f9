// Stands in for the host editor: the trimmed part of a video.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class TrimSettings : ImglyState() {
  var startTimeInNanoseconds: Long = 0

  /** -1 for no end. */
  var endTimeInNanoseconds: Long = -1

  fun hasNonDefaults(): Boolean = startTimeInNanoseconds != 0L || endTimeInNanoseconds != -1L
}
