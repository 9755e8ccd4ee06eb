/*
 * Fixes the HTTP method of an HttpUrlApi through a type code given to the constructor.
 */
package app.http2

import android.content.Context

private const val TYPE_DELETE = 0
private const val TYPE_POST = 1
private const val TYPE_PUT = 2

abstract class HttpMethodApi<C: Context>: HttpUrlApi<C> {
    private val methodType: Int
    
    override val httpMethod: String
        get() = when(methodType) {
            TYPE_DELETE -> "DELETE"
            TYPE_POST -> "POST"
            else -> "PUT"
        }
    
    @JvmOverloads
    constructor(context: C?, loadingMessage: String? = null, methodType: Int = TYPE_PUT) : super(context, loadingMessage) {
        this.methodType = methodType
    }

}
