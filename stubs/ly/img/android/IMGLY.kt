// Stands in for the host editor: access to the running application.
package ly.img.android

import android.app.ActivityThread
import android.content.Context

object IMGLY {
  /** The context of the running application. */
  @JvmStatic
  fun getAppContext(): Context = ActivityThread.currentApplication()
}
