/*
 * Holds one shared client that sends authenticated scan requests to a remote HTTP service.
 * initialize must run before getInstance or scan, because it creates the instance and fills its
 * late-initialised profile and server configuration. scan builds a multipart POST and passes it
 * through applyHeaders, which calls authenticate first when the stored auth is missing or expired,
 * then adds the bearer token, the profile headers and the URL. authenticate posts the app key and
 * secret as JSON and keeps the parsed result for later requests. Responses are read as text,
 * logged, then decoded.
 */
package app.client.api

import tech.cytetro.support.Clock
import tech.cytetro.support.credentials.AppConfig
import tech.cytetro.support.credentials.UserProfile
import tech.cytetro.support.logging.Logger
import tech.cytetro.api.model.AuthData
import tech.cytetro.api.model.PayloadData
import app.model.base.ConcreteModel
import app.util.sequence.FormDataFactory
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class ApiClient internal constructor(private val logger: Logger?) {
    companion object {

        /**
         * Throws until initialize has run at least once.
         */
        @JvmStatic fun getInstance(): ApiClient = instance ?: throw RuntimeException("AIQApi has not been initialised")

        fun initialize(
            appKey: String,
            appSecret: String,
            userId: String,
            serverMode: ServerMode,
            logger: Logger?
        ): ApiClient {
            // Each call replaces the shared instance, so callers holding an earlier instance keep
            // its old profile, config and auth state.
            instance = ApiClient(logger = logger)
            instance!!.userConfiguration = UserProfile(userId)
            instance!!.userId = userId
            // The base URL is the kit.baseUrl system property, or the local default when it is
            // unset; serverMode.url is used only when the property is set to an empty string.
            instance!!.mServerConfiguration =
                AppConfig(appKey, appSecret, System.getProperty("kit.baseUrl", "http://127.0.0.1:8090").ifEmpty { serverMode.url })
            return instance!!
        }

        private var instance: ApiClient? = null
    }

    private val httpClient = HttpClient { }
    /**
     * Extra fields in response JSON are ignored, so new server fields do not make AuthData
     * decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Set only by initialize; reading it before then throws.
     */
    lateinit var userConfiguration: UserProfile
        private set
    private lateinit var mServerConfiguration: AppConfig

    private var userId: String? = null
    private var authData: AuthData? = null
    private var authToken: AuthData? = null

    enum class ServerMode(val url: String) {
        STAGING("https://api.stage.service.example"),
        PRODUCTION("https://api.service.example")
    }

    private val tag = "AIQApi"

    private fun log(tag: String, message: String) {
        logger?.log(tag, message)
    }


    /**
     * Must run before the body is set, because it may suspend on a network call to authenticate.
     */
    private suspend fun applyHeaders(builder: HttpRequestBuilder, path: String) {
        // Re-authenticate when there is no token yet or it has expired
        if (authData == null || authData?.expireMillis!! <= Clock.millis()) {
            log(tag, "auth null or expire. re-auth!!")
            authenticate()
        }

        authData?.also {
            builder.header(HttpHeaders.Authorization, "Bearer ${it.encodedToken}")
        }

        // Each profile value that is present goes out under two header names, one with the AIQ
        // prefix and one with the ScanTo prefix; null values add no header.
        userConfiguration.also {
            builder.header("AIQ-User-ID", it.userId)
            it.gender?.also { gender ->
                builder.header("AIQ-User-Gender", gender)
                builder.header("ScanTo-User-Gender", gender)
            }
            it.age?.also { age ->
                builder.header("AIQ-User-Age", age)
                builder.header("ScanTo-User-Age", age)
            }
            it.latitude?.also { lat ->
                builder.header("AIQ-User-Lat", lat)
                builder.header("ScanTo-User-Lat", lat)
            }
            it.longitude?.also { lng ->
                builder.header("AIQ-User-Lng", lng)
                builder.header("ScanTo-User-Lng", lng)
            }
            it.deviceType?.also { type ->
                builder.header("AIQ-Device-Type", type)
                builder.header("ScanTo-Device-Type", type)
            }
            it.deviceModel?.also { model ->
                builder.header("AIQ-Device-Model", model)
                builder.header("ScanTo-Device-Model", model)
            }
            it.deviceVersion?.also { version ->
                builder.header("AIQ-Device-Version", version)
                builder.header("ScanTo-Device-Version", version)
            }
            it.appVersion?.also { version ->
                builder.header("AIQ-App-Version", version)
                builder.header("ScanTo-App-Version", version)
            }
        }

        if (authToken != null) {
            builder.header("AIQ-User-Token", authToken?.token)
            builder.header("ScanTo-User-Token", authToken?.token)
        }

        // encodedPath replaces whatever path the base URL carries, so a base of host/api with path
        // /app/v1/scan resolves to host/app/v1/scan.
        builder.url {
            takeFrom(mServerConfiguration.baseUrl)
            encodedPath = path
        }

        log(tag, "----------> ${mServerConfiguration.baseUrl}${path}")
        log(tag, "headers:${builder.headers.build()}")
    }

    suspend fun authenticate(): AuthData {
        val request = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            header("AIQ-User-ID", userConfiguration.userId)
            header("ScanTo-User-ID", userConfiguration.userId)

            url {
                takeFrom(mServerConfiguration.baseUrl)
                encodedPath = "/app/v1/auth"
            }

            val map = HashMap<String, String>()
            map["key"] = mServerConfiguration.appKey
            map["secret"] = mServerConfiguration.appSecret
            val body = json.encodeToString(MapSerializer(String.serializer(), String.serializer()), map)
            setBody(TextContent(body, ContentType.Application.Json))
            // The secret is masked before logging so it does not appear in the log output.
            log(tag, "body=${body.replace(mServerConfiguration.appSecret, "***")}")
        }
        val response: HttpResponse = httpClient.request(request)

        // A parse failure throws and leaves
        // the stored authData as it was.
        return response.let {
            val body: String = it.bodyAsText()
            log(tag, "<---------- $body")
            // A missing token gives length -1 and is not stored, so the next request authenticates
            // again; the parsed value is still returned to the caller.
            json.decodeFromString(AuthData.serializer(), body).also { authData ->
                if ((authData.token?.length ?: -1) >= 0) this.authData = authData
            }
        }
    }

    /**
     * With collectionId "c1" the request goes to /app/v1/scan/c1; with null it goes to
     * /app/v1/scan.
     */
    suspend fun scan(imageBytes: ByteArray, collectionId: String?): PayloadData {
        val request = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            if (collectionId != null) {
                applyHeaders(this, "/app/v1/scan/${collectionId}")
            } else {
                applyHeaders(this, "/app/v1/scan")
            }
            // The image is sent as the multipart field "file" under a fixed file name, whatever
            // format the bytes are in.
            setBody(FormDataFactory.create {
                append(
                    key = "file", value = imageBytes, fileName = "abc.jpg"
                )
            })
        }

        val response: HttpResponse = httpClient.request(request)
        return response.let {
            val body: String = it.bodyAsText()
            log(tag, "<---------- $body")
            PayloadData.fromJson(body)
        }
    }
}
