package app.model3;

import androidx.annotation.NonNull;

/**
 * Receives a string value.
 */
public interface Callback
{
    // -----------------------------------------------------------------------------------

    /**
     * @param pin The delivered value.
     */
    void accept(@NonNull String pin);
}
