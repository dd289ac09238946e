/*
 * Configures an image-matching client and sends bitmaps to it. Call init first: it sets up the
 * ApiClient singleton with credentials, server mode and an optional logger, initialises
 * IQKitComponent, and builds the shared Room database. matchImage resizes a bitmap into a size
 * window, encodes it as JPEG and passes the bytes to ApiClient's scan. matchImageAll does the same
 * with a null collection id, and the Continuation overloads let non-coroutine callers start either
 * one.
 */
package app.component

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.room.Room
import app.client.api.ApiClient
import tech.cytetro.api.model.PayloadData
import tech.cytetro.kit.core.room.AppDatabase
import tech.cytetro.support.logging.Logger
import java.io.ByteArrayOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine

class KitClient {

    companion object {
        /**
         * This stays unset until init runs, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var database: AppDatabase
        fun init(context: Context, appId: String, appSecret: String, userId: String, isProduction: Boolean, enableLogging: Boolean) {
            val mode = if(isProduction) ApiClient.ServerMode.PRODUCTION else ApiClient.ServerMode.STAGING
            val logger = if(enableLogging) LogListener() else null
            ApiClient.initialize(appId, appSecret, userId, mode, logger)
            IQKitComponent.init(context)
            // allowMainThreadQueries lets callers query on the main thread, where Room would
            // otherwise throw.
            database = Room
                .databaseBuilder(context, AppDatabase::class.java, "AIQKitDB")
                .allowMainThreadQueries()
                .build()

        }

        private fun compressToJpeg(bitmap: Bitmap): ByteArray {
            val outputStream = ByteArrayOutputStream()
            // The quality value is on a 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
            return outputStream.toByteArray()
        }

        // Images are scaled so the longer side is at most 1200 px and the shorter side at least 400 px before upload.
        @JvmName("matchImageSuspending")
        suspend fun matchImage(bitmap: Bitmap, collectionId: String?): PayloadData? {
            val height = bitmap.height
            val width = bitmap.width
            val maxSide = if(bitmap.height > bitmap.width) bitmap.height else bitmap.width
            val minSide = if(bitmap.height > bitmap.width) bitmap.width else bitmap.height
            // A 3000x2000 bitmap gets scale 0.4 and is sent as 1200x800.
            if (maxSide > 1200) {
                val scale = 1200f / maxSide
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, (scale * width).toInt(), (scale * height).toInt(), true)
                val result = ApiClient.getInstance().scan(compressToJpeg(scaledBitmap), collectionId)
                // The scaled copy is recycled only after scan returns, because its JPEG bytes are
                // already taken; the caller's bitmap is never recycled here.
                scaledBitmap.recycle()
                return result
            } else if (minSide < 400) {
                val scale = 400f / minSide
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, (scale * width).toInt(), (scale * height).toInt(), true)
                val result = ApiClient.getInstance().scan(compressToJpeg(scaledBitmap), collectionId)
                scaledBitmap.recycle()
                return result
            } else {
                return ApiClient.getInstance().scan(compressToJpeg(bitmap), collectionId)
            }
        }

        @JvmName("matchImageAllSuspending")
        suspend fun matchImageAll(bitmap: Bitmap): PayloadData? {
            return matchImage(bitmap, null)
        }

        // The Java callers' form: every outcome reaches the continuation, a value returned at once
        // and an exception thrown before the first suspension included.
        fun matchImage(bitmap: Bitmap, collectionId: String?, continuation: Continuation<PayloadData?>) =
            suspend { matchImage(bitmap, collectionId) }.startCoroutine(continuation)

        fun matchImageAll(bitmap: Bitmap, continuation: Continuation<PayloadData?>) =
            suspend { matchImageAll(bitmap) }.startCoroutine(continuation)

        class LogListener: Logger {
            override fun log(tag: String, text: String) {
                Logger.Defaults.log(this, tag, text)
                // Every message is written at error level, whatever its content.
                Log.e(tag, text)
            }
        }
    }

}
