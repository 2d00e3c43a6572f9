/*
 * Holds the audio clips of the audio operation together with the volume balance, which starts at
 * 0.5.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAudioOptions : PESDKFileOperation.Options {
  var clips: Array<PESDKFileAudioClip> = arrayOf()
  var volumeBalance: Double = 0.5

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFileAudioOptions

    // Arrays compare by identity under !=, so contentEquals compares the clips one by one, in
    // order; contentHashCode below keeps the hash in line with that.
    if (!clips.contentEquals(other.clips)) return false
    if (volumeBalance != other.volumeBalance) return false

    return true
  }

  override fun hashCode(): Int {
    var result = clips.contentHashCode()
    result = 31 * result + volumeBalance.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileAudioOptions(clips=${clips.contentToString()}, volumeBalance=$volumeBalance)"
  }
}
