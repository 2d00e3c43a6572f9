// Stands in for the host editor: stack traces for log messages.
package ly.img.android.pesdk.utils

object Trace {
  /** The current stack, a frame a line. */
  @JvmStatic
  fun stackAll(): String = Thread.currentThread().stackTrace.joinToString("\n")
}
