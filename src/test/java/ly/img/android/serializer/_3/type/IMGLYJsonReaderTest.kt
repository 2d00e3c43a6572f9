/*
 * Tests IMGLYJsonReader.readJson for three things: how JSON values map to Kotlin types, when image
 * data is kept, and that each malformed input throws IOException.
 */
package ly.img.android.serializer._3.type

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IMGLYJsonReaderTest {

  @Test
  fun readsPlainValuesAndLeavesOutTheImageUnlessAsked() {
    val json = """{"image": {"width": 2, "data": "AAAA"}, "list": [1, 2.5, "a", true, null, {}]}"""

    // Whole numbers come back as Long, decimals as Double and arrays as ArrayList; with false,
    // image keeps width but loses its data entry.
    assertEquals(
      mapOf("image" to mapOf("width" to 2L), "list" to arrayListOf(1L, 2.5, "a", true, null, mapOf<String, Any>())),
      IMGLYJsonReader.readJson(json, false))
    assertEquals(mapOf("width" to 2L, "data" to "AAAA"), IMGLYJsonReader.readJson(json, true)["image"])
  }

  @Test
  fun malformedJsonIsAnIOException() {
    // An unclosed object, a top-level array, trailing content, a bad literal and empty input must
    // each throw IOException.
    listOf("""{"version": "3.10.0"""", """["version"]""", """{"a": 1} {"b": 2}""", """{"a": tru}""", "").forEach {
      try {
        IMGLYJsonReader.readJson(it, false)
        fail("read: $it")
      } catch (e: IOException) {
      }
    }
  }
}
