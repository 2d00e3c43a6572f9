// Stands in for the host editor: a layer-list entry that stands for a layer settings model of the holder.
package ly.img.android.pesdk.backend.model.state

import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface

open class AbsStaticLayerReferance(private val layerClass: KClass<out AbsLayerSettings>) : AbsLayerSettings() {
  /** The layer that this entry stands for. */
  fun getStatic(settingsList: SettingsHolderInterface): AbsLayerSettings = settingsList[layerClass]
}
