// Stands in for the host editor: what holds the settings of one editing session.
package ly.img.android.pesdk.backend.model.state.manager

import kotlin.reflect.KClass
import ly.img.android.Feature
import ly.img.android.IMGLYProduct

interface SettingsHolderInterface {
  val product: IMGLYProduct

  /** The one model of this class, made on first use and kept. */
  operator fun <T : Any> get(clazz: KClass<T>): T

  /** Puts a fresh model in the place of the one of this class. */
  fun reset(clazz: Class<*>)

  fun hasFeature(feature: Feature): Boolean
}
