// Stands in for the host editor: the layers laid over the image, in order.
package ly.img.android.pesdk.backend.model.state

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class LayerListSettings : ImglyState() {
  private val lock = ReentrantReadWriteLock()
  private val layers = ArrayList<AbsLayerSettings>()

  /** Read it between [acquireLayerReadLock] and [releaseLayerReadLock]. */
  val layerSettingsList: List<AbsLayerSettings>
    get() = layers

  /** Adds the layer on top, unless it is in the list already. */
  fun addLayer(layer: AbsLayerSettings) {
    lock.write {
      if (!layers.contains(layer)) layers.add(layer)
    }
  }

  fun acquireLayerReadLock() {
    lock.readLock().lock()
  }

  fun releaseLayerReadLock() {
    lock.readLock().unlock()
  }
}
