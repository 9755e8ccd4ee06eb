package app.http2

open class TaskResult(

    _code: Int,
    _msg: String? = null,
    _body: String? = null
) {

    var code: Int = _code;
    var message: String? = _msg;
    var body: String? = _body;
    /**
     * Gives the text "null" instead of null, for use in log strings.
     */
    val messageOrNull: String
        get() = when (message) {
            null -> "null"
            else -> message!!
        }
}
