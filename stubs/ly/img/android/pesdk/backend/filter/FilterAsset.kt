// Stands in for the host editor: a filter.
package ly.img.android.pesdk.backend.filter

import ly.img.android.pesdk.backend.model.config.AbstractAsset

class FilterAsset(id: String) : AbstractAsset(id)
