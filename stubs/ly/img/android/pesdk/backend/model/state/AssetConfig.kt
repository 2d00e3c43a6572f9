// Stands in for the host editor: the assets (filters, fonts, stickers, ...) that the editor offers.
package ly.img.android.pesdk.backend.model.state

import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.AssetResolver
import ly.img.android.pesdk.backend.model.config.BlendModeAsset
import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class AssetConfig : ImglyState() {
  private val assets = ArrayList<AbstractAsset>()

  init {
    BlendMode.values().forEach { addAsset(BlendModeAsset(it)) }
  }

  /** Adds the asset, in the place of one of the same class and id. */
  fun addAsset(asset: AbstractAsset) {
    synchronized(assets) {
      assets.removeAll { it.javaClass == asset.javaClass && it.id == asset.id }
      assets.add(asset)
    }
  }

  /** The assets of that class, by id, in the order they were added. */
  fun <T : AbstractAsset> getAssetMap(clazz: KClass<T>): AssetMap<T> {
    val map = LinkedHashMap<String, T>()
    synchronized(assets) {
      assets.forEach { if (clazz.isInstance(it)) map[it.id] = clazz.java.cast(it) }
    }
    return AssetMap(map)
  }

  fun <T : AbstractAsset> getAssetById(clazz: KClass<T>, id: String): T? = getAssetMap(clazz)[id, null]

  /**
   * A resolver made from the data, where [resolverId] names a resolver class with a constructor that
   * takes that data; null when there is no such class.
   */
  fun getResolver(resolverId: String, data: Map<String, String>): AssetResolver? {
    return try {
      Class.forName(resolverId)
        .takeIf { AssetResolver::class.java.isAssignableFrom(it) }
        ?.getConstructor(Map::class.java)
        ?.newInstance(data) as AssetResolver?
    } catch (e: ReflectiveOperationException) {
      null
    }
  }

  class AssetMap<T : AbstractAsset>(private val assets: Map<String, T>) : Iterable<T> {
    /** The asset with that id; the file's version changes nothing here. */
    operator fun get(id: String?, version: SemVersion?): T? = assets[id]

    override fun iterator(): Iterator<T> = assets.values.iterator()
  }
}
