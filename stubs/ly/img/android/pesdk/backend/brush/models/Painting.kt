// Stands in for the host editor: the strokes of the brush layer.
package ly.img.android.pesdk.backend.brush.models

import java.util.concurrent.locks.ReentrantLock

class Painting {
  /** The strokes in the order painted; hold the lock while they are read or changed. */
  class PaintingChunkList : ArrayList<PaintChunk>() {
    private val lock = ReentrantLock()

    fun lock() = lock.lock()

    fun unlock() = lock.unlock()
  }

  val paintChunks: PaintingChunkList = PaintingChunkList()
}
