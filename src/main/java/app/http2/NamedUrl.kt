/*
 * Pairs a URL and integer type, kept by TaggedValue, with an optional name.
 */
package app.http2

import app.util.TaggedValue

open class NamedUrl
(
    url: String, name: String?, type: Int
) : TaggedValue(url, type) {

    val name:String?
    init {
        this.name = name
    }
}
