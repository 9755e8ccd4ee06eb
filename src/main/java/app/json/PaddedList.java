package app.json;

import androidx.annotation.NonNull;

import app.common.ErrorLogger;

import java.util.ArrayList;

public abstract class PaddedList<E> extends ArrayList<E>
{
    @NonNull public abstract E newElement();

    public PaddedList()
    {
    }

    /**
     * @param initialSize Create an {@link ArrayList} which is padded out to {@code initialSize}
     * with items from {@link #newElement()}.
     */
    public PaddedList(int initialSize)
    {
        super();
        // Zero or a negative initialSize leaves the list empty.
        while (size() < initialSize)
            add(newElement());
    }

    /**
     * Put {@code newEntry} at {@code index}. Automatically pad out the list with items from
     * {@link #newElement()} if it is not big enough.
     */
    public void setAt(int index, E newEntry)
    {
        // Pads with newElement() until index exists, e.g. setAt(5, x) on an empty list adds six
        // elements, then replaces the last.
        while (size() <= index)
            add(newElement());
        // A negative index skips padding and fails in set(); the exception is only logged, so the
        // caller gets no error.
        try {
            set(index, newEntry);
        }   catch (Exception ex) {
            ErrorLogger.logWithException("putVal(): e = ", ex, "Robin-E");
        }
    }
}
