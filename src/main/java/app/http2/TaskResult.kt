/*
 * Carries a fetch outcome: code, optional message, optional body.
 */
package app.http2

open class TaskResult(

    _code: Int,
    _msg: String? = null,
    _body: String? = null
) {

    @JvmField var code: Int = _code;
    @JvmField var message: String? = _msg;
    @JvmField var body: String? = _body;
    /**
     * Yields the text "null" for a null message.
     */
    val messageOrNull: String
        get() = when (message) {
            null -> "null"
            else -> message!!
        }
}
