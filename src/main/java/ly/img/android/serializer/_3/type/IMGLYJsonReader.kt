/*
 * Parses JSON text into nested plain values. Every input overload wraps its input in a Reader and
 * passes it to the Reader overload. That overload accepts exactly one top-level object, parses it
 * through readObject and readValue, and turns parse errors into IOException. It then strips the
 * embedded image data unless asked to keep it.
 */
package ly.img.android.serializer._3.type

import android.util.JsonReader
import android.util.JsonToken
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringReader

/**
 * Reads a JSON file into plain values: objects as maps, arrays as [ArrayList]s, numbers as
 * [Number]s, strings, booleans and nulls, as [FileMapper] takes them.
 */
object IMGLYJsonReader {

  /**
   * Decodes the stream as UTF-8 and leaves it open; of these overloads, only the File one closes
   * what it opens.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun readJson(input: InputStream, readInputImage: Boolean): Map<String, *> =
    readJson(InputStreamReader(input, Charsets.UTF_8), readInputImage)

  @JvmStatic
  @Throws(IOException::class)
  fun readJson(input: ByteArray, readInputImage: Boolean): Map<String, *> =
    readJson(ByteArrayInputStream(input), readInputImage)

  @JvmStatic
  @Throws(IOException::class)
  fun readJson(input: File, readInputImage: Boolean): Map<String, *> =
    input.inputStream().use { readJson(it, readInputImage) }

  @JvmStatic
  @Throws(IOException::class)
  fun readJson(input: String, readInputImage: Boolean): Map<String, *> =
    readJson(StringReader(input), readInputImage)

  /**
   * Reads the top JSON object. Without [readInputImage] the embedded image (`image.data`) is left
   * out. Malformed JSON throws an [IOException].
   */
  @JvmStatic
  @Throws(IOException::class)
  fun readJson(input: Reader, readInputImage: Boolean): Map<String, *> {
    val reader = JsonReader(input)
    val map = try {
      if (reader.peek() != JsonToken.BEGIN_OBJECT) throw IOException("A file must hold a JSON object")
      readObject(reader).also {
        if (reader.peek() != JsonToken.END_DOCUMENT) throw IOException("Data after the JSON object")
      }
    } catch (e: IllegalStateException) {
      throw IOException(e.message, e)
    } catch (e: NumberFormatException) {
      throw IOException(e.message, e)
    }

    // Only an "image" value that is an object loses its "data"; a missing or non-object image is
    // left alone.
    if (!readInputImage) {
      (map["image"] as? MutableMap<*, *>)?.remove("data")
    }
    return map
  }

  private fun readObject(reader: JsonReader): MutableMap<String, Any?> {
    // A LinkedHashMap keeps the file's key order, and a repeated key keeps its last value.
    val map = LinkedHashMap<String, Any?>()
    reader.beginObject()
    while (reader.hasNext()) {
      map[reader.nextName()] = readValue(reader)
    }
    reader.endObject()
    return map
  }

  private fun readValue(reader: JsonReader): Any? = when (reader.peek()) {
    JsonToken.BEGIN_OBJECT -> readObject(reader)
    JsonToken.BEGIN_ARRAY -> ArrayList<Any?>().also { list ->
      reader.beginArray()
      while (reader.hasNext()) list.add(readValue(reader))
      reader.endArray()
    }
    // Integral text becomes a Long and anything else a Double: "200" gives 200L, "0.75" gives
    // 0.75, and "1e3", which toLongOrNull rejects, gives 1000.0.
    JsonToken.NUMBER -> reader.nextString().let { it.toLongOrNull() ?: it.toDouble() }
    JsonToken.BOOLEAN -> reader.nextBoolean()
    JsonToken.NULL -> reader.nextNull().let { null }
    JsonToken.STRING -> reader.nextString()
    else -> throw IOException("Unexpected ${reader.peek()}")
  }
}
