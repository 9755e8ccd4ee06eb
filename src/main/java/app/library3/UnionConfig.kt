/*
 * Models a JSON response holding a list of unions, each a unionId with its list of libraries.
 * processArray fills unions from a JSON array through UnionEntryList, whose createElement yields a
 * fresh UnionEntry that reads itself through fromJson.
 */
package app.library3

import app.net.json.JsonEntity
import app.net.json.JsonEntityList
import app.net.json.JsonResponse
import app.util4.StringHelper
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UnionConfig: JsonResponse(2), Serializable {

    val unions = UnionEntryList()
    override fun processArray(dataElem: JSONArray) { this.unions.fromJsonArray(dataElem); }

    class UnionEntry:JsonEntity(), Serializable {
        var unionId = ""
        val  libList = LibraryList()

        override fun toString(): String {
            return StringHelper.arrayToString(unionId, libList)
        }

        @Throws(JSONException::class)
        override fun fromJson(jsonObj: JSONObject) {

            // getString and getJSONArray throw JSONException when unionId or librarylist is
            // missing, as the @Throws declares.
            this.unionId = jsonObj.getString("unionId")
            this.libList.fromJsonArray(jsonObj.getJSONArray("librarylist"))
        }
    }

    class UnionEntryList : JsonEntityList<UnionEntry>() {

        override fun createElement(): UnionEntry { return UnionEntry() }
        /**
         * These overrides narrow the element type to UnionEntry and defer to the inherited
         * behavior.
         */
        override fun contains(element: UnionEntry): Boolean { return super.contains(element) }
        override fun indexOf(element: UnionEntry): Int { return super.indexOf(element) }
        override fun lastIndexOf(element: UnionEntry): Int { return super.lastIndexOf(element) }
        override fun remove (element: UnionEntry): Boolean { return super.remove (element) }
    }
}
