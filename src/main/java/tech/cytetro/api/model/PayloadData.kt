package tech.cytetro.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so a key missing from the JSON decodes to that default instead of
 * failing.
 */
@Serializable
class PayloadData(
    val id: String? = "",
    private val triggerId: String? = "",
    val triggerName: String? = "",
    private val triggerType: Int? = 0,
    private val triggerFps: Int? = 0,
    private val frame: Int? = 0,
    private val thumbnailUrl: String? = "",
    val payloadUrl: String? = "",
    val payloadData: String? = "",
    private val tags: String? = "",
    private val score: Float? = 0f,
    val ocr: List<String>? = null,
    private val timestamp: Int? = 0,
    @Transient
    var detail: ScanErrorDetail? = null
) : ResponseBase() {
    // The plugin builds ResponseBase through its no-argument constructor, so the answer's code and
    // message are decoded here and returned through ResponseBase's getters.
    @SerialName("code")
    private val answerCode: Int? = 0
    @SerialName("message")
    private val answerMessage: String? = ""

    override fun getCode(): Int? = answerCode

    override fun getMessage(): String? = answerMessage

    fun isValid(): Boolean = !id.isNullOrEmpty()

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun fromJson(jsonString: String): PayloadData {
            val data = json.decodeFromString(serializer(), jsonString)

            // The same string is parsed a second time because the typed decode above skips the
            // transient detail.
            val jsonElement = json.parseToJsonElement(jsonString) as JsonObject
            // "detail" is not a serialized field, so it is decoded on its own
            (jsonElement["detail"] as? JsonObject)?.let { element ->
                data.detail = json.decodeFromString(
                    ScanErrorDetail.serializer(),
                    element.toString()
                )
            }
            // detail stays null when the key is absent or not an object.
            return data
        }
    }
}
