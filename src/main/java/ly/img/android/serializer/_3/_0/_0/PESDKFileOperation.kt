package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.FileMapper

/**
 * An operation of the file, told apart by its type.
 */
abstract class PESDKFileOperation {
  /**
   * Each subclass fixes its own value, which must match its key in fromValue.
   */
  abstract var type: String

  /** The options of an operation. */
  interface Options

  companion object {
    /**
     * Reads the map with the reader of the operation class that its type names; an unknown type
     * reads as null.
     */
    @JvmStatic
    fun fromValue(value: Map<String, *>): PESDKFileOperation? {
      // Keys must equal each class's type default exactly, case included. A missing, misspelt or
      // non-string type reads as null.
      val operationClass = when (value["type"]) {
        "transform" -> PESDKFileTransformOperation::class.java
        "orientation" -> PESDKFileOrientationOperation::class.java
        "filter" -> PESDKFileFilterOperation::class.java
        "adjustments" -> PESDKFileAdjustmentsOperation::class.java
        "focus" -> PESDKFileFocusOperation::class.java
        "sprite" -> PESDKFileSpriteOperation::class.java
        "audio" -> PESDKFileAudioOperation::class.java
        "trim" -> PESDKFileTrimOperation::class.java
        "backgroundRemoval" -> PESDKFileBackgroundRemovalOperation::class.java
        else -> return null
      }
      return FileMapper.getReader(operationClass).readObjectMap(value)
    }
  }
}
