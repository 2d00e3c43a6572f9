// Stands in for the host editor: makes an asset again from plain data, given by the editor's caller.
package ly.img.android.pesdk.backend.model.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface

/** A subclass needs a public constructor that takes [data], which AssetConfig.getResolver calls. */
abstract class AssetResolver(val data: Map<String, String>) {
  /** The name of the resolver class. */
  val resolverId: String
    get() = javaClass.name

  abstract fun createAsset(id: String, settings: SettingsHolderInterface): AbstractAsset?
}
