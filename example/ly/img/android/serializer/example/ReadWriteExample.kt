package ly.img.android.serializer.example

import android.net.Uri
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.serializer._3.IMGLYFileReader
import ly.img.android.serializer._3.IMGLYFileWriter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Does the editor app's part: makes the settings, reads a file into them, writes them again and
 * prints that file. Robolectric gives it Android; run it with
 *
 *   mvn -B test -Pexample -Dexample.args="edit.json [image.png] [--sync]"
 *
 * With an image, the image is the source; else the image embedded in the file is. With --sync it
 * reads into a running editor (a StateHandler) from a worker thread, with load synchronisation
 * when an image is given, while the main looper runs.
 */
@RunWith(RobolectricTestRunner::class)
class ReadWriteExample {

  @Test
  fun run() {
    // Splitting on single spaces leaves empty pieces where spaces repeat, and an unset property
    // gives one empty piece; the filter drops both.
    val args = System.getProperty("example.args", "").split(" ").filter { it.isNotBlank() }
    val sync = "--sync" in args
    // The remaining arguments are positional: the first is the JSON file, the second, if given,
    // the image.
    val files = args - "--sync"
    if (files.isEmpty()) {
      println("Usage: mvn -B test -Pexample -Dexample.args=\"edit.json [image.png] [--sync]\"")
      return
    }
    val json = File(files[0])
    // The absolute path makes the Uri independent of the working directory.
    val image = files.getOrNull(1)?.let { Uri.fromFile(File(it).absoluteFile) }

    val settings = if (sync) StateHandler() else SettingsList()
    settings.saveUriPermissions = true

    val read = {
      val reader = IMGLYFileReader(settings)
      if (image != null) reader.readJson(json, image) else reader.readJson(json, readInputImage = true)
    }
    try {
      // A failed read returns here, so nothing is written from partly read settings.
      if (sync) runOnWorker(read) else read()
    } catch (e: Exception) {
      println("Reading ${json.path} failed: $e")
      return
    }

    try {
      println(IMGLYFileWriter(settings).writeJsonAsString())
    } catch (e: Exception) {
      println("Writing the settings failed: $e")
    }
  }

  /** Runs the block on a worker thread and runs the main looper until it returns. */
  private fun runOnWorker(block: () -> Unit) {
    var failure: Throwable? = null
    // The block's failure is caught here and rethrown on the caller's thread after the loop.
    val worker = thread(isDaemon = true) {
      try {
        block()
      } catch (e: Throwable) {
        failure = e
      }
    }
    while (worker.isAlive) {
      // The shadow main looper runs queued tasks only when idled. Advancing it 16 ms at a time
      // lets work the block posts to the main thread run while the worker waits for it.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
      worker.join(1)
    }
    // Rethrown so the caller's catch reports a worker failure like a direct one.
    failure?.let { throw it }
  }
}
