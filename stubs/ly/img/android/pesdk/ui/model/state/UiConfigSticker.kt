// Stands in for the host editor: the sticker panel's settings.
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.utils.DataSourceArrayList

class UiConfigSticker : ImglyState() {
  /** The user's own stickers that the panel shows. */
  val personalStickerList: DataSourceArrayList<ImageStickerItem> = DataSourceArrayList()

  fun addToPersonalStickerList(item: ImageStickerItem) {
    personalStickerList.add(item)
  }
}
