/*
 * Builds, on first use, the one Retrofit implementation of ClassComInterface that the app shares,
 * and returns that same object on later calls. Its OkHttp client logs full request and response
 * bodies, uses 30-second connect, read and write timeouts, and adds a bearer token header to each
 * request. Replies are converted by the scalars converter or Gson, and calls are adapted to
 * RxJava2 types.
 */
package uz.simplex.classcom.retrofit

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import uz.simplex.classcom.ui.global.cache.CacheData

const val BASE_URL = "https://edu-portal.example/"

class ClassComClient {

    object Static {
        private var instance: ClassComInterface? = null

        fun getInstance(): ClassComInterface {
            if (instance == null) {
                val interceptor = HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                }

                val httpClient = OkHttpClient()
                        .newBuilder()
                        .apply {
                            connectTimeout(30, TimeUnit.SECONDS)
                            readTimeout(30, TimeUnit.SECONDS)
                            writeTimeout(30, TimeUnit.SECONDS)
                            // Attaches the cached user token to every request
                            addInterceptor { chain: Interceptor.Chain ->
                                val token = CacheData.Statics.cacheData.userToken
                                // The token is read each time a request is sent, not when the
                                // client is built, so a token cached after login is used without
                                // rebuilding the client.
                                val request = chain.request()
                                        .newBuilder()
                                        .addHeader("Authorization", "Bearer $token")
                                        .build()
                                chain.proceed(request)
                            }
                        }

                // When the system property classcom.baseUrl is set, it replaces BASE_URL. Scalars
                // is registered before Gson, so String bodies, as in the Single<String> endpoints,
                // are handled as plain text and all other types go to Gson.
                val retrofit = Retrofit
                        .Builder()
                        .client(httpClient.build())
                        .baseUrl(System.getProperty("classcom.baseUrl") ?: BASE_URL)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()

                instance = retrofit.create(ClassComInterface::class.java)
            }
            return instance!!
        }
    }
}
