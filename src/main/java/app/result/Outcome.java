package app.result;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The result of a computation that may have failed: a Failure holds the exception, any other value
 * is the success value itself.
 */
public final class Outcome {
    public static final class Failure implements Serializable {
        @NonNull
        public final Throwable exception;

        public Failure(@NonNull Throwable exception) {
            this.exception = exception;
        }

        @Override
        @NonNull
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }

    private Outcome() {
    }
}
