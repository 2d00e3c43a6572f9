// Stands in for the host editor: the base of every asset, found by its id.
package ly.img.android.pesdk.backend.model.config

abstract class AbstractAsset(val id: String) {
  /** An asset that the editor's caller added for this session only. */
  var isTemporary: Boolean = false

  /** How a temporary asset is made again, or null. */
  var resolver: AssetResolver? = null
}
