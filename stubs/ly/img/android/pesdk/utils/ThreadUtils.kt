// Stands in for the host editor: the main thread and waiting for jobs of other threads.
package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.FutureTask
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ThreadUtils {
  /** Counts started jobs; [waitForJob] blocks until every started job is done. */
  class ThreadSync {
    private val lock = ReentrantLock()
    private val allDone = lock.newCondition()
    private var openJobs = 0

    fun startJob() = lock.withLock {
      openJobs++
    }

    /** A job done while none is open changes nothing. */
    fun jobDone() = lock.withLock {
      if (openJobs > 0) openJobs--
      if (openJobs == 0) allDone.signalAll()
    }

    fun waitForJob() = lock.withLock {
      while (openJobs > 0) allDone.await()
    }
  }

  companion object {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun thisIsUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun postToMainThread(task: () -> Unit) {
      mainHandler.post(task)
    }

    /** Runs the block on the main thread and waits for its result; at once when this is the main thread. */
    @JvmStatic
    fun <T> syncWithMainThread(block: () -> T): T {
      if (thisIsUiThread()) return block()
      val task = FutureTask(block)
      mainHandler.post(task)
      return try {
        task.get()
      } catch (e: java.util.concurrent.ExecutionException) {
        throw e.cause ?: e
      }
    }
  }
}
