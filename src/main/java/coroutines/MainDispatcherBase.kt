/*
 * Base for main-thread dispatchers. Its toString reports the well-known names only when this
 * instance is the held main dispatcher or that dispatcher's immediate variant. Otherwise it falls
 * back to the class name with a hex address.
 */
package coroutines

import debug.hexAddress
import v4.MainDispatcherHolder

internal abstract class MainDispatcherBase : CoroutineDispatcher() {

    /**
     * The immediate variant of this dispatcher; may throw [UnsupportedOperationException].
     */
    abstract fun getImmediate() : MainDispatcherBase;

    fun specialName(): String? {
        val defaultDispatcher = Dispatchers.Default;
        val main : MainDispatcherBase = MainDispatcherHolder.dispatcher;

        if (this === main) {
            return "Dispatchers.Main"
        }
        var immediate: MainDispatcherBase? = null;
        // An UnsupportedOperationException here leaves immediate null, so the immediate name can
        // never match.
        try {
            immediate = main.getImmediate();
        } catch (e: UnsupportedOperationException) {
        }
        return if (this === immediate) "Dispatchers.Main.immediate" else null
    }

    override fun toString(): String {
        return specialName() ?: "${javaClass.simpleName}@${hexAddress}"
    }

}
