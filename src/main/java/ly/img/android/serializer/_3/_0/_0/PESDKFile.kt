/*
 * Holds the parsed root of a saved editor file: a version, optional meta, image and asset library,
 * and an array of operations. The KClass overload of getOperation forwards to the Class overload.
 * That overload scans the operations in order and returns the first entry whose class is the
 * requested type or a subtype. equals, hashCode and toString compare operations by content, so two
 * files are equal only when their operations are equal and in the same order.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.IMGLYJsonSemVersion
import ly.img.android.serializer._3.type.Required
import kotlin.reflect.KClass

class PESDKFile {
  lateinit var version: IMGLYJsonSemVersion
  var meta: PESDKFileMeta? = null

  @Required
  var image: PESDKFileImage? = null
  var assetLibrary: PESDKFileAssetLibrary? = null
  /**
   * Like version, this is lateinit, so getOperation, equals, hashCode and toString throw
   * UninitializedPropertyAccessException if it was never assigned.
   */
  lateinit var operations: Array<PESDKFileOperation>


  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOperation(operationClass: KClass<T>): T? {
    return getOperation(operationClass = operationClass.java)
  }

  @Suppress("UNCHECKED_CAST", "SENSELESS_COMPARISON")
  fun <T> getOperation(operationClass: Class<T>): T? {
    var operation: T? = null

    // Entries may be null after deserialization, so skip them; the first match wins.
    for (operationItem in operations) {
      // isAssignableFrom accepts subclasses, so asking for PESDKFileOperation itself returns the
      // first non-null entry.
      if (operationItem != null && operationClass.isAssignableFrom(operationItem.javaClass)) {
        operation = operationItem as T?
        break
      }
    }

    return operation
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as PESDKFile

    if (version != other.version) return false
    if (meta != other.meta) return false
    if (image != other.image) return false
    if (assetLibrary != other.assetLibrary) return false
    if (!operations.contentEquals(other.operations)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = version.hashCode()
    result = 31 * result + (meta?.hashCode() ?: 0)
    result = 31 * result + (image?.hashCode() ?: 0)
    result = 31 * result + (assetLibrary?.hashCode() ?: 0)
    result = 31 * result + operations.contentHashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFile(version=$version, meta=$meta, image=$image, assetLibrary=$assetLibrary, operations=${operations.contentToString()})"
  }
}
