// Stands in for the host editor: the settings of a running editor, which sends events to callbacks.
package ly.img.android.pesdk.backend.model.state.manager

import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.utils.ThreadUtils

class StateHandler @JvmOverloads constructor(
  features: Set<Feature> = EnumSet.allOf(Feature::class.java),
  product: IMGLYProduct = IMGLYProduct.PESDK
) : SettingsList(features, product) {

  private class Registration(val callback: (String, Boolean) -> Unit, val eventNames: Set<String>)

  private val registrations = CopyOnWriteArrayList<Registration>()

  fun registerEventCallback(callback: (String, Boolean) -> Unit, vararg eventNames: String) {
    registrations.add(Registration(callback, eventNames.toSet()))
  }

  fun unregisterEventCallback(callback: (String, Boolean) -> Unit) {
    registrations.removeAll { it.callback == callback }
  }

  /** Calls each callback registered for the event with its name and whether this is the main thread. */
  internal fun dispatchEvent(event: String) {
    val isMainThread = ThreadUtils.thisIsUiThread()
    registrations.forEach {
      if (event in it.eventNames) it.callback(event, isMainThread)
    }
  }

  companion object {
    /** Makes a layer settings model of that class for that config, or null if the class takes no such config. */
    @JvmStatic
    fun <T : AbsLayerSettings> createLayerSettingsModel(product: IMGLYProduct, clazz: Class<T>, config: Any): T? {
      return clazz.constructors
        .firstOrNull { it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(config) }
        ?.newInstance(config)
        ?.let { clazz.cast(it) }
    }
  }
}
