/*
 * Serialises plain values to JSON: every overload ends in the Writer overload, which walks the
 * value tree recursively in writeValue and flushes at the end.
 */
package ly.img.android.serializer._3.type

import android.util.JsonWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.StringWriter
import java.io.Writer

/**
 * Writes what [FileMapper.writeFrom] returns (nested maps, lists, numbers, strings, booleans and
 * nulls) as UTF-8 JSON. A stream or writer that the caller gives is flushed, not closed.
 */
object IMGLYJsonWriter {

  @JvmStatic
  @Throws(IOException::class)
  fun writeJsonAsByteArray(map: Map<String, *>): ByteArray =
    ByteArrayOutputStream().also { writeJson(map, it) }.toByteArray()

  @JvmStatic
  @Throws(IOException::class)
  fun writeJsonAsString(map: Map<String, *>): String =
    StringWriter().also { writeJson(map, it) }.toString()

  @JvmStatic
  @Throws(IOException::class)
  fun writeJson(map: Map<String, *>, file: File) {
    // use closes the file stream after the JSON is flushed, even when writing throws.
    file.outputStream().use { writeJson(map, it) }
  }

  @JvmStatic
  @Throws(IOException::class)
  fun writeJson(map: Map<String, *>, outputStream: OutputStream) {
    // The OutputStreamWriter buffers the encoded text; the final flush in the Writer overload
    // pushes it into the stream.
    writeJson(map, OutputStreamWriter(outputStream, Charsets.UTF_8))
  }

  @JvmStatic
  @Throws(IOException::class)
  fun writeJson(map: Map<String, *>, writer: Writer) {
    val jsonWriter = JsonWriter(writer)
    writeValue(jsonWriter, map)
    jsonWriter.flush()
  }

  private fun writeValue(writer: JsonWriter, value: Any?) {
    // Map is checked before Iterable, and arrays are written as lists. A Map becomes an object
    // with toString keys, and any value no branch matches, such as an IMGLYJsonDate, is written as
    // its toString string.
    when (value) {
      null -> writer.nullValue()
      is Map<*, *> -> {
        writer.beginObject()
        value.forEach { (key, item) ->
          writer.name(key.toString())
          writeValue(writer, item)
        }
        writer.endObject()
      }
      is Iterable<*> -> {
        writer.beginArray()
        value.forEach { writeValue(writer, it) }
        writer.endArray()
      }
      is Array<*> -> writeValue(writer, value.asList())
      is Boolean -> writer.value(value)
      is Number -> writer.value(value)
      else -> writer.value(value.toString())
    }
  }
}
