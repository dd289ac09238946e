/*
 * Builds multipart form bodies for Ktor. create runs a block against a Parts wrapper, and each
 * append adds a byte array part, labelled as a JPEG, under the given field key and file name.
 */
package app.util.sequence

import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

object FormDataFactory {

    fun create(block: Parts.() -> Unit): MultiPartFormDataContent =
        MultiPartFormDataContent(formData { Parts(this).block() })

    class Parts(private val form: FormBuilder) {
        fun append(key: String, value: ByteArray, fileName: String) {
            form.append(key, value, Headers.build {
                append(HttpHeaders.ContentType, "image/jpeg")
                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
            })
        }
    }
}
