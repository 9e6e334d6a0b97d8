// The host's part of starting the app: Robolectric stands in for the device. It starts the backend
// stand-in, launches the launcher activity the manifest names (the Application first), lets the
// splash delay pass and prints the screen the app opened. Run by the README's start command.
import android.app.Activity
import android.os.Looper
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        println("Started ${launcher.name} in ${app.javaClass.name}")
        Robolectric.buildActivity(launcher, launch).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(app).nextStartedActivity
        println("Opened screen: ${next?.component?.className ?: "none"}")
    }
}
