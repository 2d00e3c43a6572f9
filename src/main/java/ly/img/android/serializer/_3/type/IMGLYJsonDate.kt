package ly.img.android.serializer._3.type

import java.time.Instant
import java.time.format.DateTimeFormatter

/**
 * A moment, written as an ISO-8601 UTC string such as "2026-12-12T06:25:03.123Z" and read from one
 * with any offset. A new instance is the moment it is made.
 */
@WriteAsString
class IMGLYJsonDate private constructor(private val instant: Instant) {
  constructor() : this(Instant.now())

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as IMGLYJsonDate

    return instant == other.instant
  }

  override fun hashCode(): Int {
    return instant.hashCode()
  }

  /**
   * Instant.toString prints UTC with a Z and drops an all-zero fraction, so a whole second has no
   * ".000".
   */
  override fun toString(): String = instant.toString()

  companion object {
    // The string must carry an offset or a Z, or parsing throws DateTimeParseException; "+02:00"
    // becomes the same instant in UTC.
    @JvmStatic
    fun parse(value: String): IMGLYJsonDate = IMGLYJsonDate(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(value, Instant::from))
  }
}
