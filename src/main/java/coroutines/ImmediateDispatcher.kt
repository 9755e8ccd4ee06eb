package coroutines

import v4.LinkedListHead

/**
 * List head that is always active and serves as its own list.
 */
public class ImmediateDispatcher : LinkedListHead(), ResourceSource<ImmediateDispatcher> {

    /**
     * Returns itself, so this dispatcher is its own immediate variant.
     */
    override val immediate: ImmediateDispatcher
        get() = this

    override fun isDispatchNeeded(): Boolean = true;

    override fun toString(): String {
        return super.toString()
    }
}
