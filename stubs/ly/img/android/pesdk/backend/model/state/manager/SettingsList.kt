// Stands in for the host editor: the settings of one editing session.
package ly.img.android.pesdk.backend.model.state.manager

import java.util.EnumSet
import kotlin.reflect.KClass
import ly.img.android.Feature
import ly.img.android.IMGLYProduct

open class SettingsList @JvmOverloads constructor(
  private val features: Set<Feature> = EnumSet.allOf(Feature::class.java),
  override val product: IMGLYProduct = IMGLYProduct.PESDK
) : SettingsHolderInterface {

  private val models = HashMap<Class<*>, Any>()

  var saveUriPermissions: Boolean = false

  @Suppress("UNCHECKED_CAST")
  override operator fun <T : Any> get(clazz: KClass<T>): T = get(clazz.java) as T

  internal fun get(clazz: Class<*>): Any {
    var created: Any? = null
    val model = synchronized(models) {
      models.getOrPut(clazz) { clazz.getDeclaredConstructor().newInstance().also { created = it } }
    }
    (created as? ImglyState)?.bindTo(this)
    return model
  }

  override fun reset(clazz: Class<*>) {
    val model = clazz.getDeclaredConstructor().newInstance()
    synchronized(models) { models[clazz] = model }
    (model as? ImglyState)?.apply {
      bindTo(this@SettingsList)
      onReset()
    }
  }

  override fun hasFeature(feature: Feature): Boolean = features.contains(feature)
}
