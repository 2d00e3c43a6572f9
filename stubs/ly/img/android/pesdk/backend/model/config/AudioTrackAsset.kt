// Stands in for the host editor: an audio track.
package ly.img.android.pesdk.backend.model.config

class AudioTrackAsset(id: String) : AbstractAsset(id)
