package uz.simplex.classcom

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ClassComServer
import uz.simplex.classcom.models.retrofitModels.authenticateModels.AuthenticateModel
import uz.simplex.classcom.models.retrofitModels.registerModels.AccountModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.ui.global.cache.CacheData

/** The school's web API stand-in on 127.0.0.1, one for the whole run; the app is pointed at it. */
object Api {
    val server: ClassComServer = ClassComServer().start()
    var accounts = 0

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

    /**
     * Registers a new account in the stand-in (course 1 "Русский язык", Tashkent city unless
     * given) and signs it in as LoginFragment and MainActivity do: token and login cached, the
     * signed-in flag set. Returns the login; the password is "secret1".
     */
    fun signInNewTeacher(courseId: Int = 1, regionId: Int = 14, districtId: Int = 32): String {
        val n = ++Api.accounts
        val login = "teacher$n"
        val api = ClassComClient.Static.getInstance()
        val reply = api.registerUser(AccountModel(courseId, "", districtId, "", "Ivan", "ru", "Petrov$n", login,
            "secret1", "99877%07d".format(n), regionId, "")).blockingGet()
        if (!reply.isSuccessful) throw AssertionError("registration failed: ${reply.code()}")
        val token = api.authenticateUser(AuthenticateModel("secret1", true, login)).blockingGet().idToken!!
        CacheData.Statics.cacheData.setUserLogin(login, token)
        CacheData.Statics.cacheData.isUserRegistered = true
        return login
    }
}
