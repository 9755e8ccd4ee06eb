/*
 * The immutable outcome of a parse step: a success flag plus a message, which is "" when the
 * one-argument constructor is used.
 */
package app.net.json;

import androidx.annotation.NonNull;

public class OperationResult {
    public final boolean success;
    public final @NonNull
    String message;

    public OperationResult(boolean success) {
        this.success = success;
        message = "";
    }

    public OperationResult(boolean success, @NonNull String message) {
        this.success = success;
        this.message = message;
    }
}
