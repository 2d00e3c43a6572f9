// Stands in for the host editor: the base of every settings and state model that a holder makes.
package ly.img.android.pesdk.backend.model.state.manager

import kotlin.reflect.KClass

abstract class ImglyState {
  /** The holder that made this model, or null for a model that was made on its own. */
  internal var holder: SettingsHolderInterface? = null
    private set

  internal fun bindTo(holder: SettingsHolderInterface) {
    this.holder = holder
    onBind()
  }

  /** Called once the holder has made this model. */
  protected open fun onBind() {}

  /** Called when the holder has put this model in the place of a reset one. */
  internal open fun onReset() {}

  fun <T : Any> getStateModel(clazz: KClass<T>): T =
    holder?.get(clazz) ?: throw IllegalStateException("${javaClass.simpleName} is not held by a settings list")

  /** Sends the event to the callbacks of a running editor; a plain settings list has none. */
  protected fun dispatchEvent(event: String) {
    (holder as? StateHandler)?.dispatchEvent(event)
  }
}
