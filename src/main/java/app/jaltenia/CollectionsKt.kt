/*
 * Copies a collection into an array by iterating it rather than trusting size: toArray returns a
 * fresh array or the shared EMPTY_ARRAY, and toArrayInto fills the caller's array when it is big
 * enough. Both grow when the iterator yields more than size and trim when it yields fewer.
 */
package app.jaltenia

internal val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any?>(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any?>(size)
            var index = 0
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by about half, capped just below the largest array size
                    var newSize = index * 3 + 1 ushr 1
                    // With index 10, (10 * 3 + 1) ushr 1 gives 15; once index * 3 overflows, the
                    // result can be at or below index, so the size jumps to Int.MAX_VALUE - 2, or
                    // fails if already there.
                    if (newSize <= index) {
                        if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements than size reported, so the copy keeps exactly index slots.
                    return result.copyOf(index)
                }
            }
        }
    }
    return EMPTY_ARRAY
}

@Suppress("UNCHECKED_CAST")
fun toArrayInto(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // An empty collection only nulls the array's first slot, if it has one.
        if (array.size > 0) array[0] = null
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // reuse the given array if it is big enough, else a new one of its component type
            var result: Array<Any?> = if (size <= array.size) array
            else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            var index = 0
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by about half, capped just below the largest array size
                    var newSize = index * 3 + 1 ushr 1
                    if (newSize <= index) {
                        if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // With room to spare, the slot after the last element is nulled: a 5-slot
                    // array given 3 elements gets null at index 3.
                    if (result === array) {
                        array[index] = null
                        return array
                    }
                    return result.copyOf(index)
                }
            }
        }
        if (array.size > 0) array[0] = null
    }
    return array
}
