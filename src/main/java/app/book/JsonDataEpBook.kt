package app.book

import org.json.JSONException
import org.json.JSONObject

/**
 * The reply of the EP-book link request: {"status": "Y", "url": "..."}.
 */
class JsonDataEpBook(val status: String, val url: String) {

    companion object {
        /**
         * Null when the text is null or not such a JSON object.
         */
        @JvmStatic
        fun fromJsonCont(cont: String?): JsonDataEpBook? {
            if (cont == null) return null
            return try {
                val obj = JSONObject(cont)
                JsonDataEpBook(obj.getString("status"), obj.optString("url"))
            } catch (e: JSONException) {
                null
            }
        }
    }
}
