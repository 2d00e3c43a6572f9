// Stands in for the host editor: the undo history, as the settings recorded for each entry.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class HistoryState : ImglyState() {
  /** The settings models recorded for each history entry, by its index. */
  val entries: MutableMap<Int, MutableMap<Class<*>, Any>> = HashMap()

  /** A new source starts a new history. */
  fun onSourceInfoChanged() {
    entries.clear()
  }

  /** Records the current models of these classes in the entry at [index], where it has none of them yet. */
  fun updateMissingStates(index: Int, vararg settingsClasses: Class<*>) {
    val entry = entries.getOrPut(index) { HashMap() }
    settingsClasses.forEach { clazz ->
      if (!entry.containsKey(clazz)) entry[clazz] = getStateModel(clazz.kotlin)
    }
  }
}
