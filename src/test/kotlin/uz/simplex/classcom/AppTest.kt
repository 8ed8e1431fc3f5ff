package uz.simplex.classcom

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ClassComServer
import uz.simplex.classcom.ui.global.cache.CacheData

/** The school's web API stand-in on 127.0.0.1, one for the whole run; the app is pointed at it. */
object Api {
    val server: ClassComServer = ClassComServer().start()

    init {
        System.setProperty("classcom.baseUrl", server.baseUrl)
    }
}

/**
 * Each test starts as a new install: CacheData (a process-wide holder) is made again on the new
 * application, and the app talks to the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server get() = Api.server

    @Before
    fun freshInstall() {
        Api.server
        CacheData::class.java.declaredClasses.first { it.simpleName == "StaticShared" }
            .getDeclaredField("mCacheData").apply { isAccessible = true }.set(null, null)
        CacheData.Statics.init(ApplicationProvider.getApplicationContext())
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
