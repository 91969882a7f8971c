/*
 * Exposes the account server's endpoints as RxJava observables with Gson mapping of the JSON
 * bodies. Each public function first asks api() for a client that matches the configured URL, then
 * returns that endpoint's observable for the caller to subscribe to.
 */
package com.xd.intl.account.impl

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDConfigManager
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The account server's client, at the base URL that `XDConfig.serverUrl` gives. Each request
 * carries the current access token's kid in the `XD-Kid` header.
 */
object TDSGlobalAccountComponent {

    private interface AccountApi {
        @POST("login/v1/union")
        fun login(@Body token: SignInToken): Observable<XDGUser>

        @GET("account/v1/info")
        fun getUserInfo(): Observable<XDGUser>

        @POST("login/v1/refresh")
        fun refreshToken(): Observable<RefreshToken>

        @POST("account/v1/bind")
        fun bind(@Body token: SignInToken): Observable<BindStatusBean>

        @GET("login/v1/tds/session")
        fun connectTDSServer(): Observable<TapSessionToken>
    }

    /** The client for the base URL it was built for; a new URL gets a new client. */
    private var cachedApi: Pair<String, AccountApi>? = null

    @Synchronized
    private fun api(): AccountApi {
        val baseUrl = XDConfigManager.getInstance().xdConfig.serverUrl
        // Reused only when built for the same URL; if serverUrl changes from one address to
        // another, the next call builds a fresh client and replaces the cached pair.
        cachedApi?.takeIf { it.first == baseUrl }?.let { return it.second }
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val kid = GlobalUserStore.getAccessToken()?.kid
            val request = chain.request().newBuilder()
            if (kid != null) request.header("XD-Kid", kid)
            chain.proceed(request.build())
        }.build()
        // Retrofit requires the base URL to end in a slash, as the config's serverUrl field notes,
        // and throws otherwise.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AccountApi::class.java)
            .also { cachedApi = baseUrl to it }
    }

    /**
     * Each call only builds the request; nothing is sent until the returned observable is
     * subscribed.
     */
    fun login(signInToken: SignInToken): Observable<XDGUser> = api().login(signInToken)

    fun getUserInfo(): Observable<XDGUser> = api().getUserInfo()

    fun refreshToken(): Observable<RefreshToken> = api().refreshToken()

    fun bind(signInToken: SignInToken): Observable<BindStatusBean> = api().bind(signInToken)

    fun connectTDSServer(): Observable<TapSessionToken> = api().connectTDSServer()
}
